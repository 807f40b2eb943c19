/* Stand-in for the app's backend (the real service can't be had): posts (dync), praises, quotes and
 * their replies, invitations, articles, merchants, find items and poster templates. */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.d;
import static backend.BackendServer.fail;
import static backend.BackendServer.failState;
import static backend.BackendServer.i;
import static backend.BackendServer.m;
import static backend.BackendServer.ok;
import static backend.BackendServer.page;
import static backend.BackendServer.s;

class SocialApi {

    private final Store st;

    SocialApi(Store store) {
        st = store;
    }

    Object handle(String path, JsonObject p) {
        switch (path) {
            case "dync/release": return release(p);
            case "dync/nearList": return nearList(p);
            case "selfDync/selfDyncList": return cursorList(p, false);
            case "friDync/friDyncList": return cursorList(p, true);
            case "dync/detailInfo": return detail(p);
            case "dync/praiseList": return praiseList(p);
            case "dync/praiseOption": return praisePost(p);
            case "dync/deleteDync": return deletePost(p);
            case "dyncComment/qryCommentList": return quoteList(p);
            case "dyncComment/praise": return praiseQuote(p);
            case "dyncComment/doCommentList": return addQuote(p);
            case "dyncComment/qryCommentReplyList": return replyList(p);
            case "dyncComment/doReply": return addReply(p);
            case "cmtInvitation/qryInvitation": return invitation(p);
            case "cmtShare/shareRecord": return shareQuote(p);
            case "postArticle/articleList": return articleList(p);
            case "postArticle/articleInfo": return articleInfo(p);
            case "postArticle/comment": return articleComment(p);
            case "postArticle/praise": return articlePraise(p);
            case "postArticle/share": return articleShare(p);
            case "merchant/homeInfo": return merchantHome(p);
            case "merchant/qryNearby": return merchantNearby(p);
            case "merchant/qryMerchantInfo": return merchantInfo(p);
            case "disc/itemList": return ok("itemList", st.findItems);
            case "share/tmplList": return tmplList(p);
            default: return null;
        }
    }

    // ---- posts ----

    private Map<String, Object> dync(Store.Post post, String viewer, double distance) {
        Store.User u = st.user(post.userId);
        Store.Merchant s = st.merchants.get(post.merchantId);
        Store.Quote last = null;
        int quotes = 0;
        for (Store.Quote q : st.quotes) {
            if (q.dyncId.equals(post.id)) {
                last = q;
                quotes++;
            }
        }
        return m("id", post.id, "userDetail", st.userDetail(u, viewer),
                "merchantDetail", m("merchantId", s == null ? "" : s.id, "merchantName", s == null ? post.postPlaceName : s.name,
                        "discountTitle", s == null ? "" : s.discountTitle),
                "bsUserDyncAttachList", post.attachments, "commentInfo", last == null ? null : quote(last, viewer),
                "commentNum", quotes, "praiseNum", post.praisers.size(), "praised", post.praisers.contains(viewer),
                "followed", st.follow(viewer, u.id) != null, "content", post.content, "createTime", post.createTime,
                "distance", distance, "postPlaceName", post.postPlaceName, "postCityName", post.postCityName);
    }

    private Object release(JsonObject p) {
        Store.User u = st.user(s(p, "userId"));
        if (u == null) return fail("请先登录");
        Store.Post post = new Store.Post();
        if (p.has("attachment") && p.get("attachment").isJsonArray()) {
            for (JsonElement e : p.getAsJsonArray("attachment")) {
                JsonObject a = e.getAsJsonObject();
                if (s(a, "url").equals("")) continue;
                Store.Attach at = new Store.Attach();
                at.attachUrl = s(a, "url");
                at.attachType = i(a, "type", 1);
                at.picWidth = i(a, "picWidth", 0);
                at.picHeight = i(a, "picHeight", 0);
                post.attachments.add(at);
            }
        }
        if (post.attachments.isEmpty()) return fail("请至少添加一张照片");
        if (s(p, "content").length() > 500) return fail("内容不能超过500字");
        post.id = st.id("d");
        post.userId = u.id;
        post.content = s(p, "content").trim();
        post.postPlaceName = s(p, "postPlaceName");
        post.postCityName = s(p, "postCityName");
        post.merchantId = st.merchants.containsKey(s(p, "merchantId")) ? s(p, "merchantId") : "";
        post.lon = d(p, "lon");
        post.lat = d(p, "lat");
        post.createTime = st.now();
        st.posts.add(post);
        return ok("msg", "发布成功", "dyncId", post.id);
    }

    private Object nearList(JsonObject p) {
        final double lon = d(p, "lon");
        final double lat = d(p, "lat");
        List<Store.Post> sorted = new ArrayList<Store.Post>(st.posts);
        Collections.sort(sorted, new Comparator<Store.Post>() {
            @Override
            public int compare(Store.Post a, Store.Post b) {
                return Double.compare(Store.distance(lon, lat, a.lon, a.lat), Store.distance(lon, lat, b.lon, b.lat));
            }
        });
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.Post post : page(sorted, p, 10)) list.add(dync(post, s(p, "userId"), Math.round(Store.distance(lon, lat, post.lon, post.lat))));
        return ok("list", list);
    }

    /** The user's own posts, or those of the users they follow, newest first; with lastId the list starts at that post. */
    private Object cursorList(JsonObject p, boolean friends) {
        String me = s(p, "userId");
        List<Store.Post> all = new ArrayList<Store.Post>();
        for (int k = st.posts.size() - 1; k >= 0; k--) {
            Store.Post post = st.posts.get(k);
            if (friends ? st.follow(me, post.userId) != null : post.userId.equals(me)) all.add(post);
        }
        int limit = i(p, "limit", 10);
        int from = 0;
        if (!s(p, "lastId").equals("")) {
            from = all.size();
            for (int k = 0; k < all.size(); k++) if (all.get(k).id.equals(s(p, "lastId"))) from = k;
            limit++;
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.Post post : all.subList(from, Math.min(all.size(), from + limit))) list.add(dync(post, me, 0));
        return ok("dyncList", list);
    }

    private Object detail(JsonObject p) {
        Store.Post post = st.post(s(p, "dyncId"));
        if (post == null) return ok("msg", "该动态已被删除");
        return ok("dyncDetail", dync(post, s(p, "userId"), 0));
    }

    private Object praiseList(JsonObject p) {
        Store.Post post = st.post(s(p, "dyncId"));
        if (post == null) return fail("该动态已被删除");
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int k = post.praisers.size() - 1; k >= 0 && list.size() < i(p, "limit", 20); k--) {
            list.add(st.userDetail(st.user(post.praisers.get(k)), s(p, "userId")));
        }
        return ok("praiseList", list);
    }

    /** option 1 toggles the user's praise (the app flips its flag on each success); -1 takes it back. */
    private Object praisePost(JsonObject p) {
        Store.User u = st.user(s(p, "userId"));
        Store.Post post = st.post(s(p, "dyncId"));
        if (u == null) return fail("请先登录");
        if (post == null) return fail("该动态已被删除");
        boolean praised = post.praisers.contains(u.id);
        if (praised || i(p, "option", 1) == -1) {
            post.praisers.remove(u.id);
        } else {
            post.praisers.add(u.id);
            st.message(post.userId, u.id, u.nickName + "赞了你的动态", m("type", "praise",
                    "ifFollowed", String.valueOf(st.follow(post.userId, u.id) != null),
                    "lastPraiseUser", m("id", u.id, "imageUrl", u.imageUrl, "nickName", u.nickName, "sex", Integer.parseInt(u.sex)),
                    "dyncInfo", st.dyncInfo(post)));
        }
        return ok("praised", post.praisers.contains(u.id), "praiseNum", post.praisers.size());
    }

    private Object deletePost(JsonObject p) {
        Store.Post post = st.post(s(p, "dyncId"));
        if (post == null) return fail("该动态已被删除");
        if (!post.userId.equals(s(p, "userId"))) return fail("只能删除自己的动态");
        st.posts.remove(post);
        for (int k = st.quotes.size() - 1; k >= 0; k--) {
            Store.Quote q = st.quotes.get(k);
            if (!q.dyncId.equals(post.id)) continue;
            st.quotes.remove(k);
            for (int r = st.replies.size() - 1; r >= 0; r--) if (st.replies.get(r).commentId.equals(q.id)) st.replies.remove(r);
        }
        return ok("msg", "删除成功");
    }

    // ---- quotes ----

    private Map<String, Object> quote(Store.Quote q, String viewer) {
        Store.User to = st.user(q.toUserId);
        int replies = 0;
        for (Store.Reply r : st.replies) if (r.commentId.equals(q.id)) replies++;
        return m("commentId", q.id, "dyncId", q.dyncId, "content", q.content, "url", q.contentList.isEmpty() ? "" : q.content,
                "contentList", q.contentList, "createTime", q.createTime, "praiseNum", q.praisers.size(), "replyNum", replies,
                "shareNum", q.shareNum, "praisedFlag", q.praisers.contains(viewer),
                "fromUser", st.userDetail(st.user(q.fromUserId), viewer), "toUser", to == null ? null : st.userDetail(to, viewer));
    }

    private Object quoteList(JsonObject p) {
        if (st.post(s(p, "dyncId")) == null) return fail("该动态已被删除");
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.Quote q : st.quotes) if (q.dyncId.equals(s(p, "dyncId"))) list.add(quote(q, s(p, "userId")));
        return ok("commentList", list);
    }

    private Object praiseQuote(JsonObject p) {
        Store.Quote q = st.quote(s(p, "commentId"));
        if (q == null) return fail("该引语已被删除");
        if (st.user(s(p, "userId")) == null) return fail("请先登录");
        q.praisers.remove(s(p, "userId"));
        if (i(p, "praiseFlag", 1) == 1) q.praisers.add(s(p, "userId"));
        return ok("praiseNum", q.praisers.size());
    }

    private Object addQuote(JsonObject p) {
        Store.User u = st.user(s(p, "fromUserId"));
        Store.Post post = st.post(s(p, "dyncId"));
        if (u == null) return fail("请先登录");
        if (post == null) return fail("该动态已被删除");
        if (s(p, "content").trim().equals("")) return fail("引语不能为空");
        Store.Quote q = new Store.Quote();
        q.id = st.id("c");
        q.dyncId = post.id;
        q.fromUserId = u.id;
        q.toUserId = s(p, "toUserId");
        q.content = s(p, "content").trim();
        if (p.has("contentList") && p.get("contentList").isJsonArray()) {
            for (JsonElement e : p.getAsJsonArray("contentList")) q.contentList.add(e.getAsString());
        }
        q.createTime = st.now();
        st.quotes.add(q);
        st.message(post.userId, u.id, u.nickName + "给你的照片写了引语", m("type", "comment",
                "ifFollowed", String.valueOf(st.follow(post.userId, u.id) != null), "commentId", q.id,
                "userInfo", st.userInfo(u), "dyncInfo", st.dyncInfo(post)));
        return ok("msg", "发布成功", "commentId", q.id);
    }

    private Map<String, Object> reply(Store.Reply r) {
        Store.User to = st.user(r.toUserId);
        return m("id", r.id, "fromUserId", r.fromUserId, "fromUser", st.userInfo(st.user(r.fromUserId)),
                "toUser", to == null ? null : st.userInfo(to), "content", r.content, "createTime", r.createTime);
    }

    private Object replyList(JsonObject p) {
        if (st.quote(s(p, "commentId")) == null) return fail("该引语已被删除");
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        boolean started = s(p, "lastId").equals("");
        for (Store.Reply r : st.replies) {
            if (!r.commentId.equals(s(p, "commentId"))) continue;
            if (started && list.size() < i(p, "limit", 100)) list.add(reply(r));
            if (r.id.equals(s(p, "lastId"))) started = true;
        }
        return ok("replyList", list);
    }

    private Object addReply(JsonObject p) {
        Store.User u = st.user(s(p, "fromUserId"));
        Store.Quote q = st.quote(s(p, "commentId"));
        if (u == null) return fail("请先登录");
        if (q == null) return fail("该引语已被删除");
        if (s(p, "content").trim().equals("")) return fail("回复内容不能为空");
        Store.Reply r = new Store.Reply();
        r.id = st.id("r");
        r.commentId = q.id;
        r.fromUserId = u.id;
        r.toUserId = s(p, "toUserId");
        r.content = s(p, "content").trim();
        r.createTime = st.now();
        st.replies.add(r);
        String to = r.toUserId.equals("") ? q.fromUserId : r.toUserId;
        st.message(to, u.id, u.nickName + "回复了你", m("type", "dyncCmtReply",
                "ifFollowed", String.valueOf(st.follow(to, u.id) != null), "commentId", q.id, "replyId", r.id,
                "userInfo", st.userInfo(u), "dyncInfo", st.dyncInfo(st.post(q.dyncId))));
        return ok("msg", "回复成功", "replyId", r.id);
    }

    /** An invitation from one user to another to write a quote for a post (made only by the seed: no endpoint sends one). */
    void invite(String fromUserId, String toUserId, String dyncId) {
        Store.User u = st.user(fromUserId);
        Store.Post post = st.post(dyncId);
        st.message(toUserId, fromUserId, u.nickName + "邀请你为TA的照片写引语", m("type", "invitation",
                "ifFollowed", String.valueOf(st.follow(toUserId, fromUserId) != null), "dyncId", dyncId,
                "userInfo", st.userInfo(u), "dyncInfo", st.dyncInfo(post)));
    }

    private Object invitation(JsonObject p) {
        Store.Post post = st.post(s(p, "dyncId"));
        if (post == null) return fail("该动态已被删除");
        Store.Merchant s = st.merchants.get(post.merchantId);
        return ok("dyncInfo", m("id", post.id, "content", post.content, "postCityName", post.postCityName,
                "postPlaceName", post.postPlaceName, "createTime", post.createTime, "bsUserDyncAttachList", post.attachments,
                "fromUser", st.userDetail(st.user(post.userId), s(p, "userId")),
                "merchantInfo", m("merchantId", s == null ? "" : s.id, "merchantName", s == null ? post.postPlaceName : s.name,
                        "discountTitle", s == null ? "" : s.discountTitle)));
    }

    private Object shareQuote(JsonObject p) {
        Store.Quote q = st.quote(s(p, "commentId"));
        if (q == null) return fail("该引语已被删除");
        q.shareNum++;
        return ok();
    }

    // ---- articles ----

    private Map<String, Object> articleExt(Store.Article a) {
        return m("praiseNum", a.praisers.size(), "shareNum", a.shareNum, "commentNum", a.comments.size());
    }

    private Map<String, Object> article(Store.Article a, String viewer, double lon, double lat) {
        Store.Merchant s = st.merchants.get(a.merchantId);
        int dist = s == null || (lon == 0 && lat == 0) ? 0 : (int) Math.round(Store.distance(lon, lat, s.lon, s.lat));
        return m("articleId", a.id, "articleTitle", a.title, "updateTime", a.updateTime, "frontCoverUrl", a.frontCoverUrl,
                "fileUrl", st.base + "page/article-" + a.id + ".html", "state", 1, "articlePraised", a.praisers.contains(viewer),
                "merchantInfo", m("merchantId", s == null ? "" : s.id, "merchantNameCh", s == null ? "" : s.name, "dist", dist),
                "articleExt", articleExt(a), "createUserInfo", st.userDetail(st.user(a.creatorId), viewer));
    }

    private Object articleList(JsonObject p) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        boolean started = s(p, "lastId").equals("");
        for (int k = st.articles.size() - 1; k >= 0; k--) {
            Store.Article a = st.articles.get(k);
            if (started) list.add(article(a, s(p, "userId"), d(p, "lon"), d(p, "lat")));
            if (a.id.equals(s(p, "lastId"))) started = true;
        }
        return ok("articleList", list);
    }

    private Object articleInfo(JsonObject p) {
        Store.Article a = st.article(s(p, "articleId"));
        if (a == null) return fail("文章不存在");
        return ok("articlePraised", a.praisers.contains(s(p, "userId")), "articleExt", articleExt(a));
    }

    private Object articleComment(JsonObject p) {
        Store.Article a = st.article(s(p, "articleId"));
        Store.User u = st.user(s(p, "fromUserId"));
        if (a == null) return fail("文章不存在");
        if (u == null) return fail("请先登录");
        if (s(p, "content").trim().equals("")) return fail("评论内容不能为空");
        Store.Reply c = new Store.Reply();
        c.id = st.id("ac");
        c.commentId = a.id;
        c.fromUserId = u.id;
        c.toUserId = s(p, "toUserId");
        c.content = s(p, "content").trim();
        c.createTime = st.now();
        a.comments.add(c);
        st.message(c.toUserId, u.id, u.nickName + "回复了你的评论", m("type", "articleComment",
                "ifFollowed", String.valueOf(st.follow(c.toUserId, u.id) != null), "commentId", c.id, "userInfo", st.userInfo(u),
                "articleInfo", m("articleId", a.id, "articleTitle", a.title, "fileUrl", st.base + "page/article-" + a.id + ".html",
                        "frontCoverUrl", a.frontCoverUrl)));
        return ok("msg", "评论成功");
    }

    private Object articlePraise(JsonObject p) {
        Store.Article a = st.article(s(p, "articleId"));
        if (a == null) return fail("文章不存在");
        if (st.user(s(p, "userId")) == null) return fail("请先登录");
        if (a.praisers.contains(s(p, "userId"))) return fail("已经赞过了");
        a.praisers.add(s(p, "userId"));
        return ok("praiseNum", a.praisers.size());
    }

    private Object articleShare(JsonObject p) {
        Store.Article a = st.article(s(p, "articleId"));
        if (a == null) return fail("文章不存在");
        a.shareNum++;
        return ok("shareNum", a.shareNum);
    }

    // ---- merchants, find, templates ----

    private Object merchantHome(JsonObject p) {
        Store.Merchant s = st.merchants.get(s(p, "merchantId"));
        if (s == null) return failState("-1", "商家不存在");
        List<Map<String, Object>> imgs = new ArrayList<Map<String, Object>>();
        for (int k = st.posts.size() - 1; k >= 0; k--) {
            Store.Post post = st.posts.get(k);
            if (!s.id.equals(post.merchantId)) continue;
            for (Store.Attach a : post.attachments) imgs.add(m("attachUrl", a.attachUrl, "nickName", st.user(post.userId).nickName));
        }
        for (String url : s.images) imgs.add(m("attachUrl", url, "nickName", s.name));
        List<Map<String, Object>> articles = new ArrayList<Map<String, Object>>();
        for (Store.Article a : st.articles) {
            if (s.id.equals(a.merchantId) && articles.size() < i(p, "articlePageSize", 100)) articles.add(article(a, s(p, "userId"), 0, 0));
        }
        return ok("merchantId", s.id, "merchantName", s.name, "merchantDesc", s.desc, "landmarkAddress", s.address,
                "merchantTel", s.tel, "busiHours", s.hours, "avgCost", s.avgCost,
                "imgList", new ArrayList<Map<String, Object>>(imgs.subList(0, Math.min(imgs.size(), i(p, "imgPageSize", 5)))),
                "articleList", articles);
    }

    private Object merchantNearby(JsonObject p) {
        final double lon = d(p, "lon");
        final double lat = d(p, "lat");
        List<Store.Merchant> found = new ArrayList<Store.Merchant>();
        for (Store.Merchant s : st.merchants.values()) if (s.name.contains(s(p, "merchantName").trim())) found.add(s);
        Collections.sort(found, new Comparator<Store.Merchant>() {
            @Override
            public int compare(Store.Merchant a, Store.Merchant b) {
                return Double.compare(Store.distance(lon, lat, a.lon, a.lat), Store.distance(lon, lat, b.lon, b.lat));
            }
        });
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.Merchant s : page(found, p, 15)) {
            list.add(m("id", s.id, "merchantName", s.name, "landmarkAddress", s.address, "signed", s.signed, "discountTitle", s.discountTitle));
        }
        return ok("list", list);
    }

    private Object merchantInfo(JsonObject p) {
        Store.Merchant s = st.merchants.get(s(p, "merchantId"));
        if (s == null) return fail("商家不存在");
        return ok("merchantInfo", m("merchantId", s.id, "merchantName", s.name, "discountTitle", s.discountTitle));
    }

    private Object tmplList(JsonObject p) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> t : st.templates) if (!p.has("tmplType") || t.get("tmplType").equals(i(p, "tmplType", 1))) list.add(t);
        return ok("tmplList", page(list, p, 100));
    }
}
