/*
 * Robolectric tests that drive the nearby feed list inside the root activity, and the my-posts
 * screen, against the local HTTP server on port 18765, checking the rows against that server's
 * JSON replies. A shadow geocoder answers every lookup with one fixed address. setFix puts a GPS
 * last-known location into the shadow location manager, and whether a fix exists before the
 * activity starts decides if the list loads or shows its retry button. Helpers create users and
 * posts through api, find a row's adapter position by post id, and force a 480x800 layout so that
 * a row's view holder exists before its views are read or clicked. waitInTime advances the main
 * looper's clock while it polls, which the paging, refresh and animation checks depend on.
 */
package com.ralvador.photogenic;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.tdrjsdk.view.PullToRefreshLayout;
import com.ralvador.photogenic.activity.DyncDetailActivity;
import com.ralvador.photogenic.activity.MyDyncListActivity;
import com.ralvador.photogenic.activity.RootViewActivity;
import com.ralvador.photogenic.adapter.DyncRecyclerAdapter;
import com.ralvador.photogenic.fragment.DyncListFragment;
import com.ralvador.photogenic.fragment.ImagePresentFragment;
import com.ralvador.photogenic.info.UserDyncInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The nearby feed (page 1 of the tab host) and my posts, located through the phone's last known
 * fix and its geocoder.
 */
@Config(shadows = FeedTest.NanjingGeocoder.class)
public class FeedTest extends AppTestBase {

    /** The phone's geocoder: every fix lies in 南京市. */
    @Implements(Geocoder.class)
    public static class NanjingGeocoder {
        /**
         * Reports a geocoder as available on the device under test.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Ignores the coordinates and max, so every lookup yields a one-element list with the same
         * locality and first address line; only whether a fix exists, not where it lies, changes
         * what geocoding returns.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address place = new Address(Locale.CHINA);
            place.setLocality("南京市");
            place.setAddressLine(0, "江苏省南京市玄武区");
            return Collections.singletonList(place);
        }
    }

    /**
     * Runs before each test, so location reads are never refused for lack of the fine-location
     * permission.
     */
    @Before
    public void grantLocation() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Makes a GPS fix at lat/lon, stamped with the current time, the last known location of an
     * enabled GPS provider. Tests that expect the first load to succeed must call it before the
     * activity is set up, as openFeed does.
     */
    static void setFix(double lat, double lon) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Calls the server stand-in as the app does (GET path?param=json) and returns its reply. */
    static JSONObject api(String path, String json) throws Exception {
        // The whole JSON argument is URL-encoded into the single param query value under /v5/; for
        // example, path cust/register with {phoneNum:'1'} becomes
        // /v5/cust/register?param=%7BphoneNum%3A%271%27%7D.
        URL url = new URL("http://127.0.0.1:18765/v5/" + path + "?param=" + URLEncoder.encode(json, "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies the body in 4096-byte chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        c.disconnect();
        // The body is decoded as UTF-8 and parsed as one JSON object; a reply that is not an
        // object throws JSONException and fails the test.
        return new JSONObject(out.toString("UTF-8"));
    }

    /** Registers a new user through the stand-in and returns its id. */
    static String newUser() throws Exception {
        // Builds an 11-digit number from 139 plus the microsecond clock modulo 10^8, zero-padded,
        // so numbers vary between calls; for example, nanoTime 123456789012345 gives 123456789012
        // µs, modulo 10^8 that is 56789012, and the phone is 13956789012.
        String phone = "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
        // The verification code is taken as the last six characters of the returned msg, so msg
        // must be at least six characters long. register is then sent the same phone, a fixed
        // password and that code, and the new id is read from custInfo.id.
        String msg = api("cust/sendValidateMsg", "{phoneNum:'" + phone + "'}").getString("msg");
        return api("cust/register", "{phoneNum:'" + phone + "',password:'123456',code:'" + msg.substring(msg.length() - 6) + "'}")
                .getJSONObject("custInfo").getString("id");
    }

    /** Posts a picture as userId at the given place; returns the post's id. */
    static String post(String userId, String content, double lat, double lon) throws Exception {
        // Releases one post with a single 800x600 picture attachment of type 1, whose URL is built
        // from the user id, and returns dyncId from the reply. The content is placed between
        // single quotes as is, so it must not contain a quote itself.
        return api("dync/release", "{userId:'" + userId + "',content:'" + content + "',lon:" + lon + ",lat:" + lat + ",postCityName:'南京',"
                + "attachment:[{url:'http://127.0.0.1:18765/img/" + userId + ".png',type:1,picWidth:800,picHeight:600}]}").getString("dyncId");
    }

    /**
     * Linear search of the adapter's backing list by post id; returns -1 when the id is absent,
     * which pullingDownShowsANewPost asserts before it refreshes.
     */
    static int positionOf(RecyclerView list, String dyncId) {
        List<UserDyncInfo> items = ((DyncRecyclerAdapter) list.getAdapter()).getArrayList();
        for (int i = 0; i < items.size(); i++) if (items.get(i).getId().equals(dyncId)) return i;
        return -1;
    }

    /**
     * Returns the first DyncListFragment among the root's attached fragments, and fails the test
     * with an AssertionError when none is attached.
     */
    static DyncListFragment nearbyList(RootViewActivity root) {
        for (Fragment f : root.getSupportFragmentManager().getFragments()) {
            if (f instanceof DyncListFragment) return (DyncListFragment) f;
        }
        throw new AssertionError("no DyncListFragment");
    }

    /**
     * A RecyclerView only binds holders for laid-out positions, so this scrolls to pos and forces
     * an exact 480x800 measure and layout before asking for the holder of that adapter position.
     */
    static RecyclerView.ViewHolder row(RecyclerView list, int pos) {
        list.scrollToPosition(pos);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(pos);
    }

    /** Like waitFor, but the phone's clock runs on meanwhile, so animations end and layouts settle. */
    static void waitInTime(Callable<Boolean> cond) throws Exception {
        // Polls cond against a 10-second wall-clock deadline and fails with "timed out" once it
        // passes. Each round advances the main looper by 50 ms, running whatever falls due, then
        // sleeps 10 ms so that work on other threads can post its results.
        long end = System.currentTimeMillis() + 10000;
        while (!cond.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /**
     * Waits for at least n rows, not exactly n, so that pages appended in the meantime don't stall
     * the wait.
     */
    static void waitForRows(final RecyclerView list, final int n) throws Exception {
        waitInTime(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() >= n;
            }
        });
    }

    /**
     * No fix is set before setup, so the first load must fail and show the retry button.
     */
    @Test
    public void nearbyFeedLoadsFromTheFixAfterAFailedOneAndPages() throws Exception {
        logIn("u1");
        RootViewActivity root = Robolectric.setupActivity(RootViewActivity.class);
        final DyncListFragment near = nearbyList(root);
        // no fix yet: the list offers a retry
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return near.getView().findViewById(R.id.dync_list_refresh_btn).getVisibility() == View.VISIBLE;
            }
        });
        // The no-fix toast text is compared exactly; the meridian test expects a shorter text when
        // a fix does exist.
        assertEquals("定位失败，未获得位置", ShadowToast.getTextOfLatestToast());

        // The fix is installed only now, after the failed first attempt, so it is the retry click
        // that must produce the load.
        setFix(32.075, 118.795);
        // more posts than one page of 10, far away, so that the list pages
        for (int i = 0; i < 11; i++) {
            api("dync/release", "{userId:'u4',content:'远方" + i + "',lon:0.1,lat:0.1,postCityName:'远方',"
                    + "attachment:[{url:'http://127.0.0.1:18765/img/far" + i + ".png',type:1,picWidth:800,picHeight:600}]}");
        }
        // A single request with pageSize 1000 fetches the whole list for the same user and place,
        // which supplies both the expected first row and the total that the paged list must reach.
        JSONArray everything = api("dync/nearList", "{userId:'u1',lon:118.795,lat:32.075,pageNo:0,pageSize:1000}").getJSONArray("list");
        int total = everything.length();
        near.getView().findViewById(R.id.dync_list_refresh_btn).performClick();
        // Ten rows is one page; the first row must match the server's first item, so the app keeps
        // the server's order.
        waitForRows(near.mRecycler, 10);
        TextView content = (TextView) row(near.mRecycler, 0).itemView.findViewById(R.id.dync_list_item_content);
        assertEquals(everything.getJSONObject(0).getString("content"), content.getText().toString());
        // scrolling to the end brings the next pages
        final int all = total;
        // Each poll lays out the current last row again, because each page that arrives moves the
        // end further down; with the 11 far posts alone the total already exceeds one page of 10.
        waitInTime(new Callable<Boolean>() {
            public Boolean call() {
                row(near.mRecycler, near.mRecycler.getAdapter().getItemCount() - 1);
                return near.mRecycler.getAdapter().getItemCount() >= all;
            }
        });
        // Exact equality: paging must stop at the total and add no duplicate rows.
        assertEquals(total, near.mRecycler.getAdapter().getItemCount());
    }

    /**
     * Logs in, sets a fix next to the coordinates the tests post at, and returns once the nearby
     * list has at least one row. Posts made before this call show in the first load; later ones
     * need a refresh.
     */
    static RootViewActivity openFeed(String userId) throws Exception {
        logIn(userId);
        setFix(32.075, 118.795);
        RootViewActivity root = Robolectric.setupActivity(RootViewActivity.class);
        waitForRows(nearbyList(root).mRecycler, 1);
        return root;
    }

    static TextView praiseOf(DyncListFragment list, String id) {
        // positionOf must find the id here; with -1 the row lookup has no valid position.
        return (TextView) row(list.mRecycler, positionOf(list.mRecycler, id)).itemView.findViewById(R.id.dync_list_item_praise_num);
    }

    /** Drags the list down by 300 px and lets go, as a user pulls to refresh. */
    static void pullDown(View v) {
        // the head of the last refresh goes away first
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // All events share the down time t, and each move's event time grows with y, so moves run
        // 20 px and 20 ms apart from y 100 to 400, a 300 px drag released at t+500.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 400; y += 20) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    @Test
    public void pullingDownShowsANewPost() throws Exception {
        RootViewActivity root = openFeed("u1");
        final DyncListFragment near = nearbyList(root);
        // The post is made after the first load, 0.0001 degrees from the fix, so it cannot be in
        // the list until a refresh.
        final String id = post(newUser(), "刚发的照片", 32.0751, 118.7951);
        assertEquals(-1, positionOf(near.mRecycler, id));
        // The drag goes to the refresh container, not to the RecyclerView inside it.
        pullDown(near.mRefreshView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return positionOf(near.mRecycler, id) >= 0;
            }
        });
    }

    @Test
    public void praiseOnceFollowAndOpenTheCover() throws Exception {
        final String author = newUser();
        // Posted before the feed opens, so the first load already contains it.
        final String id = post(author, "求赞", 32.0751, 118.7951);
        RootViewActivity root = openFeed("u1");
        final DyncListFragment near = nearbyList(root);
        RecyclerView.ViewHolder row = row(near.mRecycler, positionOf(near.mRecycler, id));
        final TextView praise = (TextView) row.itemView.findViewById(R.id.dync_list_item_praise_num);
        // A fresh post starts with zero praises.
        assertEquals("0", praise.getText().toString());
        praise.performClick();
        // the changed row may be drawn by a new holder: look it up again each time
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(praiseOf(near, id).getText().toString());
            }
        });
        // a second tap on a praised post sends nothing (the server would take the praise back)
        praiseOf(near, id).performClick();
        // The sleep and then the idle give any request the second tap might send time to reach the
        // server, and its reply time to be handled, before the server's praise list is read.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one praise, and from u1, shows that the second tap neither added nor removed
        // one.
        assertEquals(1, api("dync/praiseList", "{dyncId:'" + id + "',limit:20}").getJSONArray("praiseList").length());
        assertEquals("u1", api("dync/praiseList", "{dyncId:'" + id + "',limit:20}").getJSONArray("praiseList").getJSONObject(0).getString("userId"));
        // The praise view stays selected, marking the post as praised by this user.
        assertTrue(praiseOf(near, id).isSelected());

        final View follow = row(near.mRecycler, positionOf(near.mRecycler, id)).itemView.findViewById(R.id.dync_list_item_follow_img);
        // The icon shows because the author is a brand-new user whom u1 cannot yet follow.
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The row is fetched again on every poll; a successful follow hides the icon.
                RecyclerView.ViewHolder r = row(near.mRecycler, positionOf(near.mRecycler, id));
                return r.itemView.findViewById(R.id.dync_list_item_follow_img).getVisibility() == View.GONE;
            }
        });
        JSONArray following = api("follow/followingList", "{followingUserId:'u1'}").getJSONArray("followingList");
        boolean found = false;
        // Scans u1's whole following list for the author's id, so order and other entries don't
        // matter.
        for (int i = 0; i < following.length(); i++) found |= author.equals(following.getJSONObject(i).getString("followedUserId"));
        assertTrue(found);

        row(near.mRecycler, positionOf(near.mRecycler, id)).itemView.findViewById(R.id.dync_list_item_main_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the main picture must put an ImagePresentFragment into the root's gallery
        // container.
        Fragment cover = root.getSupportFragmentManager().findFragmentById(R.id.root_gallery_container);
        assertTrue(cover instanceof ImagePresentFragment);
    }

    @Test
    public void myPostsListsMineAndDeletesOneAfterACancel() throws Exception {
        String me = newUser();
        // A fresh user with exactly two posts, so the screen's list holds just these.
        String first = post(me, "第一条", 32.0, 118.7);
        final String second = post(me, "第二条", 32.0, 118.7);
        logIn(me);
        MyDyncListActivity screen = Robolectric.setupActivity(MyDyncListActivity.class);
        final RecyclerView list = (RecyclerView) ((PullToRefreshLayout) screen.findViewById(R.id.list_view)).getPullableView();
        waitForRows(list, 2);
        // Newest first: the later post is at position 0.
        assertEquals(0, positionOf(list, second));
        assertEquals(1, positionOf(list, first));

        row(list, 0).itemView.findViewById(R.id.dync_list_item_more_img).performClick();
        // Cancelling the row's menu dialog leaves both rows, and the count is checked at once,
        // without waiting.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancle_tv).performClick();
        assertEquals(2, list.getAdapter().getItemCount());

        row(list, 0).itemView.findViewById(R.id.dync_list_item_more_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_tv).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 1;
            }
        });
        assertEquals(0, positionOf(list, first));
        // The server's own list confirms the deletion itself, not just the removal of the row, and
        // that only the first post is left.
        JSONArray left = api("selfDync/selfDyncList", "{userId:'" + me + "',lastId:'',limit:10}").getJSONArray("dyncList");
        assertEquals(1, left.length());
        assertEquals(first, left.getJSONObject(0).getString("id"));
    }

    @Test
    public void aRowOpensItsDetailAndTakesBackItsCounts() throws Exception {
        final String id = post(newUser(), "看看详情", 32.0751, 118.7951);
        RootViewActivity root = openFeed("u1");
        final DyncListFragment near = nearbyList(root);
        final int pos = positionOf(near.mRecycler, id);
        // Tapping the content starts the detail for a result, carrying the post id and the row's
        // position so that the result can be applied to that row.
        row(near.mRecycler, pos).itemView.findViewById(R.id.dync_list_item_content).performClick();
        ShadowActivity.IntentForResult toDetail = shadowOf(root).getNextStartedActivityForResult();
        assertEquals(DyncDetailActivity.class.getName(), toDetail.intent.getComponent().getClassName());
        assertEquals(id, toDetail.intent.getStringExtra("dyncId"));
        assertEquals(pos, toDetail.intent.getIntExtra("dyncPos", -1));

        // u2 adds a quote before the detail is built from the captured intent, so the detail's
        // list must reach two items.
        PostTest.quote(id, "u2", "配一句");
        DyncDetailActivity detail = Robolectric.buildActivity(DyncDetailActivity.class, toDetail.intent).setup().get();
        final RecyclerView quotes = (RecyclerView) detail.findViewById(R.id.dync_detail_quote_list);
        waitInTime(new Callable<Boolean>() {
            public Boolean call() {
                return quotes.getAdapter().getItemCount() == 2;
            }
        });
        // its picture opens full screen, and back closes it first
        row(quotes, 0).itemView.findViewById(R.id.dync_detail_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ImagePresentFragment cover = (ImagePresentFragment) detail.getSupportFragmentManager().findFragmentById(R.id.container);
        waitInTime(new Callable<Boolean>() {
            public Boolean call() {
                // The cover reaches full alpha only when its fade-in ends, which needs the looper
                // clock to advance, hence waitInTime.
                return cover.getView().getAlpha() == 1f;
            }
        });
        detail.onBackPressed();
        // The first back press plus a second of idling closes the cover and leaves the activity
        // running.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertFalse(detail.isFinishing());
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        // The detail's result code and intent are delivered to the root explicitly with
        // receiveResult, under the intent that started it.
        shadowOf(root).receiveResult(toDetail.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        TextView comments = (TextView) row(near.mRecycler, pos).itemView.findViewById(R.id.dync_list_item_comment_num);
        // After the result the row at the same position shows one comment, matching the single
        // quote added.
        assertEquals("1", comments.getText().toString());
    }

    @Test
    public void aFirstFixOnTheMeridianWithNothingSavedOffersARetry() throws Exception {
        logIn("u1");
        // A fix on longitude 0.0, with nothing stored beforehand.
        setFix(51.4779, 0.0);
        RootViewActivity root = Robolectric.setupActivity(RootViewActivity.class);
        final DyncListFragment near = nearbyList(root);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return near.getView().findViewById(R.id.dync_list_refresh_btn).getVisibility() == View.VISIBLE;
            }
        });
        // Unlike the no-fix case, the toast is only the part of that message before the comma.
        assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
    }
}
