/*
 * Exercises the discover tab and the screens it opens under Robolectric: friends and follower
 * lists, push-opened follow news, recommendations, gallery paging, poster templates and the photo
 * picker. Most tests log a user in through the base class, seed or read state on a local HTTP
 * server through server(), drive the real activities, and then check the next started intent, a
 * toast, a text view or a drawable level. placePhone gives the app a location before
 * RootViewActivity starts, idle drains the main looper so list rows exist, and follows reads the
 * server's following list to prove a follow or unfollow really reached it. Results that arrive
 * over the network are polled with waitFor rather than asserted at once.
 */
package com.ralvador.photogenic;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.webkit.WebView;
import android.widget.GridView;
import com.ralvador.photogenic.activity.GalleryActivity;
import com.ralvador.photogenic.activity.H5MakeActivity;
import com.ralvador.photogenic.activity.PhotoViewActivity;
import com.ralvador.photogenic.activity.TmplChooseActvity;
import com.ralvador.photogenic.info.ImageInfo;
import com.ralvador.photogenic.info.PhotoInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.example.tdrjsdk.view.PullToRefreshLayout;
import com.google.gson.Gson;
import com.ralvador.photogenic.activity.ArticleDetailActivity;
import com.ralvador.photogenic.activity.FindFreeActivity;
import com.ralvador.photogenic.activity.FriendsActivity;
import com.ralvador.photogenic.activity.FriendsFollowedActivity;
import com.ralvador.photogenic.activity.FriendsNewsActivity;
import com.ralvador.photogenic.activity.FriendsRecommendActivity;
import com.ralvador.photogenic.activity.MyApplication;
import com.ralvador.photogenic.activity.PersonalInfoActivity;
import com.ralvador.photogenic.activity.RootViewActivity;
import com.ralvador.photogenic.db.MessageDb;
import com.ralvador.photogenic.fragment.FindFragment;
import com.ralvador.photogenic.info.UserDetail;
import com.ralvador.photogenic.location.MapLocation;
import com.ralvador.photogenic.receiver.MyReceiver;
import com.yo.libs.app.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The find tab and the friends screens it leads to. */
public class DiscoverTest extends AppTestBase {

    /** Calls the server stand-in the way the app does (GET with the JSON as "param"). */
    static JSONObject server(String path, String json) throws Exception {
        // The JSON body goes URL-encoded in the single query parameter "param"; UTF-8 encoding
        // keeps quotes, braces and non-ASCII text intact on the way to the server.
        URL url = new URL("http://127.0.0.1:18765/" + path + "?param=" + URLEncoder.encode(json, "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        // getInputStream throws on status 400 and above, so error responses are read from the
        // error stream and their body is still parsed here instead of failing the call.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        // The "\A" delimiter makes one next() return the whole stream; an empty body has no token,
        // so hasNext is false and "{}" is parsed, giving an empty object.
        Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return new JSONObject(s.hasNext() ? s.next() : "{}");
    }

    /**
     * Scans the server's following list for from and returns true at the first entry whose
     * followedUserId equals to; an empty list gives false, and a response without "followingList"
     * throws.
     */
    static boolean follows(String from, String to) throws Exception {
        JSONArray list = server("v3/follow/followingList", "{\"followingUserId\":\"" + from + "\"}").getJSONArray("followingList");
        for (int i = 0; i < list.length(); i++) if (to.equals(list.getJSONObject(i).getString("followedUserId"))) return true;
        return false;
    }

    /** A last known fix for the AMap stand-in, and the place SplashScreen cached before. */
    static void placePhone(double lat, double lon) {
        // Robolectric's LocationManager shadow needs the GPS provider enabled and a last known fix
        // set, or a lookup through it finds nothing.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // The same point is also written to preferences, so code reading the cached place and code
        // asking for a fix both see one location.
        cachePlace(lat, lon);
    }

    /**
     * Stores a MapLocation with the given coordinates and fixed city text under the "mapLocation"
     * preference key, where the app can read a previously cached place without any lookup.
     */
    static void cachePlace(double lat, double lon) {
        MapLocation cached = new MapLocation();
        cached.setLat(lat);
        cached.setLon(lon);
        cached.setCity("南京市");
        MyApplication.PreferencesUtil.setObject("mapLocation", cached);
    }

    /**
     * Runs every task already queued on the main looper, so posted layouts, adapter updates and UI
     * callbacks have happened before the caller inspects views.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so the holder for pos is bound; a position that is not laid out has no holder,
     * and then itemView access throws a NullPointerException.
     */
    static View row(RecyclerView list, int pos) {
        idle();
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Each call removes and returns one intent from the shadow's queue of started activities,
     * oldest first, and returns null once none are left.
     */
    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Compares only the class name of the intent's component, so an intent without a component
     * throws here instead of comparing.
     */
    static void assertStarted(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    /**
     * Clicking the explore button adds the fragment; the manager's fragment list is then scanned
     * and the last FindFragment found is kept, so find stays null and the next line throws if none
     * was added. The wait until more than one item is listed means server items arrived besides
     * the friends row.
     */
    private FindFragment openFindTab(RootViewActivity root) throws Exception {
        root.findViewById(R.id.root_menu_explore_btn).performClick();
        idle();
        FindFragment find = null;
        for (Fragment f : root.getSupportFragmentManager().getFragments()) if (f instanceof FindFragment) find = (FindFragment) f;
        final RecyclerView list = (RecyclerView) find.mRefreshView.getPullableView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() > 1;
            }
        });
        return find;
    }

    @Test
    public void findTabOpensItemsAndFriendsScreens() throws Exception {
        logIn("u1");
        placePhone(32.05, 118.79);
        RootViewActivity root = Robolectric.setupActivity(RootViewActivity.class);
        FindFragment find = openFindTab(root);
        RecyclerView list = (RecyclerView) find.mRefreshView.getPullableView();
        // two items from the server, then the friends row
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("免费拍写真，报名开启", text(row(list, 0), R.id.find_free_tv));

        // Clicking the first item starts FindFreeActivity with a discUrl that ends in the page
        // path plus the logged-in user's id.
        row(list, 0).findViewById(R.id.find_free_rl).performClick();
        Intent free = next(root);
        assertStarted(FindFreeActivity.class, free);
        assertTrue(free.getStringExtra("discUrl").endsWith("/page/find1.html?userId=u1"));
        // Building the started screen from that very intent checks it both shows the item's title
        // and loads exactly discUrl in its WebView.
        FindFreeActivity page = Robolectric.buildActivity(FindFreeActivity.class, free).setup().get();
        assertEquals("免费拍写真，报名开启", text(page.getWindow().getDecorView(), R.id.title_tv));
        assertEquals(free.getStringExtra("discUrl"), shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        // The friends row sits after the two server items; next() pops one intent per click, so
        // each entry's started screen is checked on its own.
        View friends = row(list, 2);
        friends.findViewById(R.id.find_my_friends_rl).performClick();
        assertStarted(FriendsActivity.class, next(root));
        friends.findViewById(R.id.find_new_friends_rl).performClick();
        assertStarted(FriendsFollowedActivity.class, next(root));
    }

    @Test
    public void scanningAUsersCodeFollowsThem() throws Exception {
        logIn("u3");
        placePhone(32.05, 118.79);
        // Granting the camera permission up front lets the scan entry start CaptureActivity
        // directly instead of asking for permission first.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        RootViewActivity root = Robolectric.setupActivity(RootViewActivity.class);
        FindFragment find = openFindTab(root);
        RecyclerView list = (RecyclerView) find.mRefreshView.getPullableView();
        View scan = row(list, 2).findViewById(R.id.find_scan_friends_rl);

        // a code that is no user of the app
        scan.performClick();
        Intent capture = next(root);
        assertStarted(CaptureActivity.class, capture);
        // receiveResult delivers the scanner's text to the root activity's result handling as if
        // CaptureActivity had returned RESULT_OK.
        shadowOf(root).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra(CaptureActivity.EXTRA_RESULT, "nobody"));
        waitForToast("用户不存在");
        // An unknown code only shows the toast and starts nothing, so the queue of started intents
        // is empty.
        assertNull(next(root));

        // The same entry is clicked again, now with the id of an existing user.
        scan.performClick();
        capture = next(root);
        shadowOf(root).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra(CaptureActivity.EXTRA_RESULT, "u4"));
        // the server's word is shown ("关注成功", or "已关注" for one followed before)
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast().startsWith("已关注") || "关注成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Once the toast appears, the profile of the scanned user opens with followType "4";
        // follows then proves the follow reached the server.
        Intent profile = next(root);
        assertStarted(PersonalInfoActivity.class, profile);
        assertEquals("u4", profile.getStringExtra("infoID"));
        assertEquals("4", profile.getStringExtra("followType"));
        assertTrue(follows("u3", "u4"));
    }

    @Test
    public void friendsAreListedByLetterAndSearchable() throws Exception {
        logIn("u1");
        final FriendsActivity screen = Robolectric.setupActivity(FriendsActivity.class);
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.friends_general_recycler_view);
        // At least two rows must arrive before the rows are searched by remark.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() >= 2;
            }
        });
        // u1 follows 阿杰 (u2) under a remark (杰哥 at first) and 小雨: each opens a letter group
        JSONArray following = server("v3/follow/followingList", "{\"followingUserId\":\"u1\"}").getJSONArray("followingList");
        // The remark and its letter are read from the server each run, so the expected texts
        // follow whatever the server currently holds for u2. If u2 is missing, remark stays null
        // and the next loop throws.
        String remark = null, alpha = null;
        for (int i = 0; i < following.length(); i++) {
            if ("u2".equals(following.getJSONObject(i).getString("followedUserId"))) {
                remark = following.getJSONObject(i).getString("remarkName");
                alpha = following.getJSONObject(i).getString("remarkNameAlpha");
            }
        }
        // jie stays -1 when no row shows the remark, and row(list, -1) then fails the test.
        int jie = -1;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (remark.equals(text(row(list, i), R.id.friends_item_remark_name))) jie = i;
        }
        // The friend's own row carries the letter header that the server gives for the remark.
        assertEquals(alpha, text(row(list, jie), R.id.friends_item_alpha));

        SearchView search = (SearchView) screen.findViewById(R.id.friends_general_search_view);
        // The search view is expanded before the query is set; submit is false, so only the
        // text-change filtering runs.
        search.setIconified(false);
        search.setQuery("查无此人", false);
        // The result counts only once a single row is bound and holds the description view, which
        // tells the no-result row apart from a friend row.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null
                        && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.friends_item_desc) != null;
            }
        });
        assertEquals("没有查到结果～", text(row(list, 0), R.id.friends_item_desc));

        // Searching for the remark itself leaves exactly that friend's row.
        search.setQuery(remark, false);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null
                        && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.friends_item_remark_name) != null;
            }
        });
        assertEquals(remark, text(row(list, 0), R.id.friends_item_remark_name));
        row(list, 0).performClick();
        Intent profile = next(screen);
        assertStarted(PersonalInfoActivity.class, profile);
        assertEquals("u2", profile.getStringExtra("infoID"));
        // Profiles opened from this list carry followType "-1", unlike the "4" used after a scan.
        assertEquals("-1", profile.getStringExtra("followType"));
    }

    @Test
    public void myFollowersOpenTheirProfiles() throws Exception {
        logIn("u1");
        FriendsFollowedActivity screen = Robolectric.setupActivity(FriendsFollowedActivity.class);
        // The title is checked before the list loads, since the screen sets it on creation.
        assertEquals("新的好友", text(screen.getWindow().getDecorView(), R.id.title_tv));
        final RecyclerView list = (RecyclerView) screen.mRecycler;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0;
            }
        });
        // The follower's nickname comes from the profile endpoint, so the row is found by what the
        // server returns rather than fixed text.
        String name = server("cust/custInfo", "{\"userId\":\"u2\"}").getJSONObject("custInfo").getString("nickName");
        int jie = -1;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (name.equals(text(row(list, i), R.id.friends_nickname))) jie = i;
        }
        // If no row matched, jie is -1 and the click fails before any intent is checked.
        row(list, jie).performClick();
        Intent profile = next(screen);
        assertStarted(PersonalInfoActivity.class, profile);
        assertEquals("u2", profile.getStringExtra("infoID"));
    }

    @Test
    public void newFollowerFromPushCanBeUnfollowedAndFollowedBack() throws Exception {
        logIn("u4");
        // 阿杰 follows 老王, who already follows 阿杰: the push says so
        server("v3/follow/doUnfollowOption", "{\"followingUserId\":\"u2\",\"followedUserId\":\"u4\",\"followedUserNickName\":\"老王\"}");
        server("v6/follow/doFollowingOption", "{\"followingUserId\":\"u2\",\"followedUserId\":\"u4\",\"followedUserNickName\":\"老王\",\"followType\":1}");
        // Among u4's unread messages the follow from u2 is picked, the last match winning; its
        // messageText is copied with the message id added as msgId, matching the shape the
        // receiver reads from a push.
        JSONArray unread = server("v3/userMessage/unReadableList", "{\"userId\":\"u4\"}").getJSONArray("list");
        JSONObject push = null;
        for (int i = 0; i < unread.length(); i++) {
            JSONObject text = unread.getJSONObject(i).getJSONObject("messageText");
            if ("follow".equals(text.getString("type")) && "u2".equals(text.getJSONObject("userInfo").getString("userId"))) {
                push = new JSONObject(text.toString()).put("msgId", unread.getJSONObject(i).getString("id"));
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        // The receiver handles a notification-opened intent whose extras carry that JSON, and
        // starts its screen from the application context, which is why the application's shadow is
        // asked for it.
        new MyReceiver().onReceive(app, new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, push.toString()));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertStarted(FriendsNewsActivity.class, opened);
        FriendsNewsActivity screen = Robolectric.buildActivity(FriendsNewsActivity.class, opened).setup().get();

        ListView list = (ListView) screen.findViewById(R.id.listview);
        // The adapter builds the first row directly, without a layout pass, so its views can be
        // read at once.
        View item = list.getAdapter().getView(0, null, list);
        assertEquals(push.getJSONObject("userInfo").getString("nickName"), text(item, R.id.friends_nickname));
        assertEquals("附近的人", text(item, R.id.friends_distance));
        final ImageView follow = (ImageView) item.findViewById(R.id.follow_btn);
        // On this button level 2 stands for followed and level 1 for not followed, as the toggles
        // below and the server checks after them show.
        assertEquals(2, follow.getDrawable().getLevel());
        final String msgId = push.getString("msgId");
        // Opening the screen marks the push's message read; the wait ends once its id no longer
        // appears in u4's unread list.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !server("v3/userMessage/unReadableList", "{\"userId\":\"u4\"}").toString().contains("\"" + msgId + "\"");
            }
        });

        // Each click toggles the follow, and the server is checked after each toggle so both
        // directions are proved.
        follow.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return follow.getDrawable().getLevel() == 1;
            }
        });
        assertFalse(follows("u4", "u2"));
        follow.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return follow.getDrawable().getLevel() == 2;
            }
        });
        assertTrue(follows("u4", "u2"));

        // the same row in the stored list (not from a push): unfollowed, then followed again
        ListView stored = (ListView) Robolectric.setupActivity(FriendsNewsActivity.class).findViewById(R.id.listview);
        final ImageView again = (ImageView) stored.getAdapter().getView(0, null, stored).findViewById(R.id.follow_btn);
        again.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return again.getDrawable().getLevel() == 1;
            }
        });
        again.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return again.getDrawable().getLevel() == 2;
            }
        });
        assertTrue(follows("u4", "u2"));
        // The phone's stored record for u4's first follow friend also ends up marked followed.
        assertEquals("true", new MessageDb(screen).getFollowFriends("u4").get(0).getIfFollowed());
    }

    @Test
    public void recommendedUsersCanBeFollowed() throws Exception {
        logIn("u1");
        // 老王 as the server describes him to 小镜子 (the author of his post)
        JSONObject detail = server("v5/dync/detailInfo", "{\"userId\":\"u1\",\"dyncId\":\"d4\"}").getJSONObject("dyncDetail");
        UserDetail laowang = new Gson().fromJson(detail.getJSONObject("userDetail").toString(), UserDetail.class);
        ArrayList<UserDetail> users = new ArrayList<UserDetail>();
        users.add(laowang);
        FriendsRecommendActivity screen = Robolectric.buildActivity(FriendsRecommendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FriendsRecommendActivity.class).putParcelableArrayListExtra("list", users)).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.listview);
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("老王", text(item, R.id.friends_nickname));
        ImageView follow = (ImageView) item.findViewById(R.id.follow_btn);
        // Level 1 means the recommended user is not followed yet.
        assertEquals(1, follow.getDrawable().getLevel());

        follow.performClick();
        // The row is rebuilt through getView on each poll, since the adapter shows the new state
        // on a freshly bound view and the old ImageView may keep its level.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View again = list.getAdapter().getView(0, null, list);
                return ((ImageView) again.findViewById(R.id.follow_btn)).getDrawable().getLevel() == 2;
            }
        });
        assertTrue(follows("u1", "u4"));
        // The button is looked up again from a new row, since the earlier view belongs to the
        // state before the follow.
        follow = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.follow_btn);
        follow.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View again = list.getAdapter().getView(0, null, list);
                return ((ImageView) again.findViewById(R.id.follow_btn)).getDrawable().getLevel() == 1;
            }
        });
        assertFalse(follows("u1", "u4"));
    }

    @Test
    public void galleryPagesInMorePortraitsThenSharesOne() throws Exception {
        logIn("u1");
        // 林晓's first page of portraits, as her detail page hands them over
        JSONArray urls = server("photographer/portraitImage", "{\"photographerId\":\"p1\",\"pageNo\":0,\"pageSize\":9}").getJSONArray("portraitImgList");
        ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
        for (int i = 0; i < urls.length(); i++) images.add(new ImageInfo(urls.getString(i)));
        final GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("list", images).putExtra("currentItem", 0).putExtra("photographerId", "p1")
                .putExtra("className", "MasterImageLoadListener")).setup().get();
        final View page = gallery.getWindow().getDecorView();
        // The page label reads current position over the number of loaded pictures.
        assertEquals("1/9", text(page, R.id.photo_view_page_info));

        ViewPager pager = (ViewPager) gallery.findViewById(R.id.photo_view_pager);
        // Jumping to the last picture of the first batch makes the gallery load the next page,
        // which brings three more pictures, so the label becomes 9 of 12.
        pager.setCurrentItem(8, false);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "9/12".equals(text(page, R.id.photo_view_page_info));
            }
        });
        // past her last portrait there is nothing more to load
        pager.setCurrentItem(11, false);
        // At index 11, the last of the twelve, the server has no more portraits: the toast appears
        // and the pager count stays 12.
        waitForToast("已经是最后一张啦");
        assertEquals(12, pager.getAdapter().getCount());

        gallery.findViewById(R.id.photo_view_share_btn).performClick();
        Intent tmpl = next(gallery);
        assertStarted(TmplChooseActvity.class, tmpl);
        // The shared picture is the current one, the twelfth, whose URL is the first URL with its
        // "_1.png" ending changed to "_12.png"; startsWith allows anything appended after it.
        assertTrue(tmpl.getStringExtra("userPic").startsWith(images.get(0).getImgUrl().replace("_1.png", "_12.png")));
    }

    @Test
    public void posterTemplateIsChosenFilledAndShared() throws Exception {
        logIn("u1");
        String pic = "http://127.0.0.1:18765/img/portrait_p1_1.png";
        TmplChooseActvity choose = Robolectric.buildActivity(TmplChooseActvity.class,
                new Intent(RuntimeEnvironment.getApplication(), TmplChooseActvity.class).putExtra("userPic", pic)).setup().get();
        final GridView grid = (GridView) choose.findViewById(R.id.tmpl_grid_view);
        // The template grid must show exactly two templates from the server.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 2;
            }
        });
        // Picking the first template starts H5MakeActivity with that template's page URL and the
        // untouched picture URL.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent make = next(choose);
        assertStarted(H5MakeActivity.class, make);
        assertTrue(make.getStringExtra("tmplUrl").endsWith("/page/tmpl1.html"));
        assertEquals(pic, make.getStringExtra("userPic"));

        // the page is shown with the picture, captured, uploaded, then handed to the phone's share screen
        H5MakeActivity maker = Robolectric.buildActivity(H5MakeActivity.class, make).setup().get();
        idle();
        WebView web = (WebView) maker.findViewById(R.id.fragment_webview);
        assertEquals(make.getStringExtra("tmplUrl"), shadowOf(web).getLastLoadedUrl());
        // Confirming captures the page and uploads it; the shared text then points at an upload
        // path under the user's id.
        maker.findViewById(R.id.sure_btn).performClick();
        assertTrue(shared(maker).getStringExtra(Intent.EXTRA_TEXT).contains("shareImage/u1/"));

        // without a template the picture itself is shared
        H5MakeActivity plain = Robolectric.buildActivity(H5MakeActivity.class, new Intent(RuntimeEnvironment.getApplication(), H5MakeActivity.class)
                .putExtra("tmplUrl", "-1").putExtra("userPic", pic)).setup().get();
        idle();
        plain.findViewById(R.id.sure_btn).performClick();
        assertTrue(shared(plain).getStringExtra(Intent.EXTRA_TEXT).contains(pic));
    }

    /** The share handed to the phone's share screen (screens started before it are passed over). */
    private static Intent shared(final Activity activity) throws Exception {
        // A one-element array lets the anonymous Callable hand its find back, since it may only
        // capture final locals.
        final Intent[] chooser = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
                if (started != null && Intent.ACTION_CHOOSER.equals(started.intent.getAction())) chooser[0] = started.intent;
                return chooser[0] != null;
            }
        });
        return chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void photoViewChecksUpToTheLimitAndReturnsTheList() throws Exception {
        logIn("u1");
        ArrayList<PhotoInfo> photos = new ArrayList<PhotoInfo>();
        for (int i = 1; i <= 3; i++) {
            PhotoInfo photo = new PhotoInfo();
            photo.setId("o1_raw" + i);
            photo.setRealpath("http://127.0.0.1:18765/img/o1_raw" + i + ".png");
            photos.add(photo);
        }
        PhotoViewActivity view = Robolectric.buildActivity(PhotoViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), PhotoViewActivity.class)
                .putExtra("list", photos).putExtra("currentItem", 0).putExtra("selectImageNum", 1)).setup().get();
        View page = view.getWindow().getDecorView();
        ImageView check = (ImageView) view.findViewById(R.id.photo_view_check_image_view);
        assertEquals("1/3", text(page, R.id.photo_view_page_info));
        // Level 1 shows the current photo unchecked and level 2 checked.
        assertEquals(1, check.getDrawable().getLevel());

        view.findViewById(R.id.photo_view_satisfied_btn).performClick();
        assertEquals(2, check.getDrawable().getLevel());
        ((ViewPager) view.findViewById(R.id.photo_view_pager)).setCurrentItem(1);
        assertEquals("2/3", text(page, R.id.photo_view_page_info));
        assertEquals(1, check.getDrawable().getLevel());
        // one photo is the limit
        view.findViewById(R.id.photo_view_satisfied_btn).performClick();
        assertEquals("最多选择1张！", ShadowToast.getTextOfLatestToast());
        // With the limit reached the second photo stays unchecked.
        assertEquals(1, check.getDrawable().getLevel());

        view.findViewById(R.id.back_btn).performClick();
        // Going back finishes with result code 201 and returns the list with each photo's checked
        // flag, so only the first is checked.
        assertEquals(201, shadowOf(view).getResultCode());
        ArrayList<PhotoInfo> back = (ArrayList<PhotoInfo>) shadowOf(view).getResultIntent().getSerializableExtra("list");
        assertTrue(back.get(0).isChecked());
        assertFalse(back.get(1).isChecked());
    }

    @Test
    public void galleryOpensWithoutAList() throws Exception {
        logIn("u1");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("photographerId", "p1").putExtra("className", "MasterImageLoadListener")).setup().get();
        // Without a list the label reads 1 over 0 and the pager has no pages.
        assertEquals("1/0", text(gallery.getWindow().getDecorView(), R.id.photo_view_page_info));
        assertEquals(0, ((ViewPager) gallery.findViewById(R.id.photo_view_pager)).getAdapter().getCount());
        // with no picture there is nothing to share
        gallery.findViewById(R.id.photo_view_share_btn).performClick();
        // Share with no picture starts nothing.
        assertNull(next(gallery));
    }

    @Test
    public void loadingMoreFollowersStopsWhenNoneAreLeft() throws Exception {
        // A new user is made for this test, and each of the ten followers below is another new
        // user following them.
        String me = FeedTest.newUser();
        // exactly one full page of followers, so the second page comes back empty
        for (int i = 0; i < 10; i++) {
            server("v6/follow/doFollowingOption", "{\"followingUserId\":\"" + FeedTest.newUser() + "\",\"followedUserId\":\"" + me + "\",\"followType\":1}");
        }
        logIn(me);
        FriendsFollowedActivity screen = Robolectric.setupActivity(FriendsFollowedActivity.class);
        final RecyclerView list = screen.mRecycler;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 10;
            }
        });
        // Scrolling to the last row puts the list at its end, where pulling up starts a load of
        // more items.
        list.scrollToPosition(9);
        idle();
        // A synthetic drag: down at y 400, fifteen moves from 380 up to 100 in steps of 20, each
        // at time t plus 400 minus y (t+20 for 380, t+300 for 100), then up at 100 at t+300,
        // pulling up 300 pixels.
        long t = SystemClock.uptimeMillis();
        final PullToRefreshLayout pull = screen.mRefreshView;
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int y = 380; y >= 100; y -= 20) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 100, 0));
        // Right after release the layout is loading the next page.
        assertEquals(PullToRefreshLayout.LOADING, pull.getState());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pull.getState() != PullToRefreshLayout.LOADING;
            }
        });
        // The second page is empty, so loading ends with the same ten rows.
        assertEquals(10, list.getAdapter().getItemCount());
    }

    @Test
    public void articleCommentPushWithoutItsArticleStillOpensTheArticleScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The push holds only a type and a message id, with no article fields, and the receiver
        // must still start the article screen.
        new MyReceiver().onReceive(app, new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"articleComment\",\"msgId\":\"m1\"}"));
        assertStarted(ArticleDetailActivity.class, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aRecommendedUserWithoutASourceShowsNoneOnAReusedRow() throws Exception {
        logIn("u1");
        JSONObject laowang = server("v5/dync/detailInfo", "{\"userId\":\"u1\",\"dyncId\":\"d4\"}").getJSONObject("dyncDetail").getJSONObject("userDetail");
        ArrayList<UserDetail> users = new ArrayList<UserDetail>();
        users.add(new Gson().fromJson(laowang.toString(), UserDetail.class));
        // The second copy differs only by relaType 0; put changes the JSON after the first copy
        // was already parsed, so the first keeps its original value.
        users.add(new Gson().fromJson(laowang.put("relaType", 0).toString(), UserDetail.class));
        FriendsRecommendActivity screen = Robolectric.buildActivity(FriendsRecommendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FriendsRecommendActivity.class).putParcelableArrayListExtra("list", users)).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listview);
        // The first row is built fresh and shows its source text.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("附近的人", text(row, R.id.friends_distance));
        // The second user is bound into the first row's view as a reused view, so its empty source
        // text proves the old text is cleared rather than left over.
        assertEquals("", text(list.getAdapter().getView(1, row, list), R.id.friends_distance));
    }
}
