package backend;

/** Gives the server stand-in more rows than its seed, so that lists run to a second page. */
public class MoreRows {

    /** n more Nanjing photographers, copies of 陈默 (p2) under their own ids and names. */
    public static void photographers(BackendServer server, int n) {
        synchronized (server.store) {
            for (int k = 1; k <= n; k++) {
                Store.Photographer p = copy(server.store.photographers.get("p2"), Store.Photographer.class);
                p.id = "px" + k;
                p.name = "摄影师" + k;
                server.store.photographers.put(p.id, p);
            }
        }
    }

    /** n more paid set meals for a 个人写真, copies of 复古相机 (sm4) under their own ids and names. */
    public static void paidSetMeals(BackendServer server, int n) {
        synchronized (server.store) {
            for (int k = 1; k <= n; k++) {
                Store.SetMeal meal = copy(server.store.setMeals.get("sm4"), Store.SetMeal.class);
                meal.setMealId = "smx" + k;
                meal.name = "道具" + k;
                meal.content = meal.name + "，拍摄当天由摄影师准备";
                server.store.setMeals.put(meal.setMealId, meal);
            }
        }
    }

    /** Order orderId moved on by the photographer to shoot stage rate. */
    public static void orderStage(BackendServer server, String orderId, int rate) {
        synchronized (server.store) {
            server.store.orders.get(orderId).orderShootRate = rate;
        }
    }

    /** Order orderId costing price fen. */
    public static void orderPrice(BackendServer server, String orderId, int price) {
        synchronized (server.store) {
            server.store.orders.get(orderId).orderPrice = price;
        }
    }

    private static <T> T copy(T row, Class<T> type) {
        return BackendServer.GSON.fromJson(BackendServer.GSON.toJson(row), type);
    }
}
