/* Stand-in for the app's backend (the real service can't be had): cities and shooting places,
 * photographers and their free time, themes, set meals and products, orders and the photo stages. */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.BackendServer.fail;
import static backend.BackendServer.i;
import static backend.BackendServer.m;
import static backend.BackendServer.ok;
import static backend.BackendServer.page;
import static backend.BackendServer.s;

class BookingApi {

    private static final String[][] PERIODS = {{"1", "09:00", "12:00"}, {"2", "14:00", "17:00"}};

    private final Store st;

    BookingApi(Store store) {
        st = store;
    }

    Object handle(String path, JsonObject p) {
        switch (path) {
            case "general/dims": return dims(p);
            case "area/cityOnServe": return ok("areaList", st.cities);
            case "area/cityInfo": return cityInfo(p);
            case "photographer/cardList": return cardList(p);
            case "photographer/homeInfo": return homeInfo(p);
            case "photographer/portraitImage": return portraitImage(p);
            case "reserveTime/masterReserableTime": return reservableTime(p);
            case "portrait/portraitFit": return portraitFit(p);
            case "portrait/setmealList": return setMealList(p);
            case "portrait/modelSpecList": return modelSpecList(p);
            case "order/reserveOrder": return reserveOrder(p);
            case "order/orderDetail": return orderDetail(p);
            case "order/userOrderList": return userOrderList(p);
            case "order/cancelOrder": return cancelOrder(p);
            case "userImage/list": return userImages(p);
            case "userImage/completeSelect": return completeSelect(p);
            case "selectImage/modifiedImageList": return modifiedList(p);
            case "selectImage/updateUserConfirmPhoto": return confirmPhotos(p);
            case "selectImage/qryAllUserModifiedPhoto": return allModified(p);
            case "orderProd/submitUserOrderProd": return submitProducts(p);
            case "comment/addUserComment": return addComment(p);
            case "comment/commentList": return commentList(p);
            case "topAd/topAdList": return ok("topAdList", st.ads);
            default: return null;
        }
    }

    private String typeName(List<Map<String, Object>> dims, String code) {
        for (Map<String, Object> t : dims) if (t.get("typecode").equals(code)) return (String) t.get("typename");
        return "";
    }

    private Object dims(JsonObject p) {
        if (s(p, "typegroup").equals("setMeal")) return ok("typeList", st.setMealTypes);
        if (s(p, "typegroup").equals("artStyle")) return ok("typeList", st.artStyles);
        return fail("未知的分类");
    }

    private Object cityInfo(JsonObject p) {
        boolean nanjing = s(p, "cityCode").equals("320100");
        if (i(p, "type", 1) == 1) return ok("districtList", nanjing ? st.districts : new ArrayList<Object>());
        Store.Photographer ph = st.photographers.get(s(p, "photographerId"));
        List<Store.Place> list = new ArrayList<Store.Place>();
        for (Store.Place pl : st.places.values()) if (nanjing && (ph == null || ph.placeIds.contains(pl.placeId))) list.add(pl);
        return ok("placeList", list);
    }

    // ---- photographers and their time ----

    /** Bookable slots of the next 30 days (from tomorrow): not the photographer's weekly rest day, not already booked. */
    private List<Map<String, Object>> freeSlots(Store.Photographer ph) {
        List<Map<String, Object>> slots = new ArrayList<Map<String, Object>>();
        Calendar c = Calendar.getInstance();
        for (int day = 1; day <= 30; day++) {
            c.add(Calendar.DAY_OF_MONTH, 1);
            if (c.get(Calendar.DAY_OF_WEEK) == ph.restDay + 1) continue;
            String date = new SimpleDateFormat("yyyy年MM月dd日").format(c.getTime());
            for (String[] period : PERIODS) {
                if (booked(ph.id, date, period[1] + "~" + period[2])) continue;
                slots.add(m("masterPeriodId", ph.id + "_" + new SimpleDateFormat("yyyyMMdd").format(c.getTime()) + "_" + period[0],
                        "reserve_date", date, "timeperiod_id", period[0]));
            }
        }
        return slots;
    }

    private boolean booked(String photographerId, String date, String timePeriod) {
        for (Store.Order o : st.orders.values()) {
            if (o.photographerId.equals(photographerId) && o.reserveDate.equals(date) && o.timePeriod.equals(timePeriod)
                    && o.orderStatus != 4 && o.orderStatus != 5) return true;
        }
        return false;
    }

    private boolean isFree(Store.Photographer ph, String date, String periodId) {
        for (Map<String, Object> slot : freeSlots(ph)) {
            if (slot.get("reserve_date").equals(date) && (periodId.equals("") || slot.get("timeperiod_id").equals(periodId))) return true;
        }
        return false;
    }

    private int minPrice(Store.Photographer ph) {
        int min = Integer.MAX_VALUE;
        for (String id : ph.themeIds) min = Math.min(min, Integer.parseInt(st.themes.get(id).price));
        return min;
    }

    private int commentCount(String photographerId) {
        int n = 0;
        for (Store.Comment c : st.comments) if (c.photographerId.equals(photographerId)) n++;
        return n;
    }

    private Object cardList(JsonObject p) {
        List<Store.Photographer> found = new ArrayList<Store.Photographer>();
        for (Store.Photographer ph : st.photographers.values()) {
            if (!s(p, "cityCode").equals("") && !ph.cityCode.equals(s(p, "cityCode"))) continue;
            if (!s(p, "artStyle").equals("") && !ph.styles.contains(s(p, "artStyle"))) continue;
            if (!s(p, "shootingplaceId").equals("") && !ph.placeIds.contains(s(p, "shootingplaceId"))) continue;
            if (!s(p, "reserveDate").equals("") && !isFree(ph, s(p, "reserveDate"), s(p, "timePeriodId"))) continue;
            boolean typeOk = s(p, "portraitType").equals("");
            for (String id : ph.themeIds) if (st.themes.get(id).type.equals(s(p, "portraitType"))) typeOk = true;
            if (typeOk) found.add(ph);
        }
        final String orderBy = s(p, "orderBy");
        Collections.sort(found, new Comparator<Store.Photographer>() {
            @Override
            public int compare(Store.Photographer a, Store.Photographer b) {
                if (orderBy.equals("2")) return b.viewCount - a.viewCount;
                if (orderBy.equals("3")) return minPrice(a) - minPrice(b);
                return b.score.compareTo(a.score);
            }
        });
        List<Map<String, Object>> cards = new ArrayList<Map<String, Object>>();
        for (Store.Photographer ph : page(found, p, 5)) {
            Set<String> types = new LinkedHashSet<String>();
            for (String id : ph.themeIds) types.add(typeName(st.setMealTypes, st.themes.get(id).type));
            List<String> styles = new ArrayList<String>();
            for (String code : ph.styles) styles.add(typeName(st.artStyles, code));
            cards.add(m("photographerId", ph.id, "photographerName", ph.name, "avatar", ph.avatar, "gender", ph.gender,
                    "level", ph.level, "experienceScore", ph.experienceScore, "score", ph.score, "price", minPrice(ph),
                    "portraitImage", ph.portraits.get(0), "types", join(types), "style", join(styles),
                    "view_count", String.valueOf(ph.viewCount), "comment_count", String.valueOf(commentCount(ph.id)),
                    "shootingCount", String.valueOf(ph.shootingCount), "introduction", ph.introduction));
        }
        return ok("cardList", cards);
    }

    private static String join(Iterable<String> parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) sb.append(sb.length() == 0 ? "" : ",").append(part);
        return sb.toString();
    }

    private Object homeInfo(JsonObject p) {
        Store.Photographer ph = st.photographers.get(s(p, "photographerId"));
        if (ph == null) return fail("摄影师不存在");
        ph.viewCount++;
        List<Store.Theme> themes = new ArrayList<Store.Theme>();
        for (String id : ph.themeIds) themes.add(st.themes.get(id));
        return ok("portraitImgList", new ArrayList<String>(ph.portraits.subList(0, Math.min(9, ph.portraits.size()))),
                "portraitList", themes, "tel", ph.tel);
    }

    private Object portraitImage(JsonObject p) {
        Store.Photographer ph = st.photographers.get(s(p, "photographerId"));
        if (ph == null) return fail("摄影师不存在");
        return ok("portraitImgList", page(ph.portraits, p, 9));
    }

    private Object reservableTime(JsonObject p) {
        List<Map<String, Object>> periods = new ArrayList<Map<String, Object>>();
        for (String[] period : PERIODS) periods.add(m("periodId", period[0], "start_time", period[1], "end_time", period[2]));
        Map<String, Object> reply = ok("starttime", new SimpleDateFormat("yyyy年MM月dd日").format(new Date()), "reserveDayNum", "30",
                "timePeriod", periods);
        Store.Photographer ph = st.photographers.get(s(p, "photographerId"));
        if (!s(p, "photographerId").equals("") && ph == null) return fail("摄影师不存在");
        if (ph != null) reply.put("timePeriods", freeSlots(ph));
        return reply;
    }

    // ---- themes, set meals, products ----

    private Object portraitFit(JsonObject p) {
        Store.Theme t = st.themes.get(s(p, "portraitId"));
        if (t == null) return fail("拍摄主题不存在");
        List<Map<String, Object>> fits = new ArrayList<Map<String, Object>>();
        fits.add(m("imageUrl", st.img + "fit_clothes.png", "fitRemark", "可选一套服装", "fitName", "服装", "fitType", "1"));
        fits.add(m("imageUrl", st.img + "fit_props.png", "fitRemark", "可选一件道具", "fitName", "道具", "fitType", "1"));
        Store.ModelSpec spec = st.specs.get(t.modelSpecId);
        if (spec != null) fits.add(m("imageUrl", spec.imageUrl, "fitRemark", spec.description, "fitName", spec.specName, "fitType", "2"));
        return ok("portraitInfo", m("price", t.price, "modelSpecId", spec == null ? "" : spec.modelSpecId, "setmealOwnCount", 1, "fitList", fits));
    }

    private Object setMealList(JsonObject p) {
        List<Store.SetMeal> found = new ArrayList<Store.SetMeal>();
        for (Store.SetMeal sm : st.setMeals.values()) {
            int yuan = Integer.parseInt(sm.price) / 100;
            if (!s(p, "portraitType").equals("") && !sm.type.equals(s(p, "portraitType"))) continue;
            if (!s(p, "minPrice").equals("") && yuan < i(p, "minPrice", 0)) continue;
            if (!s(p, "maxPrice").equals("") && yuan > i(p, "maxPrice", Integer.MAX_VALUE)) continue;
            found.add(sm);
        }
        return ok("fitList", page(found, p, 5));
    }

    private Object modelSpecList(JsonObject p) {
        Store.Theme t = st.themes.get(s(p, "portraitId"));
        if (t == null) return fail("拍摄主题不存在");
        return ok("modelList", t.modelSpecId == null ? new ArrayList<Object>() : new ArrayList<Store.ModelSpec>(st.specs.values()));
    }

    // ---- orders ----

    private Object reserveOrder(JsonObject p) {
        Store.User u = st.user(s(p, "userId"));
        Store.Theme t = st.themes.get(s(p, "portraitId"));
        if (u == null) return fail("请先登录");
        if (t == null) return fail("请选择拍摄主题");
        if (!s(p, "photographerId").equals("") && !s(p, "photographerId").equals(t.photographerId)) return fail("摄影师与主题不符");
        Store.Photographer ph = st.photographers.get(t.photographerId);
        if (s(p, "reserveDate").equals("") || s(p, "timePeriod").equals("")) return fail("请选择拍摄时间");
        Store.Place place = st.places.get(s(p, "shootingPlaceId"));
        if (place == null) return fail("请选择拍摄地点");
        if (!ph.placeIds.contains(place.placeId)) return fail("该摄影师不在此地点拍摄");
        String periodId = "";
        for (String[] period : PERIODS) if ((period[1] + "~" + period[2]).equals(s(p, "timePeriod").trim())) periodId = period[0];
        if (periodId.equals("") || !isFree(ph, s(p, "reserveDate"), periodId)) return fail("该时段已被预约，请重新选择");
        Store.Order o = new Store.Order();
        int price = Integer.parseInt(t.price);
        if (p.has("setMeals") && p.get("setMeals").isJsonArray()) {
            for (JsonElement e : p.getAsJsonArray("setMeals")) {
                Store.SetMeal sm = st.setMeals.get(e.getAsString());
                if (sm == null) return fail("所选服装道具不存在");
                o.setMeals.add(sm.setMealId);
                price += Integer.parseInt(sm.price);
            }
        }
        int pieces = 0;
        if (p.has("models") && p.get("models").isJsonArray()) {
            for (JsonElement e : p.getAsJsonArray("models")) {
                JsonObject model = e.getAsJsonObject();
                Store.ModelSpec spec = st.specs.get(s(model, "modelSpecId"));
                if (spec == null || i(model, "num", 0) < 1) return fail("所选成品不存在");
                o.models.add(model);
                pieces += i(model, "num", 0);
                price += Integer.parseInt(spec.price) * i(model, "num", 0);
            }
            if (!o.models.isEmpty() && st.specs.get(t.modelSpecId) != null) price -= Integer.parseInt(st.specs.get(t.modelSpecId).price);
        }
        Store.Address address = address(s(p, "addressId"));
        if (!s(p, "addressId").equals("") && (address == null || !address.userId.equals(u.id))) return fail("收货地址不存在");
        if (address != null) price += address.postage * pieces;
        o.orderId = st.id("o");
        o.orderNum = "SJ" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.orderId.substring(1);
        o.userId = u.id;
        o.photographerId = ph.id;
        o.portraitId = t.id;
        o.reserveDate = s(p, "reserveDate");
        o.timePeriod = s(p, "timePeriod").trim();
        o.shootingPlaceId = place.placeId;
        o.shootingPlaceName = place.name;
        o.addressId = s(p, "addressId");
        o.orderPrice = price;
        o.createTime = st.now();
        st.orders.put(o.orderId, o);
        return ok("msg", "预约成功", "orderId", o.orderId);
    }

    private Store.Address address(String id) {
        for (Store.Address a : st.addresses) if (a.addressId.equals(id)) return a;
        return null;
    }

    private Object orderDetail(JsonObject p) {
        Store.Order o = st.orders.get(s(p, "orderId"));
        if (o == null) return fail("订单不存在");
        Store.Theme t = st.themes.get(o.portraitId);
        Store.Photographer ph = st.photographers.get(o.photographerId);
        Store.Address a = address(o.addressId);
        List<Map<String, Object>> models = new ArrayList<Map<String, Object>>();
        for (JsonObject model : o.models) {
            Store.ModelSpec spec = st.specs.get(s(model, "modelSpecId"));
            models.add(m("spec_name", spec.specName, "prod_count", i(model, "num", 1), "imageUrl", spec.imageUrl));
        }
        List<Map<String, Object>> meals = new ArrayList<Map<String, Object>>();
        for (String id : o.setMeals) {
            Store.SetMeal sm = st.setMeals.get(id);
            meals.add(m("name", sm.name, "imageUrl", sm.picList.get(0), "price", Integer.parseInt(sm.price), "style", sm.style));
        }
        return ok("orderInfo", m("orderId", o.orderId, "name", ph.name, "orderNum", o.orderNum, "portraitType", Integer.parseInt(t.type),
                "portraitTypeName", typeName(st.setMealTypes, t.type), "realName", a == null ? "" : a.realName,
                "telephone", a == null ? "" : a.telephone, "address", a == null ? "" : a.regionCodeAll + a.address,
                "imageUrl", ph.portraits.get(0), "reserveDate", o.reserveDate, "timePeriod", o.timePeriod,
                "shootingPlaceName", o.shootingPlaceName, "custNum", t.custNum, "orderPrice", o.orderPrice,
                "photographerAvatar", ph.avatar, "photographerTel", ph.tel, "orderType", o.orderType, "orderStatus", o.orderStatus,
                "orderShootRate", o.orderShootRate, "modelList", models), "setMealLsit", meals);
    }

    private Object userOrderList(JsonObject p) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.Order o : st.orders.values()) {
            if (!o.userId.equals(s(p, "userId"))) continue;
            Store.Photographer ph = st.photographers.get(o.photographerId);
            list.add(0, m("orderId", o.orderId, "orderType", o.orderType, "orderStatus", o.orderStatus, "orderShootRate", o.orderShootRate,
                    "name", ph.name, "portraitTypeName", typeName(st.setMealTypes, st.themes.get(o.portraitId).type),
                    "reserveDate", o.reserveDate, "shootingplaceName", o.shootingPlaceName, "orderNum", o.orderNum, "orderCost", 0,
                    "orderPrice", o.orderPrice, "imageUrl", ph.portraits.get(0), "photographerAvatar", ph.avatar, "photographerTel", ph.tel));
        }
        return ok("orderList", list);
    }

    private Object cancelOrder(JsonObject p) {
        Store.Order o = st.orders.get(s(p, "orderId"));
        if (o == null) return fail("订单不存在");
        if (o.orderStatus == 1) {
            o.orderStatus = 4;
            return ok("msg", "订单已取消");
        }
        if (o.orderStatus == 2 && o.orderShootRate <= 2) {
            o.orderStatus = 5;
            return ok("msg", "已申请退款，请等待处理");
        }
        return fail("订单当前状态不能取消");
    }

    // ---- photo stages ----

    private Object userImages(JsonObject p) {
        Store.Order o = st.orders.get(s(p, "orderId"));
        if (o == null) return fail("订单不存在");
        return ok("selectImageNum", o.selectImageNum, "userImageList", page(o.userImages, p, 1000));
    }

    private Object completeSelect(JsonObject p) {
        Store.Order o = st.orders.get(s(p, "orderId"));
        if (o == null) return fail("订单不存在");
        if (o.orderShootRate != 3) return fail("当前不能选片");
        Set<String> ids = new LinkedHashSet<String>();
        if (p.has("imageList") && p.get("imageList").isJsonArray()) {
            for (JsonElement e : p.getAsJsonArray("imageList")) ids.add(e.getAsString());
        }
        if (ids.isEmpty() || ids.size() > o.selectImageNum) return fail("请选择1到" + o.selectImageNum + "张照片");
        for (String id : ids) {
            boolean known = false;
            for (Map<String, Object> image : o.userImages) if (image.get("id").equals(id)) known = true;
            if (!known) return fail("照片不存在");
        }
        o.selected = new ArrayList<String>(ids);
        o.orderShootRate = 8;
        return ok("msg", "选片完成，摄影师将尽快为您精修");
    }

    private Object modifiedList(JsonObject p) {
        Store.Order o = st.orders.get(s(p, "orderId"));
        if (o == null) return fail("订单不存在");
        return ok("imgList", o.modified);
    }

    private Object confirmPhotos(JsonObject p) {
        Store.Order o = st.orders.get(s(p, "orderId"));
        if (o == null) return fail("订单不存在");
        if (o.orderShootRate != 4) return fail("当前不能确认照片");
        Map<String, JsonObject> updates = new HashMap<String, JsonObject>();
        if (p.has("imgList") && p.get("imgList").isJsonArray()) {
            for (JsonElement e : p.getAsJsonArray("imgList")) {
                JsonObject img = e.getAsJsonObject();
                if (i(img, "status", 1) != 2 && i(img, "status", 1) != 3) return fail("照片状态不正确");
                updates.put(s(img, "imgId"), img);
            }
        }
        boolean redo = false;
        for (Store.Modified md : o.modified) {
            int status = updates.containsKey(md.lastModifyImgId) ? i(updates.get(md.lastModifyImgId), "status", 1) : md.status;
            if (status == 1) return fail("还有照片没有确认");
            if (status == 3) redo = true;
        }
        for (Store.Modified md : o.modified) {
            if (!updates.containsKey(md.lastModifyImgId)) continue;
            md.status = i(updates.get(md.lastModifyImgId), "status", 1);
            md.remark = s(updates.get(md.lastModifyImgId), "remark");
        }
        o.orderShootRate = redo ? 8 : 9;
        return ok("msg", redo ? "已提交修改意见" : "照片已确认", "orderShootRate", o.orderShootRate);
    }

    private Object allModified(JsonObject p) {
        Store.Order o = st.orders.get(s(p, "orderId"));
        if (o == null) return fail("订单不存在");
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.Modified md : o.modified) list.add(m("lastModifyImgId", md.lastModifyImgId, "lastModifyImgUrl", md.lastModifyImgUrl));
        return ok("photoList", page(list, p, 1000));
    }

    private Object submitProducts(JsonObject p) {
        Store.Order o = st.orders.get(s(p, "orderId"));
        if (o == null) return fail("订单不存在");
        if (o.orderShootRate != 5) return fail("当前不能选择成品照片");
        List<JsonObject> goods = new ArrayList<JsonObject>();
        if (p.has("goodsArray") && p.get("goodsArray").isJsonArray()) {
            for (JsonElement e : p.getAsJsonArray("goodsArray")) {
                JsonObject g = e.getAsJsonObject();
                boolean known = false;
                for (Store.Modified md : o.modified) if (md.lastModifyImgId.equals(s(g, "imageId"))) known = true;
                if (!known) return fail("照片不存在");
                goods.add(g);
            }
        }
        if (goods.isEmpty()) return fail("请选择成品照片");
        o.goods = goods;
        o.orderShootRate = 6;
        o.orderStatus = 3;
        return ok("msg", "提交成功，成品制作中");
    }

    private Object addComment(JsonObject p) {
        Store.Order o = st.orders.get(s(p, "orderId"));
        if (o == null) return fail("订单不存在");
        if (o.orderShootRate != 9) return fail("当前不能评价");
        int sum = 0;
        for (String key : new String[]{"scoreOntime", "scoreMakeup", "scoreShoot", "scoreRetouch"}) {
            int score = i(p, key, 0);
            if (score < 1 || score > 5) return fail("请为每一项打分");
            sum += score;
        }
        if (s(p, "content").trim().length() < 15) return fail("评价内容至少15个字");
        Store.User u = st.user(o.userId);
        Store.Comment c = new Store.Comment();
        c.photographerId = o.photographerId;
        c.userName = u.nickName;
        c.userAvatar = u.imageUrl;
        c.score = String.valueOf(Math.round(sum / 4f));
        c.content = s(p, "content").trim();
        c.portraitType = st.themes.get(o.portraitId).theme;
        c.shootingPalceName = o.shootingPlaceName;
        if (p.has("picList") && p.get("picList").isJsonArray()) {
            for (JsonElement e : p.getAsJsonArray("picList")) {
                String pic = e.getAsString();
                c.picList.add(pic.startsWith("http") ? pic : st.base + "files/" + pic);
            }
        }
        st.comments.add(c);
        o.orderShootRate = o.models.isEmpty() ? 6 : 5;
        if (o.orderShootRate == 6) o.orderStatus = 3;
        return ok("msg", "评价成功", "orderShootRate", o.orderShootRate);
    }

    private Object commentList(JsonObject p) {
        List<Store.Comment> list = new ArrayList<Store.Comment>();
        for (Store.Comment c : st.comments) if (c.photographerId.equals(s(p, "photographerId"))) list.add(0, c);
        return ok("commentList", page(list, p, 10));
    }
}
