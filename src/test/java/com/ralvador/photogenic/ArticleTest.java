/*
 * Runs the article screens in Robolectric against the test server: the feed's articles page, the
 * detail screen of an article with its web page and JavaScript bridge, and a merchant's home
 * screen. The statically imported helpers come from DiscoverTest, and the tests in this class
 * share one server. Tests therefore read the server's counters just before acting and compare
 * against them afterwards, so the order in which tests run does not matter. Replies come from
 * worker threads, so each check runs inside waitFor until the screen shows the expected value.
 */
package com.ralvador.photogenic;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.example.tdrjsdk.view.PullToRefreshLayout;
import com.google.gson.Gson;
import com.ralvador.photogenic.activity.ArticleDetailActivity;
import com.ralvador.photogenic.activity.MerchantInfoActivity;
import com.ralvador.photogenic.activity.PersonalInfoActivity;
import com.ralvador.photogenic.activity.RootViewActivity;
import com.ralvador.photogenic.fragment.ArticleListFragment;
import com.ralvador.photogenic.fragment.DyncFragment;
import com.ralvador.photogenic.fragment.ImagePresentFragment;
import com.ralvador.photogenic.info.ArticleInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import static com.ralvador.photogenic.DiscoverTest.assertStarted;
import static com.ralvador.photogenic.DiscoverTest.idle;
import static com.ralvador.photogenic.DiscoverTest.next;
import static com.ralvador.photogenic.DiscoverTest.placePhone;
import static com.ralvador.photogenic.DiscoverTest.server;
import static com.ralvador.photogenic.DiscoverTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The articles page of the feed, an article with its page's bridge, and a merchant's home. */
public class ArticleTest extends AppTestBase {

    /** An article as the list hands it to the detail screen. */
    private static ArticleInfo article(String id) throws Exception {
        // Asks for the first page of the list (empty lastId) for user u1 at the given point, and
        // picks the row with the wanted articleId; it returns null when the id is not on that
        // page. Converting the row with Gson gives the same ArticleInfo the list parcels to the
        // detail screen.
        JSONArray list = server("v4/postArticle/articleList", "{\"userId\":\"u1\",\"cityName\":\"南京\",\"lon\":118.79,\"lat\":32.05,\"lastId\":\"\"}")
                .getJSONArray("articleList");
        for (int i = 0; i < list.length(); i++) {
            if (id.equals(list.getJSONObject(i).getString("articleId"))) {
                return new Gson().fromJson(list.getJSONObject(i).toString(), ArticleInfo.class);
            }
        }
        return null;
    }

    private static JSONObject articleExt(String id) throws Exception {
        // Reads the article's counters from the server itself, so each assertion compares against
        // the value current at that moment.
        return server("v4/postArticle/articleInfo", "{\"userId\":\"u1\",\"articleId\":\"" + id + "\"}").getJSONObject("articleExt");
    }

    @Test
    public void articlesPageLocatesThenListsAndOpensAnArticle() throws Exception {
        logIn("u1");
        DiscoverTest.cachePlace(32.05, 118.79);
        RootViewActivity root = Robolectric.setupActivity(RootViewActivity.class);
        // Lets the work posted while the activity started run before the fragments are searched.
        idle();
        DyncFragment dync = null;
        for (Fragment f : root.getSupportFragmentManager().getFragments()) if (f instanceof DyncFragment) dync = (DyncFragment) f;
        ArticleListFragment articles = null;
        // Both the fragment manager and the child fragment manager are searched, and the last
        // match found is kept.
        for (Fragment f : dync.getFragmentManager().getFragments()) if (f instanceof ArticleListFragment) articles = (ArticleListFragment) f;
        for (Fragment f : dync.getChildFragmentManager().getFragments()) if (f instanceof ArticleListFragment) articles = (ArticleListFragment) f;

        // the page locates only once it is shown; the phone has no fix yet: the page says so and lists nothing
        Thread.sleep(300);
        idle();
        // The toast count is taken before the page changes, so the wait below needs a new toast
        // and is not satisfied by an older one.
        final int toasts = ShadowToast.shownToastCount();
        ((ViewPager) dync.getView().findViewById(R.id.dync_viewpager)).setCurrentItem(1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.shownToastCount() > toasts;
            }
        });
        assertEquals("定位失败，未获得位置", ShadowToast.getTextOfLatestToast());
        final RecyclerView list = articles.mRecycler;
        // Without a location fix the adapter holds nothing.
        assertEquals(0, list.getAdapter().getItemCount());

        // with a fix, pulling the list down loads the articles, newest first
        placePhone(32.05, 118.79);
        ((PullToRefreshLayout) articles.getView().findViewById(R.id.article_refresh_view)).autoRefresh();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0;
            }
        });
        // the row as the list binds it (the page's height comes from the feed's own layout)
        final RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        // Binding by hand gives a row view whose texts can be read no matter which rows the list
        // has laid out.
        list.getAdapter().bindViewHolder(holder, 0);
        View first = holder.itemView;
        assertEquals("夏日写真穿搭指南", text(first, R.id.article_item_main_title));
        assertEquals("老门东照相馆", text(first, R.id.article_item_merchant_title));
        // Only the unit is checked, so the figure may differ with the phone's place.
        assertTrue(text(first, R.id.article_item_distance).endsWith("km"));

        first.performClick();
        Intent detail = shadowOf(root).getNextStartedActivity();
        assertStarted(ArticleDetailActivity.class, detail);
        // The detail screen receives the article parcelled under "article", merchant included.
        ArticleInfo sent = detail.getParcelableExtra("article");
        assertEquals("a2", sent.getArticleId());
        assertEquals("老门东照相馆", sent.getMerchantInfo().getMerchantNameCh());

        // coming back from an article that changed reloads the list
        final int comments = articleExt("a2").getInt("commentNum");
        // The comment is posted to the server directly, so only the reload below can bring the new
        // count to the row.
        server("v4/postArticle/comment", "{\"articleId\":\"a2\",\"toUserId\":\"\",\"fromUserId\":\"u1\",\"content\":\"学到了\"}");
        // Handing RESULT_OK with the article back to the root activity makes the list reload; each
        // poll binds the row again, because a view that is already bound does not update itself.
        shadowOf(root).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("article", sent));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                list.getAdapter().bindViewHolder(holder, 0);
                return String.valueOf(comments + 1).equals(text(holder.itemView, R.id.article_item_commend_num));
            }
        });

        // at 老门东照相馆 its article shows no distance, also on a row that showed another article's
        placePhone(32.014, 118.790);
        ((PullToRefreshLayout) articles.getView().findViewById(R.id.article_refresh_view)).autoRefresh();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Binding another article first puts that article's distance in the view, so the
                // check shows that row 0 clears the field and does not keep the old text.
                list.getAdapter().bindViewHolder(holder, 1);
                list.getAdapter().bindViewHolder(holder, 0);
                return "".equals(text(holder.itemView, R.id.article_item_distance));
            }
        });
    }

    @Test
    public void articleCommentsRepliesPraisesAndShares() throws Exception {
        logIn("u1");
        final ArticleInfo a1 = article("a1");
        final int comments = articleExt("a1").getInt("commentNum");
        final ArticleDetailActivity screen = Robolectric.buildActivity(ArticleDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class).putExtra("article", a1)).setup().get();
        final WebView web = (WebView) screen.findViewById(R.id.article_detail_web);
        // The detail screen loads the article's file URL into its web view.
        assertEquals(a1.getFileUrl(), shadowOf(web).getLastLoadedUrl());
        assertEquals("南京十大拍照圣地", text(screen.getWindow().getDecorView(), R.id.title_tv));
        // the loaded page is shown and told who reads it: "u1&<imei>&<time>", each byte raised by 2
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The WebView here does not load pages, so the test calls the client's onPageFinished
        // itself to make the screen act on a finished page.
        shadowOf(web).getWebViewClient().onPageFinished(web, a1.getFileUrl());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.article_detail_scrollview).getVisibility());
        // Only the start of the injected script call is checked, since the rest depends on the
        // device and the time.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:getUserID('w3("));
        // The counter appears once the reply with the article's info has arrived.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return String.valueOf(comments).equals(text(screen.getWindow().getDecorView(), R.id.article_detail_commend_num));
            }
        });

        // an empty comment is refused
        screen.findViewById(R.id.article_detail_commend_btn).performClick();
        // The comment button opens the input bar; sending with the box empty gives a toast instead
        // of a request.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.article_detail_comment_bar).getVisibility());
        screen.findViewById(R.id.article_detail_comment_commit).performClick();
        waitForToast("请输入评论信息");

        ((EditText) screen.findViewById(R.id.article_detail_comment_edit)).setText("湖边真的很美");
        // The send button is marked selected once the box has text.
        assertTrue(screen.findViewById(R.id.article_detail_comment_commit).isSelected());
        screen.findViewById(R.id.article_detail_comment_commit).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return String.valueOf(comments + 1).equals(text(screen.getWindow().getDecorView(), R.id.article_detail_commend_num));
            }
        });
        // The new comment is also pushed into the page through a script call carrying its text.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:addCommentBefore("));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("湖边真的很美"));
        // The server's count confirms that the comment was stored, and not only shown.
        assertEquals(comments + 1, articleExt("a1").getInt("commentNum"));

        // the page asks to reply to 阿杰 (u2): the app looks up the nickname and opens the editor
        final String jie = server("cust/custInfo", "{\"userId\":\"u2\"}").getJSONObject("custInfo").getString("nickName");
        // The bridge is registered under the name "android". Reflection calls its methods the way
        // the page would, and setAccessible lets the call through even when the bridge's class is
        // not public.
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        Method notify = bridge.getClass().getMethod("notifyAndroid", int.class, String.class);
        notify.setAccessible(true);
        // Code 3 with a user id asks to reply to that user.
        notify.invoke(bridge, 3, "u2");
        final EditText edit = (EditText) screen.findViewById(R.id.article_detail_comment_edit);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The hint is a leading space, the reply word, the nickname and a colon.
                return (" 回复" + jie + ":").equals(String.valueOf(edit.getHint()));
            }
        });
        edit.setText("谢谢推荐");
        screen.findViewById(R.id.article_detail_comment_commit).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return String.valueOf(comments + 2).equals(text(screen.getWindow().getDecorView(), R.id.article_detail_commend_num));
            }
        });
        // The reply reaches the page with its text, the sender, the receiver and the receiver's
        // nickname as quoted arguments.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("'谢谢推荐','u1','u2','" + jie + "'"));

        // praise once; a second tap is refused
        final int praises = articleExt("a1").getInt("praiseNum");
        // The first tap on praise raises both the shown count and the server's.
        screen.findViewById(R.id.article_detail_praise_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return String.valueOf(praises + 1).equals(text(screen.getWindow().getDecorView(), R.id.article_detail_praise_num));
            }
        });
        assertEquals(praises + 1, articleExt("a1").getInt("praiseNum"));
        screen.findViewById(R.id.article_detail_praise_btn).performClick();
        // A second tap on praise is refused with a toast, and no new praise is counted.
        waitForToast("已经赞过了");

        // a share handed to the phone's share screen, which answers done, is counted
        final int shares = articleExt("a1").getInt("shareNum");
        screen.findViewById(R.id.article_detail_share_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getWindow().findViewById(R.id.share_wx).performClick();
        // The app starts the system chooser for a result; the send intent it wraps is carried in
        // EXTRA_INTENT.
        ShadowActivity.IntentForResult share = shadowOf(screen).getNextStartedActivityForResult();
        Intent sent = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(a1.getFileUrl()));
        // Only a RESULT_OK answer counts the share, which raises both the shown number and the
        // server's.
        shadowOf(screen).receiveResult(share.intent, Activity.RESULT_OK, null);
        waitForToast("分享成功");
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return String.valueOf(shares + 1).equals(text(screen.getWindow().getDecorView(), R.id.article_detail_share_num));
            }
        });
        assertEquals(shares + 1, articleExt("a1").getInt("shareNum"));

        // the page's own messages are shown as toasts; it opens the merchant and an author
        Method toast = bridge.getClass().getMethod("makeToast", String.class);
        toast.setAccessible(true);
        toast.invoke(bridge, "已复制链接");
        waitForToast("已复制链接");
        // Code 1 opens a merchant's home screen with its id and name; code 2 opens a user's page
        // by id.
        notify.invoke(bridge, 1, "s3");
        Intent merchant = next(screen);
        assertStarted(MerchantInfoActivity.class, merchant);
        assertEquals("s3", merchant.getStringExtra("infoID"));
        assertEquals("玄武湖游船码头", merchant.getStringExtra("infoName"));
        notify.invoke(bridge, 2, "u4");
        Intent user = next(screen);
        assertStarted(PersonalInfoActivity.class, user);
        assertEquals("u4", user.getStringExtra("infoID"));

        screen.findViewById(R.id.back_btn).performClick();
        // Going back returns RESULT_OK with the updated article, which is what makes the feed
        // reload in the first test; the two comments posted here raise the count by 2.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        ArticleInfo back = shadowOf(screen).getResultIntent().getParcelableExtra("article");
        assertEquals(comments + 2, back.getArticleExt().getCommentNum());
    }

    @Test
    public void merchantHomeShowsItsPlaceImagesAndArticles() throws Exception {
        logIn("u1");
        // a merchant the server does not know
        Robolectric.buildActivity(MerchantInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), MerchantInfoActivity.class)
                .putExtra("infoID", "s404").putExtra("infoName", "")).setup();
        // An unknown merchant id gives a toast and shows no page.
        waitForToast("商家不存在");

        final MerchantInfoActivity screen = Robolectric.buildActivity(MerchantInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MerchantInfoActivity.class)
                        .putExtra("infoID", "s2").putExtra("infoName", "老门东照相馆")).setup().get();
        final View page = screen.getWindow().getDecorView();
        assertEquals("老门东照相馆", text(page, R.id.merchant_title));
        // The page scrolls into view once the home info reply has arrived.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.merchant_sv).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("老门东照相馆", text(page, R.id.merchan_name_tv));
        assertEquals("南京市秦淮区老门东箍桶巷20号", text(page, R.id.merchant_address_tv));
        assertEquals("025-86600002", text(page, R.id.merchant_phone_tv));
        assertEquals("营业时间　09:00-21:00", text(page, R.id.merchant_busihours_tv));
        assertEquals("人均　￥150", text(page, R.id.merchant_avgcost_tv));
        // the lead image is the first of the merchant's images, the rest go to the grid
        JSONArray images = server("v4/merchant/homeInfo", "{\"userId\":\"u1\",\"merchantId\":\"s2\",\"imgLastId\":\"\",\"imgPageSize\":5,"
                + "\"articleLastId\":\"\",\"articlePageSize\":100}").getJSONArray("imgList");
        // The lead image is credited to its uploader's nickname, taken from the first entry the
        // server returns.
        assertEquals("by　" + images.getJSONObject(0).getString("nickName"), text(page, R.id.big_img_nickname));
        GridView grid = (GridView) screen.findViewById(R.id.image_gv);
        // The grid holds every image except the lead one.
        assertEquals(images.length() - 1, grid.getAdapter().getCount());

        screen.findViewById(R.id.big_image).performClick();
        idle();
        ImagePresentFragment gallery = (ImagePresentFragment) screen.getSupportFragmentManager().findFragmentById(R.id.container);
        // Tapping the lead image opens a full-screen gallery holding every image, the lead one
        // included.
        assertEquals(images.length(), gallery.getViewPagerAdapter().getCount());
        // once shown, a tap on the full-screen image closes it
        final ImagePresentFragment shown = gallery;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown.flag_image_ready;
            }
        });
        // Waiting a second lets the timed work after showing finish, after which the gallery is
        // fully opaque.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ViewPager pages = (ViewPager) gallery.getView();
        assertEquals(1f, pages.getAlpha(), 0f);
        pages.getChildAt(0).findViewById(R.id.touch_image_view).performClick();
        // A second wait lets the closing finish, after which the fragment is removed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(gallery.isAdded());

        ListView articles = (ListView) screen.findViewById(R.id.merchant_article_lv);
        // This merchant has exactly one article, and tapping its row opens that article's detail
        // screen.
        assertEquals(1, articles.getAdapter().getCount());
        View item = articles.getAdapter().getView(0, null, articles);
        assertEquals("夏日写真穿搭指南", text(item, R.id.article_title));
        articles.performItemClick(item, 0, 0);
        Intent detail = next(screen);
        assertStarted(ArticleDetailActivity.class, detail);
        assertEquals("a2", ((ArticleInfo) detail.getParcelableExtra("article")).getArticleId());
    }

    @Test
    public void articleOpenedAgainWithAnotherArticleShowsItsPage() throws Exception {
        logIn("u1");
        ArticleInfo a2 = article("a2");
        ActivityController<ArticleDetailActivity> controller = Robolectric.buildActivity(ArticleDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class).putExtra("article", article("a1"))).setup();
        WebView web = (WebView) controller.get().findViewById(R.id.article_detail_web);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // brought to the front for a2, as a merchant's home does
        controller.newIntent(new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class).putExtra("article", a2));
        assertEquals(a2.getFileUrl(), shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, a2.getFileUrl());
        assertTrue(web.isShown());
    }

    @Test
    public void merchantReopenedForAnotherMerchantHidesTheArticlesItLacks() throws Exception {
        logIn("u1");
        ActivityController<MerchantInfoActivity> controller = Robolectric.buildActivity(MerchantInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MerchantInfoActivity.class).putExtra("infoID", "s2")).setup();
        final View page = controller.get().getWindow().getDecorView();
        final View articles = page.findViewById(R.id.article_linear);
        // Waiting until the first merchant's article section is visible makes the later GONE a
        // real change and not the screen's starting state.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return articles.getVisibility() == View.VISIBLE;
            }
        });
        // 光影咖啡 has no articles
        controller.newIntent(new Intent(RuntimeEnvironment.getApplication(), MerchantInfoActivity.class).putExtra("infoID", "s1"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "光影咖啡".equals(text(page, R.id.merchan_name_tv));
            }
        });
        // The section is hidden for a merchant without articles, not left showing the previous
        // merchant's.
        assertEquals(View.GONE, articles.getVisibility());
    }
}
