/* Stand-in for the app's backend (the real service can't be had): accounts, profile cards, follows,
 * addresses, feedback, coupons, devices and the user's message box. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static backend.BackendServer.fail;
import static backend.BackendServer.failState;
import static backend.BackendServer.m;
import static backend.BackendServer.ok;
import static backend.BackendServer.page;
import static backend.BackendServer.s;

class UserApi {

    private final Store st;
    private final Random random = new Random();

    UserApi(Store store) {
        st = store;
    }

    Object handle(String path, JsonObject p) {
        switch (path) {
            case "cust/sendValidateMsg": return sendCode(p, false);
            case "cust/sendResetPasswordMsg": return sendCode(p, true);
            case "cust/register": return register(p);
            case "cust/resetPassword": return resetPassword(p);
            case "cust/login": return login(p);
            case "cust/modifyCustInfo": return modifyCustInfo(p);
            case "cust/modifyPassword": return modifyPassword(p);
            case "cust/custInfo": return custInfo(p);
            case "user/logout": return logout(p);
            case "device/startup": return startup(p);
            case "user/qryUserCardInfo": return userCard(p);
            case "user/photoList": return photoList(p);
            case "follow/doFollowingOption": return doFollow(p);
            case "follow/doUnfollowOption": return unfollow(p);
            case "follow/updateRemarkName": return updateRemark(p);
            case "follow/followingList": return followingList(p);
            case "follow/followedList": return followedList(p);
            case "address/saveUserAddress": return saveAddress(p);
            case "address/userAddressList": return addressList(p);
            case "advice/add": return advice(p);
            case "conpon/couponList": return couponList(p);
            case "conpon/couponValidator": return couponValidator(p);
            case "userMessage/unReadableList": return unreadList(p);
            case "userMessage/markReaded": return markReaded(p);
            default: return null;
        }
    }

    // ---- account ----

    private Object sendCode(JsonObject p, boolean reset) {
        String phone = s(p, "phoneNum");
        if (!phone.matches("1\\d{10}")) return fail("请输入正确的手机号");
        boolean known = st.userByPhone(phone) != null;
        if (!reset && known) return fail("该手机号已注册");
        if (reset && !known) return fail("该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        st.codes.put(phone, code);
        return ok("msg", "验证码已发送：" + code);
    }

    private String checkCode(String phone, String code) {
        if (code.equals("") || !code.equals(st.codes.get(phone))) return "验证码错误";
        return null;
    }

    private Object register(JsonObject p) {
        String phone = s(p, "phoneNum");
        String password = s(p, "password");
        if (st.userByPhone(phone) != null) return fail("该手机号已注册");
        String err = checkCode(phone, s(p, "code"));
        if (err != null) return fail(err);
        if (password.length() < 6) return fail("密码至少6位");
        st.codes.remove(phone);
        Store.User u = new Store.User();
        u.id = st.id("u");
        u.telephone = phone;
        u.loginName = phone;
        u.password = password;
        u.nickName = "镜友" + phone.substring(7);
        u.imageUrl = st.img + "avatar_default.png";
        u.sex = "1";
        u.birthday = "";
        u.email = "";
        u.school = "";
        st.users.put(u.id, u);
        return ok("msg", "注册成功", "custInfo", m("id", u.id, "telephone", u.telephone, "loginName", u.loginName));
    }

    private Object resetPassword(JsonObject p) {
        String phone = s(p, "phoneNum");
        Store.User u = st.userByPhone(phone);
        if (u == null) return fail("该手机号未注册");
        String err = checkCode(phone, s(p, "code"));
        if (err != null) return fail(err);
        if (s(p, "newPassword").length() < 6) return fail("密码至少6位");
        st.codes.remove(phone);
        u.password = s(p, "newPassword");
        return ok("msg", "密码重置成功，请重新登录");
    }

    private Object login(JsonObject p) {
        Store.User u = st.userByPhone(s(p, "phoneNum"));
        if (u == null || !u.password.equals(s(p, "password"))) return fail("手机号或密码错误");
        return ok("msg", "登录成功", "custInfo", cust(u));
    }

    private Map<String, Object> cust(Store.User u) {
        return m("id", u.id, "telephone", u.telephone, "loginName", u.loginName, "nickName", u.nickName,
                "imageUrl", u.imageUrl, "sex", u.sex, "birthday", u.birthday, "email", u.email, "school", u.school);
    }

    /** Each field the app may change, the form it must have, and the message when it has not. */
    private static final String[][] CUST_FIELDS = {{"nickName", ".{1,16}", "昵称应为1到16个字"}, {"school", ".+", "学校不能为空"},
            {"email", "[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", "邮箱格式不正确"}, {"sex", "[12]", "性别不正确"},
            {"birthday", "(19|20)\\d\\d-(0[1-9]|1[0-2])-(0[1-9]|[12]\\d|3[01])", "生日格式不正确"}, {"imageUrl", "\\S+", "头像地址不能为空"}};

    private Object modifyCustInfo(JsonObject p) {
        Store.User u = st.user(s(p, "userId"));
        if (u == null) return fail("用户不存在");
        for (String[] field : CUST_FIELDS) {
            if (p.has(field[0]) && !s(p, field[0]).trim().matches(field[1])) return fail(field[2]);
        }
        if (p.has("nickName")) u.nickName = s(p, "nickName").trim();
        if (p.has("school")) u.school = s(p, "school").trim();
        if (p.has("email")) u.email = s(p, "email").trim();
        if (p.has("sex")) u.sex = s(p, "sex");
        if (p.has("birthday")) u.birthday = s(p, "birthday");
        if (p.has("imageUrl")) u.imageUrl = s(p, "imageUrl");
        return ok("msg", "修改成功");
    }

    private Object modifyPassword(JsonObject p) {
        Store.User u = st.user(s(p, "userId"));
        if (u == null) return fail("用户不存在");
        if (!u.password.equals(s(p, "oldPassword"))) return fail("原密码错误");
        if (s(p, "newPassword").length() < 6) return fail("新密码至少6位");
        u.password = s(p, "newPassword");
        return ok("msg", "密码修改成功");
    }

    private Object custInfo(JsonObject p) {
        Store.User u = st.user(s(p, "userId"));
        if (u == null) return fail("用户不存在");
        return ok("custInfo", cust(u));
    }

    private Object logout(JsonObject p) {
        JsonObject device = st.devices.get(s(p, "deviceId"));
        if (device != null) device.addProperty("userId", "");
        return ok("msg", "已退出登录");
    }

    private Object startup(JsonObject p) {
        st.devices.put(s(p, "deviceId"), p);
        return ok();
    }

    // ---- profile card ----

    private List<String> photos(String userId) {
        List<String> urls = new ArrayList<String>();
        for (int k = st.posts.size() - 1; k >= 0; k--) {
            Store.Post post = st.posts.get(k);
            if (post.userId.equals(userId)) for (Store.Attach a : post.attachments) urls.add(a.attachUrl);
        }
        return urls;
    }

    private Object userCard(JsonObject p) {
        String viewer = s(p, "followingUserId");
        Store.User u = st.user(s(p, "followedUserId"));
        if (u == null) return fail("用户不存在");
        int friends = 0;
        for (Store.Follow f : st.follows) if (f.from.equals(u.id)) friends++;
        int praised = 0;
        for (Store.Post post : st.posts) if (post.userId.equals(u.id)) praised += post.praisers.size();
        for (Store.Quote q : st.quotes) if (q.fromUserId.equals(u.id)) praised += q.praisers.size();
        List<String> photos = photos(u.id);
        Store.Follow f = st.follow(viewer, u.id);
        return ok("userCardInfo", m("isFollowed", f != null, "userId", u.id, "avatar", u.imageUrl, "sex", Integer.parseInt(u.sex),
                "nickName", u.nickName, "remarkName", f == null ? "" : f.remarkName, "friendNum", String.valueOf(friends),
                "photoNum", String.valueOf(photos.size()), "praisedNum", String.valueOf(praised),
                "photoList", photos.subList(0, Math.min(10, photos.size()))));
    }

    private Object photoList(JsonObject p) {
        return ok("photoList", page(photos(s(p, "userId")), p, 10));
    }

    // ---- follows ----

    private Object doFollow(JsonObject p) {
        String from = s(p, "followingUserId");
        Store.User me = st.user(from);
        Store.User target = st.user(s(p, "followedUserId"));
        if (me == null || target == null) return failState("-1", "用户不存在");
        if (me == target) return failState("-1", "不能关注自己");
        if (st.follow(me.id, target.id) != null) return ok("msg", "已关注");
        Store.Follow f = new Store.Follow();
        f.from = me.id;
        f.to = target.id;
        f.followType = s(p, "followType");
        f.createTime = st.now();
        st.follows.add(f);
        st.message(target.id, me.id, me.nickName + "关注了你", m("type", "follow",
                "ifFollowed", String.valueOf(st.follow(target.id, me.id) != null), "followType", f.followType,
                "userInfo", st.userInfo(me)));
        return ok("msg", "关注成功");
    }

    private Object unfollow(JsonObject p) {
        Store.Follow f = st.follow(s(p, "followingUserId"), s(p, "followedUserId"));
        if (f == null) return fail("尚未关注该用户");
        st.follows.remove(f);
        return ok("msg", "已取消关注");
    }

    private Object updateRemark(JsonObject p) {
        Store.Follow f = st.follow(s(p, "followingUserId"), s(p, "followedUserId"));
        if (f == null) return fail("请先关注该用户");
        if (s(p, "remarkName").length() > 16) return fail("备注名太长了");
        f.remarkName = s(p, "remarkName").trim();
        return ok("msg", "备注修改成功");
    }

    private Object followingList(JsonObject p) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.Follow f : st.follows) {
            if (!f.from.equals(s(p, "followingUserId"))) continue;
            Store.User u = st.user(f.to);
            String name = f.remarkName.equals("") ? u.nickName : f.remarkName;
            list.add(m("followedUserId", u.id, "remarkName", name, "remarkNameAlpha", alpha(name), "avatar", u.imageUrl));
        }
        Collections.sort(list, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return ((String) a.get("remarkNameAlpha")).compareTo((String) b.get("remarkNameAlpha"));
            }
        });
        return ok("followingList", list);
    }

    private static final int[] GB_BOUNDS = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC,
            0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    private static final String GB_LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    /** Upper-case first letter of the name's pinyin (common characters, found from their GB2312 order), or of an ASCII name; else "". */
    static String alpha(String name) {
        if (name.equals("")) return "";
        char c = name.charAt(0);
        if (c < 128) return Character.isLetter(c) ? String.valueOf(Character.toUpperCase(c)) : "";
        byte[] gb = String.valueOf(c).getBytes(Charset.forName("GB2312"));
        if (gb.length != 2) return "";
        int code = (gb[0] & 0xff) << 8 | (gb[1] & 0xff);
        for (int k = 0; k < GB_LETTERS.length(); k++) {
            if (code >= GB_BOUNDS[k] && code < GB_BOUNDS[k + 1]) return String.valueOf(GB_LETTERS.charAt(k));
        }
        return "";
    }

    private Object followedList(JsonObject p) {
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
        for (int k = st.follows.size() - 1; k >= 0; k--) {
            Store.Follow f = st.follows.get(k);
            if (!f.to.equals(s(p, "followedUserId"))) continue;
            Store.User u = st.user(f.from);
            all.add(m("followingUserId", u.id, "followingUserAvatar", u.imageUrl, "followingUserNickName", u.nickName, "createTime", f.createTime));
        }
        return ok("list", page(all, p, 10));
    }

    // ---- addresses, feedback, coupons ----

    private Object saveAddress(JsonObject p) {
        if (st.user(s(p, "userId")) == null) return fail("用户不存在");
        if (s(p, "realName").trim().equals("")) return fail("请填写收货人");
        if (!s(p, "telephone").matches("1\\d{10}")) return fail("请填写正确的手机号");
        if (s(p, "regionCode").equals("")) return fail("请选择所在地区");
        if (s(p, "address").trim().equals("")) return fail("请填写详细地址");
        Store.Address a = new Store.Address();
        a.addressId = st.id("addr");
        a.userId = s(p, "userId");
        a.realName = s(p, "realName").trim();
        a.telephone = s(p, "telephone");
        a.regionCodeAll = s(p, "regionCodeAll");
        a.regionCode = s(p, "regionCode");
        a.address = s(p, "address").trim();
        a.postage = a.regionCode.startsWith("3201") ? 0 : 1000;
        st.addresses.add(a);
        return ok("msg", "地址已保存", "addressId", a.addressId);
    }

    private Object addressList(JsonObject p) {
        List<Store.Address> list = new ArrayList<Store.Address>();
        for (Store.Address a : st.addresses) if (a.userId.equals(s(p, "userId"))) list.add(0, a);
        return ok("addressList", list);
    }

    private Object advice(JsonObject p) {
        if (s(p, "content").trim().equals("")) return fail("请填写您的建议");
        st.advices.add(p);
        return ok("msg", "感谢您的建议");
    }

    private Object couponList(JsonObject p) {
        List<Store.Coupon> list = new ArrayList<Store.Coupon>();
        for (Store.Coupon c : st.coupons) if (!s(p, "loginName").equals("") && c.owner.equals(s(p, "loginName"))) list.add(c);
        return ok("couponList", list);
    }

    private Object couponValidator(JsonObject p) {
        for (Store.Coupon c : st.coupons) {
            if (!c.code.equals("") && c.code.equalsIgnoreCase(s(p, "couponCode").trim())) {
                if (!c.state.equals("1")) return fail("该优惠券已失效");
                return ok("msg", "优惠券可用", "coupon", c);
            }
        }
        return fail("优惠券不存在");
    }

    // ---- messages ----

    private Object unreadList(JsonObject p) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.Message msg : st.messages) {
            if (msg.userId.equals(s(p, "userId")) && !msg.readed) {
                list.add(m("id", msg.id, "messageTitle", msg.title, "createTime", msg.createTime, "messageText", msg.text));
            }
        }
        return ok("list", list);
    }

    private Object markReaded(JsonObject p) {
        List<String> ids = new ArrayList<String>();
        JsonElement e = p.get("msgId");
        if (e != null && e.isJsonArray()) {
            for (JsonElement id : (JsonArray) e) ids.add(id.getAsString());
        } else {
            ids.add(s(p, "msgId"));
        }
        for (Store.Message msg : st.messages) if (ids.contains(msg.id)) msg.readed = true;
        return ok();
    }
}
