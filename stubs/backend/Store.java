/* Stand-in for the app's backend (the real service can't be had): the server's in-memory data and
 * the small seeded world (users, merchants, articles, cities, photographers, coupons, orders...).
 * Callers hold the Store's lock (synchronized (store)) while they read or change it. */
package backend;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.m;

public class Store {

    static class User {
        String id, telephone, loginName, password, nickName, imageUrl, sex, birthday, email, school;
    }

    static class Follow {
        String from, to, remarkName = "", followType, createTime;
    }

    static class Attach {
        String attachUrl;
        int attachType, picWidth, picHeight;
    }

    static class Post {
        String id, userId, content, postPlaceName, postCityName, merchantId, createTime;
        double lon, lat;
        List<Attach> attachments = new ArrayList<Attach>();
        List<String> praisers = new ArrayList<String>();
    }

    static class Quote {
        String id, dyncId, fromUserId, toUserId, content, createTime;
        List<String> contentList = new ArrayList<String>();
        List<String> praisers = new ArrayList<String>();
        int shareNum;
    }

    static class Reply {
        String id, commentId, fromUserId, toUserId, content, createTime;
    }

    static class Message {
        String id, userId, title, createTime;
        Map<String, Object> text;
        boolean readed;
    }

    static class Article {
        String id, title, frontCoverUrl, merchantId, creatorId, updateTime, body;
        List<String> praisers = new ArrayList<String>();
        int shareNum;
        List<Reply> comments = new ArrayList<Reply>();
    }

    static class Merchant {
        String id, name, desc, address, tel, hours, discountTitle;
        int avgCost;
        double lon, lat;
        boolean signed;
        List<String> images = new ArrayList<String>();
    }

    static class Coupon {
        String id, couponTypeName, canDate, state, code, owner;
        int money, couponType;
    }

    static class Address {
        String addressId, realName, telephone, regionCodeAll, address;
        int postage;
        transient String userId, regionCode;
    }

    static class Place {
        String placeId, region_code, region_code_all, name, address, placeStyle;
        List<String> picList = new ArrayList<String>();
    }

    static class Photographer {
        String id, name, avatar, gender, level, score, cityCode, tel, introduction;
        int experienceScore, viewCount, shootingCount, restDay;
        List<String> portraits = new ArrayList<String>();
        List<String> themeIds = new ArrayList<String>();
        List<String> styles = new ArrayList<String>();
        List<String> placeIds = new ArrayList<String>();
    }

    static class Theme {
        String id, type, theme, price, label, remark, photographerId, modelSpecId;
        int custNum;
    }

    static class SetMeal {
        String setMealId, name, content, type, style, price;
        List<String> picList = new ArrayList<String>();
    }

    static class ModelSpec {
        String modelSpecId, specName, price, description, imageUrl;
        List<String> picList = new ArrayList<String>();
    }

    static class Modified {
        String lastModifyImgId, lastModifyImgUrl, remark = "";
        int status = 1;
    }

    static class Order {
        String orderId, orderNum, userId, photographerId, portraitId, reserveDate, timePeriod,
                shootingPlaceId, shootingPlaceName, addressId = "", createTime;
        int orderType = 1, orderStatus = 1, orderShootRate = 1, orderPrice, selectImageNum = 6;
        List<String> setMeals = new ArrayList<String>();
        List<JsonObject> models = new ArrayList<JsonObject>();
        List<Map<String, Object>> userImages = new ArrayList<Map<String, Object>>();
        List<String> selected = new ArrayList<String>();
        List<Modified> modified = new ArrayList<Modified>();
        List<JsonObject> goods = new ArrayList<JsonObject>();
    }

    static class Comment {
        String photographerId, userName, userAvatar, score, content, portraitType, shootingPalceName;
        List<String> picList = new ArrayList<String>();
    }

    final String base, img;
    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<String, String> codes = new HashMap<String, String>();
    final List<Follow> follows = new ArrayList<Follow>();
    final List<Post> posts = new ArrayList<Post>();
    final List<Quote> quotes = new ArrayList<Quote>();
    final List<Reply> replies = new ArrayList<Reply>();
    final List<Message> messages = new ArrayList<Message>();
    final List<Article> articles = new ArrayList<Article>();
    final Map<String, Merchant> merchants = new LinkedHashMap<String, Merchant>();
    final List<Coupon> coupons = new ArrayList<Coupon>();
    final List<Address> addresses = new ArrayList<Address>();
    final Map<String, JsonObject> devices = new HashMap<String, JsonObject>();
    final List<JsonObject> advices = new ArrayList<JsonObject>();
    final List<Map<String, Object>> systemMessages = new ArrayList<Map<String, Object>>();
    final List<Map<String, Object>> findItems = new ArrayList<Map<String, Object>>();
    final List<Map<String, Object>> templates = new ArrayList<Map<String, Object>>();
    final List<Map<String, Object>> ads = new ArrayList<Map<String, Object>>();
    final List<Map<String, Object>> cities = new ArrayList<Map<String, Object>>();
    final List<Map<String, Object>> districts = new ArrayList<Map<String, Object>>();
    final Map<String, String[]> pages = new HashMap<String, String[]>();
    final Map<String, Place> places = new LinkedHashMap<String, Place>();
    final List<Map<String, Object>> setMealTypes = new ArrayList<Map<String, Object>>();
    final List<Map<String, Object>> artStyles = new ArrayList<Map<String, Object>>();
    final Map<String, Photographer> photographers = new LinkedHashMap<String, Photographer>();
    final Map<String, Theme> themes = new LinkedHashMap<String, Theme>();
    final Map<String, SetMeal> setMeals = new LinkedHashMap<String, SetMeal>();
    final Map<String, ModelSpec> specs = new LinkedHashMap<String, ModelSpec>();
    final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    final List<Comment> comments = new ArrayList<Comment>();
    /** The app's online parameters and the newest version on offer (0: none), given through umeng/setConfig and umeng/setVersion. */
    final Map<String, String> config = new LinkedHashMap<String, String>();
    int newestVersionCode;
    String newestVersionName = "";
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, Integer> seq = new HashMap<String, Integer>();
    private long seedClock = System.currentTimeMillis() - 3L * 24 * 3600 * 1000;
    private boolean seeding = true;

    Store(String base) {
        this.base = base;
        this.img = base + "img/";
        seedPeople();
        seedBooking();
    }

    // ---- small helpers ----

    String id(String prefix) {
        Integer n = seq.get(prefix);
        n = n == null ? 1 : n + 1;
        seq.put(prefix, n);
        return prefix + n;
    }

    /** "yyyy-MM-dd HH:mm:ss"; while seeding, a clock that starts three days back and moves on 47 minutes a call. */
    String now() {
        long t = System.currentTimeMillis();
        if (seeding) {
            seedClock += 47L * 60 * 1000;
            t = seedClock;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
    }

    void endSeed() {
        seeding = false;
    }

    User user(String id) {
        return id == null ? null : users.get(id);
    }

    User userByPhone(String phone) {
        for (User u : users.values()) if (u.telephone.equals(phone)) return u;
        return null;
    }

    Follow follow(String from, String to) {
        for (Follow f : follows) if (f.from.equals(from) && f.to.equals(to)) return f;
        return null;
    }

    Post post(String id) {
        for (Post p : posts) if (p.id.equals(id)) return p;
        return null;
    }

    Quote quote(String id) {
        for (Quote q : quotes) if (q.id.equals(id)) return q;
        return null;
    }

    Article article(String id) {
        for (Article a : articles) if (a.id.equals(id)) return a;
        return null;
    }

    /** {userId, avatar, nickName, sex} as messages and flat user blocks carry it. */
    Map<String, Object> userInfo(User u) {
        return m("userId", u.id, "avatar", u.imageUrl, "nickName", u.nickName, "sex", Integer.parseInt(u.sex));
    }

    /** UserDetail as the viewer sees it: isFollowed says whether the viewer follows this user. */
    Map<String, Object> userDetail(User u, String viewerId) {
        Map<String, Object> d = userInfo(u);
        d.put("relaType", 1);
        d.put("isFollowed", follow(viewerId == null ? "" : viewerId, u.id) != null);
        return d;
    }

    Map<String, Object> dyncInfo(Post p) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Attach a : p.attachments) list.add(m("attachUrl", a.attachUrl));
        return m("id", p.id, "bsUserDyncAttachList", list);
    }

    /** Adds an unread message for toUserId about something fromUserId did (none for one's own doings). */
    void message(String toUserId, String fromUserId, String title, Map<String, Object> text) {
        if (toUserId == null || toUserId.equals("") || toUserId.equals(fromUserId) || user(toUserId) == null) return;
        Message msg = new Message();
        msg.id = id("m");
        msg.userId = toUserId;
        msg.title = title;
        msg.createTime = now();
        msg.text = text;
        messages.add(msg);
    }

    /** Metres between two points. */
    static double distance(double lon1, double lat1, double lon2, double lat2) {
        double r = Math.PI / 180;
        double a = Math.pow(Math.sin((lat2 - lat1) * r / 2), 2)
                + Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin((lon2 - lon1) * r / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    // ---- seed ----

    /** Seed data is written as lenient JSON; IMG/ and BASE/ stand for the server's image and page roots. */
    private <T> T parse(Class<T> type, String json) {
        return BackendServer.GSON.fromJson(json.replace("IMG/", img).replace("BASE/", base), type);
    }

    private void seedPeople() {
        for (String json : new String[]{
                "{id:'u1',telephone:'13800000000',nickName:'小镜子',sex:'2',birthday:'1995-06-18',email:'xiaojingzi@example.com',school:'南京大学'}",
                "{id:'u2',telephone:'13800000001',nickName:'阿杰',sex:'1',birthday:'1993-03-02',email:'ajie@example.com',school:'南京艺术学院'}",
                "{id:'u3',telephone:'13800000002',nickName:'小雨',sex:'2',birthday:'1998-11-20',email:'xiaoyu@example.com',school:'东南大学'}",
                "{id:'u4',telephone:'13800000003',nickName:'老王',sex:'1',birthday:'1985-01-09',email:'laowang@example.com',school:''}"}) {
            User u = parse(User.class, json);
            u.loginName = u.telephone;
            u.password = "123456";
            u.imageUrl = img + "avatar_" + u.id + ".png";
            users.put(u.id, u);
            id("u");
        }
        for (String json : new String[]{
                "{id:'s1',name:'光影咖啡',desc:'新街口的小咖啡馆，落地窗自然光很好',address:'南京市秦淮区新街口中山南路1号',tel:'025-86600001',hours:'10:00-22:00',"
                        + "avgCost:6800,lon:118.784,lat:32.041,signed:true,discountTitle:'出示上镜APP享9折',images:['IMG/shop_s1_1.png','IMG/shop_s1_2.png']}",
                "{id:'s2',name:'老门东照相馆',desc:'老城南的复古照相馆，可租民国服装',address:'南京市秦淮区老门东箍桶巷20号',tel:'025-86600002',hours:'09:00-21:00',"
                        + "avgCost:15000,lon:118.790,lat:32.014,signed:true,discountTitle:'拍照送底片一张',images:['IMG/shop_s2_1.png','IMG/shop_s2_2.png']}",
                "{id:'s3',name:'玄武湖游船码头',desc:'湖边码头，傍晚的光线最美',address:'南京市玄武区玄武巷1号',tel:'025-86600003',hours:'08:00-18:00',"
                        + "avgCost:4000,lon:118.796,lat:32.074,signed:false,discountTitle:'',images:['IMG/shop_s3_1.png']}"}) {
            Merchant s = parse(Merchant.class, json);
            merchants.put(s.id, s);
        }
        articles.add(parse(Article.class, "{id:'a1',title:'南京十大拍照圣地',frontCoverUrl:'IMG/article_a1.png',merchantId:'s3',creatorId:'u4',"
                + "body:'玄武湖、颐和路、老门东……这些地方随手一拍都是大片。'}"));
        articles.add(parse(Article.class, "{id:'a2',title:'夏日写真穿搭指南',frontCoverUrl:'IMG/article_a2.png',merchantId:'s2',creatorId:'u4',"
                + "body:'浅色系、亚麻材质和一顶草帽，就是夏日写真的标配。'}"));
        for (Article a : articles) a.updateTime = now();
        coupons.add(parse(Coupon.class, "{id:'cp1',owner:'13800000000',code:'',money:10,couponType:0,couponTypeName:'通用券',canDate:'2030-12-31 23:59:59',state:'1'}"));
        coupons.add(parse(Coupon.class, "{id:'cp2',owner:'13800000000',code:'',money:20,couponType:1,couponTypeName:'个人写真券',canDate:'2030-12-31 23:59:59',state:'1'}"));
        coupons.add(parse(Coupon.class, "{id:'cp3',owner:'13800000000',code:'',money:15,couponType:0,couponTypeName:'通用券',canDate:'2016-01-01 00:00:00',state:'0'}"));
        coupons.add(parse(Coupon.class, "{id:'cp4',owner:'',code:'SJ2016',money:30,couponType:0,couponTypeName:'通用券',canDate:'2030-12-31 23:59:59',state:'1'}"));
        systemMessages.add(m("id", "sys1", "pushTitle", "上镜新版本上线啦", "createTime", now(), "linkUrl", base + "page/sys1.html"));
        systemMessages.add(m("id", "sys2", "pushTitle", "五一拍照活动开启", "createTime", now(), "linkUrl", base + "page/sys2.html"));
        pages.put("sys1", new String[]{"上镜新版本上线啦", "新版本支持给好友的照片加引语，快去试试吧。"});
        pages.put("sys2", new String[]{"五一拍照活动开启", "五一期间预约摄影师立减30元，优惠码 SJ2016。"});
        findItems.add(m("id", "f1", "discTitle", "免费拍写真，报名开启", "discUrl", base + "page/find1.html?"));
        findItems.add(m("id", "f2", "discTitle", "南京拍照地图", "discUrl", base + "page/find2.html"));
        pages.put("find1", new String[]{"免费拍写真", "每周抽取三位用户免费拍摄个人写真，咨询电话 <a href=\"tel:01000000000\">01000000000</a>。"});
        pages.put("find2", new String[]{"南京拍照地图", "玄武湖、中山陵、老门东、夫子庙、颐和路。"});
        templates.add(m("tmplType", 1, "thumbnailUrl", img + "tmpl1.png", "htmlUrl", base + "page/tmpl1.html"));
        templates.add(m("tmplType", 1, "thumbnailUrl", img + "tmpl2.png", "htmlUrl", base + "page/tmpl2.html"));
        ads.add(m("iamgUrl", img + "ad1.png", "linkUrl", base + "page/ad1.html", "name", "春季写真季"));
        ads.add(m("iamgUrl", img + "ad2.png", "linkUrl", base + "page/ad2.html", "name", "情侣写真八折"));
        pages.put("ad1", new String[]{"春季写真季", "春天的南京，最适合拍一组写真。"});
        pages.put("ad2", new String[]{"情侣写真八折", "本月预约情侣写真享八折。"});
    }

    private void seedBooking() {
        cities.add(m("areaId", "1", "areaName", "南京市", "areaCode", "320100", "area_level", "2", "is_open", "1", "state", "1"));
        cities.add(m("areaId", "2", "areaName", "苏州市", "areaCode", "320500", "area_level", "2", "is_open", "1", "state", "1"));
        String[][] ds = {{"320102", "玄武区"}, {"320104", "秦淮区"}, {"320105", "建邺区"}, {"320106", "鼓楼区"}};
        for (int k = 0; k < ds.length; k++) {
            districts.add(m("areaCode", ds[k][0], "id", String.valueOf(11 + k), "areaName", ds[k][1], "parentCode", "320100", "areaLevel", "3", "isOpen", "1"));
        }
        String[][] ps = {{"pl1", "320102", "玄武湖", "玄武巷1号", "自然风光"}, {"pl2", "320102", "中山陵", "石象路7号", "自然风光"},
                {"pl3", "320104", "老门东", "箍桶巷", "古风建筑"}, {"pl4", "320104", "夫子庙", "贡院街152号", "古风建筑"},
                {"pl5", "320105", "青奥公园", "扬子江大道", "城市街景"}, {"pl6", "320106", "颐和路", "颐和路", "民国建筑"}};
        for (String[] p : ps) {
            String district = ds[0][0].equals(p[1]) ? ds[0][1] : ds[1][0].equals(p[1]) ? ds[1][1] : ds[2][0].equals(p[1]) ? ds[2][1] : ds[3][1];
            places.put(p[0], parse(Place.class, "{placeId:'" + p[0] + "',region_code:'" + p[1] + "',region_code_all:'江苏省南京市" + district + "',name:'" + p[2]
                    + "',address:'南京市" + district + p[3] + "',placeStyle:'" + p[4] + "',picList:['IMG/place_" + p[0] + "_1.png','IMG/place_" + p[0] + "_2.png']}"));
        }
        String[] types = {"个人写真", "情侣写真", "亲子写真"};
        for (int k = 0; k < types.length; k++) setMealTypes.add(m("id", String.valueOf(k + 1), "typecode", String.valueOf(k + 1), "typename", types[k]));
        String[] styles = {"清新", "复古", "时尚", "文艺"};
        for (int k = 0; k < styles.length; k++) artStyles.add(m("id", String.valueOf(k + 1), "typecode", String.valueOf(k + 1), "typename", styles[k]));

        String[][] sp = {{"ms1", "10寸精装相册", "9900", "20页精装相册，含精修照片"}, {"ms2", "12寸精装相册", "15900", "30页精装相册，含精修照片"},
                {"ms3", "16寸水晶相框", "19900", "一幅16寸水晶相框"}};
        for (String[] x : sp) {
            specs.put(x[0], parse(ModelSpec.class, "{modelSpecId:'" + x[0] + "',specName:'" + x[1] + "',price:'" + x[2] + "',description:'" + x[3]
                    + "',imageUrl:'IMG/spec_" + x[0] + ".png',picList:['IMG/spec_" + x[0] + ".png','IMG/spec_" + x[0] + "_2.png']}"));
        }
        String[][] ms = {{"sm1", "白色连衣裙", "1", "服装", "0"}, {"sm2", "改良汉服", "1", "服装", "3000"}, {"sm3", "花环", "1", "道具", "0"},
                {"sm4", "复古相机", "1", "道具", "1500"}, {"sm5", "情侣白衬衫", "2", "服装", "0"}, {"sm6", "轻婚纱", "2", "服装", "8000"},
                {"sm7", "亲子装", "3", "服装", "0"}, {"sm8", "气球", "3", "道具", "500"}};
        for (String[] x : ms) {
            setMeals.put(x[0], parse(SetMeal.class, "{setMealId:'" + x[0] + "',name:'" + x[1] + "',content:'" + x[1] + "，拍摄当天由摄影师准备',type:'" + x[2]
                    + "',style:'" + x[3] + "',price:'" + x[4] + "',picList:['IMG/setmeal_" + x[0] + ".png']}"));
        }
        for (String json : new String[]{
                "{id:'p1',name:'林晓',gender:'2',level:'3',experienceScore:5,score:'4.9',cityCode:'320100',tel:'13900000001',introduction:'擅长自然光人像，作品清新通透。',"
                        + "viewCount:537,shootingCount:100,restDay:1,styles:['1','4'],placeIds:['pl1','pl2','pl6'],themeIds:['t1','t2']}",
                "{id:'p2',name:'陈默',gender:'1',level:'2',experienceScore:4,score:'4.7',cityCode:'320100',tel:'13900000002',introduction:'胶片爱好者，喜欢老城南的光影。',"
                        + "viewCount:437,shootingCount:80,restDay:2,styles:['2','3'],placeIds:['pl3','pl4'],themeIds:['t3','t4']}",
                "{id:'p3',name:'赵一',gender:'1',level:'1',experienceScore:3,score:'4.5',cityCode:'320100',tel:'13900000003',introduction:'年轻摄影师，擅长都市街拍。',"
                        + "viewCount:337,shootingCount:60,restDay:3,styles:['3'],placeIds:['pl5','pl6'],themeIds:['t5','t6']}"}) {
            Photographer p = parse(Photographer.class, json);
            p.avatar = img + "photographer_" + p.id + ".png";
            // 12, 9 and 6 portfolio images: p1's run past one gallery page of 9
            for (int k = 1; k <= 3 * p.experienceScore - 3; k++) p.portraits.add(img + "portrait_" + p.id + "_" + k + ".png");
            photographers.put(p.id, p);
        }
        for (String json : new String[]{
                "{id:'t1',photographerId:'p1',type:'1',theme:'森系个人写真',price:'39900',label:'热销',remark:'2小时拍摄，精修9张',modelSpecId:'ms1',custNum:1}",
                "{id:'t2',photographerId:'p1',type:'2',theme:'情侣街拍',price:'59900',label:'推荐',remark:'3小时拍摄，精修15张',modelSpecId:'ms2',custNum:2}",
                "{id:'t3',photographerId:'p2',type:'1',theme:'复古胶片写真',price:'29900',label:'特惠',remark:'2小时拍摄，精修9张',modelSpecId:'ms1',custNum:1}",
                "{id:'t4',photographerId:'p2',type:'3',theme:'亲子时光',price:'49900',label:'',remark:'2小时拍摄，精修12张',modelSpecId:'ms1',custNum:3}",
                "{id:'t5',photographerId:'p3',type:'1',theme:'都市时尚写真',price:'19900',label:'新人',remark:'1.5小时拍摄，精修6张',custNum:1}",
                "{id:'t6',photographerId:'p3',type:'2',theme:'轻旅拍',price:'99900',label:'',remark:'全天跟拍，精修30张',modelSpecId:'ms2',custNum:2}"}) {
            Theme t = parse(Theme.class, json);
            themes.put(t.id, t);
        }

        Order o1 = addOrder("o1", "t1", "pl1", -20, 0, 3);
        for (int k = 1; k <= 12; k++) o1.userImages.add(m("id", "o1_raw" + k, "realpath", img + "o1_raw" + k + ".png"));
        addModified(addOrder("o2", "t3", "pl3", -15, 1, 4), 3, 1);
        Order o3 = addOrder("o3", "t1", "pl2", -10, 0, 9);
        addModified(o3, 6, 2);
        o3.models.add(parse(JsonObject.class, "{modelSpecId:'ms1',num:1}"));
        Order o4 = addOrder("o4", "t2", "pl6", 3, 1, 1);
        o4.orderType = 1;
        o4.orderStatus = 1;

        comments.add(parse(Comment.class, "{photographerId:'p1',userName:'阿杰',userAvatar:'IMG/avatar_u2.png',score:'5',content:'林老师拍得特别自然，全程引导很耐心，照片很满意！',"
                + "portraitType:'森系个人写真',shootingPalceName:'玄武湖',picList:['IMG/comment_p1_u2.png']}"));
        comments.add(parse(Comment.class, "{photographerId:'p1',userName:'小雨',userAvatar:'IMG/avatar_u3.png',score:'4',content:'天气有点热但出片很好看，修图也很快，推荐给朋友了。',"
                + "portraitType:'情侣街拍',shootingPalceName:'颐和路',picList:['IMG/comment_p1_u3.png']}"));
        comments.add(parse(Comment.class, "{photographerId:'p2',userName:'老王',userAvatar:'IMG/avatar_u4.png',score:'5',content:'胶片味十足，老门东的场景选得太好了，下次还来。',"
                + "portraitType:'复古胶片写真',shootingPalceName:'老门东',picList:['IMG/comment_p2_u4.png']}"));
    }

    /** A paid order of u1 at shooting stage rate; dayOffset is the shooting day counted from today, period 0 is the morning. */
    private Order addOrder(String id, String themeId, String placeId, int dayOffset, int period, int rate) {
        Theme t = themes.get(themeId);
        Order o = new Order();
        o.orderId = id;
        o.orderNum = "SJ2016050" + id.substring(1);
        o.userId = "u1";
        o.photographerId = t.photographerId;
        o.portraitId = themeId;
        o.reserveDate = new SimpleDateFormat("yyyy年MM月dd日").format(new Date(System.currentTimeMillis() + dayOffset * 86400000L));
        o.timePeriod = period == 0 ? "09:00~12:00" : "14:00~17:00";
        o.shootingPlaceId = placeId;
        o.shootingPlaceName = places.get(placeId).name;
        o.orderType = 2;
        o.orderStatus = 2;
        o.orderShootRate = rate;
        o.orderPrice = Integer.parseInt(t.price);
        o.createTime = now();
        orders.put(id, o);
        id("o");
        return o;
    }

    private void addModified(Order o, int n, int status) {
        for (int k = 1; k <= n; k++) {
            Modified md = new Modified();
            md.lastModifyImgId = o.orderId + "_fix" + k;
            md.lastModifyImgUrl = img + o.orderId + "_fix" + k + ".png";
            md.status = status;
            o.modified.add(md);
        }
    }
}
