/*
 * Drives the app's booking screens under Robolectric, one screen per test, against a local server
 * that is stopped and started again after each test so rows added by one test do not reach the
 * next. The helpers at the top set up the state most tests need: a logged-in user, the chosen city
 * kept behind MySharedPreferencesUtil, and a starting order carrying only the user id. Other
 * helpers wait on the main looper for lists to fill and fetch laid-out rows. A screen that a
 * caller starts for a result is chained in one of two ways: answer boots the started screen from
 * its recorded intent, and reply only checks the start and hands back a result the test builds.
 * Both drain the start from Robolectric's two started-activity queues, so later assertions see
 * only newer starts. Amounts travel in fen on the server and in extras such as a set meal's price,
 * and show in yuan on screen, so 1500 shows as ￥15 and a ￥629 total is stored as 62900.
 */
package com.ralvador.photogenic;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.example.tdrjsdk.sharedpreferences.MySharedPreferencesUtil;
import com.example.tdrjsdk.view.MyPagerGalleryView;
import com.example.tdrjsdk.view.PullToRefreshLayout;
import com.ralvador.photogenic.activity.AddressListActivity;
import com.ralvador.photogenic.activity.ChenPinSelectActivity;
import com.ralvador.photogenic.activity.CityChooseActivity;
import com.ralvador.photogenic.activity.CommentListActivity;
import com.ralvador.photogenic.activity.CouponListActivity;
import com.ralvador.photogenic.activity.DaoJuSelectActivity;
import com.ralvador.photogenic.activity.GalleryActivity;
import com.ralvador.photogenic.activity.OrderInfoActivity01;
import com.ralvador.photogenic.activity.OrderInfoActivity02;
import com.ralvador.photogenic.activity.OrderInfoActivity;
import com.ralvador.photogenic.activity.PaiSheJingDianSelectActivity;
import com.ralvador.photogenic.activity.PaiSheStyleActivity;
import com.ralvador.photogenic.activity.PaiSheTimeSelectActivity;
import com.ralvador.photogenic.activity.PaiSheTypeActivity;
import com.ralvador.photogenic.activity.RootViewActivity;
import com.ralvador.photogenic.activity.SheYingShiDetailActivity;
import com.ralvador.photogenic.activity.TimeSelectActivity;
import com.ralvador.photogenic.activity.WebViewActivity;
import com.ralvador.photogenic.activity.YiJianYuYueActivity;
import com.ralvador.photogenic.activity.YuYueSheYingShiActivity;
import com.ralvador.photogenic.fragment.YuepaiListFragment;
import com.ralvador.photogenic.info.AddressInfo;
import com.ralvador.photogenic.info.CityInfo;
import com.ralvador.photogenic.info.CouponInfo;
import com.ralvador.photogenic.info.ReserveOrderInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.MoreRows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The booking flow: the home list, the filter form and its pickers, the photographer search and
 * page, and the order form up to payment.
 */
public class BookingTest extends AppTestBase {

    /** Rows a test gives the server stand-in do not reach the next test. */
    @After
    public void freshServer() {
        stopServer();
        // Runs after every test, including failed ones, because JUnit calls @After methods
        // whatever the outcome of the test.
        startServer();
    }

    /** The server stand-in's address, as the string resources give it. */
    static String base() {
        // Tests build expected URLs from this value, e.g. base() + "page/ad1.html", so the
        // assertions follow whatever host the resource names.
        return RuntimeEnvironment.getApplication().getString(R.string.base_url);
    }

    private static MySharedPreferencesUtil prefs() {
        // A new helper object on each call; the home test reads the located city back through a
        // fresh instance after the fragment stored it, so the values sit behind the helper and not
        // in any one instance.
        return new MySharedPreferencesUtil(RuntimeEnvironment.getApplication());
    }

    private static void inNanjing() {
        // Stored under the "city" key, the same key the home list writes after locating; the
        // areaCode 320100 is what the search intents later carry as cityCode.
        CityInfo nanjing = new CityInfo();
        nanjing.areaName = "南京市";
        nanjing.areaCode = "320100";
        prefs().setObject("city", nanjing);
    }

    private static ReserveOrderInfo newOrder() {
        // Only the user id is set, and it matches the logIn("u1") that most tests begin with, so
        // Gson, which leaves out null fields, writes a fresh order as {"userId":"u1"} and later
        // assertions show exactly which fields a screen filled in.
        ReserveOrderInfo order = new ReserveOrderInfo();
        order.setUserId("u1");
        return order;
    }

    /** Lets the main looper run until the list shows at least n rows (headers and footers count). */
    static void waitForRows(final ListView list, final int n) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The null check covers the time before the screen attaches its adapter; with
                // header or footer views the returned adapter wraps them, which is why they count
                // towards n.
                return list.getAdapter() != null && list.getAdapter().getCount() >= n;
            }
        });
    }

    /** The view of row pos as the list shows it, laid out. */
    static View row(ListView list, int pos) {
        // The first idle lets pending layout and posted work run, so the children read below exist
        // and have sizes.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // A ListView only has child views for visible positions; setSelection scrolls pos into
        // view and the second idle lays it out.
        if (pos < list.getFirstVisiblePosition() || pos > list.getLastVisiblePosition()) {
            list.setSelection(pos);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // Child indexes count from the first visible position: with positions 3 to 7 on screen,
        // pos 5 is child 2.
        View v = list.getChildAt(pos - list.getFirstVisiblePosition());
        assertNotNull("row " + pos + " not shown", v);
        return v;
    }

    /**
     * The step a test performs on a screen that answer has started; it has to end by making that
     * screen finish, which answer asserts.
     */
    interface Pick<T extends Activity> {
        void on(T screen) throws Exception;
    }

    /**
     * Starts the screen that caller has just started for a result, with its intent, lets pick act on
     * it, and hands the screen's result back to caller.
     */
    static <T extends Activity> T answer(Activity caller, int requestCode, Class<T> cls, Pick<T> pick) throws Exception {
        // Both queues are drained here so that a later getNextStartedActivity in the test sees a
        // newer start rather than this one.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).getNextStartedActivity(); // the same start, kept in the plain list too
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        // The request code checked here is the one receiveResult later hands back to the caller's
        // onActivityResult.
        assertEquals(requestCode, started.requestCode);
        // setup() takes the screen through create, start and resume with the caller's own intent,
        // so the extras the caller put in reach the picker as they would on a device.
        T screen = Robolectric.buildActivity(cls, started.intent).setup().get();
        pick.on(screen);
        // A picker that has not finished has given no final result, so the test stops here instead
        // of passing back an unfinished one.
        assertTrue(screen.isFinishing());
        // receiveResult calls the caller's onActivityResult with the picker's own result code and
        // intent, which is how the caller's form gets filled.
        shadowOf(caller).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    /** A date from today, as the booking screens write it. */
    private static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        // The default time zone and locale are used, as on the screens; the day count may cross a
        // month or year end, which Calendar.add handles.
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        // The year fills the first four characters and 年 the fifth, which is why tests compare
        // substring(5), the month-and-day part, with the screens' short labels.
        return new SimpleDateFormat("yyyy年MM月dd日").format(c.getTime());
    }

    /** The clickable cell of day i in the time picker's grid. */
    private static View cell(LinearLayout days, int i) {
        // Each row of five day cells is followed by that row's slot row, so day rows are the even
        // children: day 7 is in child 7 / 5 * 2 = 2, at column 7 % 5 = 2.
        TableRow row = (TableRow) days.getChildAt(i / 5 * 2).findViewById(R.id.time_table_row);
        return row.getChildAt(i % 5).findViewById(R.id.item_time_cell_lay);
    }

    /** Lets a sliding view (the drawer) run to its end: it moves as the screen is drawn. */
    static void settle(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        // The bitmap is kept at least 1 by 1 pixels because Bitmap.createBitmap rejects a zero
        // width or height, which a window that has not been laid out can report.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888));
        // Twenty rounds of 50 ms give one second of looper time, each followed by a draw, so the
        // slide keeps moving until it ends.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            screen.draw(canvas);
        }
    }

    private static String name(View card) {
        // Used after sorting or filtering to see which photographer's card sits in a given row.
        return ((TextView) card.findViewById(R.id.name)).getText().toString();
    }

    /**
     * Checks that caller has just started cls for requestCode and hands it the result that screen
     * gives (the pickers that hand these back have their own tests).
     */
    static Intent reply(Activity caller, int requestCode, Class<?> cls, int resultCode, Intent result) {
        // Both queues are drained here for the same reason as in answer: later assertions must see
        // only later starts.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).getNextStartedActivity(); // the same start, kept in the plain list too
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        // The screen for cls is never created, so only the caller's handling of the given
        // resultCode and result is exercised.
        shadowOf(caller).receiveResult(started.intent, resultCode, result);
        // The start intent is returned so the test can check the extras the caller sent, such as
        // the photographerId the time and place pickers are given.
        return started.intent;
    }

    /** A free morning of photographer restDay days off (Calendar.MONDAY...), at least `from` days ahead. */
    private static int freeDay(int from, int restDay) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, from);
        // Skips forward one day at a time while the day falls on restDay, counting each skip into
        // from; e.g. freeDay(2, Calendar.MONDAY) run on a Saturday lands on Monday, moves to
        // Tuesday and returns 3.
        while (c.get(Calendar.DAY_OF_WEEK) == restDay) {
            c.add(Calendar.DAY_OF_MONTH, 1);
            from++;
        }
        return from;
    }

    /** Chooses the set meal in row `meal` of the slot picker that form opened for slot `slot`, on the given tab. */
    private static void chooseSetMeal(Activity form, int slot, final boolean paid, final int meal, final String name) throws Exception {
        ListView slots = (ListView) form.findViewById(R.id.list_view);
        // Tapping slot row `slot` makes the form start the meal picker with the slot index as
        // request code, which answer then checks.
        slots.performItemClick(row(slots, slot), slot, 0);
        answer(form, slot, DaoJuSelectActivity.class, new Pick<DaoJuSelectActivity>() {
            public void on(DaoJuSelectActivity picker) throws Exception {
                final ListView meals = (ListView) picker.findViewById(R.id.list_veiw);
                waitForRows(meals, 3); // tabs, the free meals, footer
                if (paid) {
                    // The right tab switches to the paid meals; the list refills asynchronously,
                    // so the count is waited on before any row is picked.
                    picker.findViewById(R.id.right_btn).performClick();
                    waitFor(new Callable<Boolean>() {
                        public Boolean call() {
                            return meals.getAdapter().getCount() == 4; // tabs, 2 paid meals, footer
                        }
                    });
                }
                // Row numbers count the tab row at position 0, so meal 1 is the first meal below
                // the tabs.
                View row = row(meals, meal);
                assertEquals(name, ((TextView) row.findViewById(R.id.instroduction)).getText().toString());
                // The row's own confirm button, not a tap on the row, hands the meal back to the
                // form.
                row.findViewById(R.id.sure).performClick();
            }
        });
    }

    /** Calls the server stand-in as the app does (GET path?param=json) and returns its reply. */
    static JSONObject call(String path, String json) throws Exception {
        // Lets a test add data the screens will load, such as an address, or read back what a
        // screen stored, such as a placed order, without going through the app.
        return DiscoverTest.server(path, json);
    }

    private static CouponInfo coupon(String json) {
        // Gson reads leniently here, so the tests' JSON with single quotes and unquoted keys
        // parses into the coupon object.
        return new com.google.gson.Gson().fromJson(json, CouponInfo.class);
    }

    private static int dayOfWeek(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        // Returns a Calendar.DAY_OF_WEEK value, compared with constants such as Calendar.TUESDAY.
        return c.get(Calendar.DAY_OF_WEEK);
    }

    private static View timeCell(TableLayout table, int i) {
        // The older table has five day cells per row with no slot rows in between, so cell i is in
        // row i / 5 at column i % 5; a slot row only appears after a tap.
        return ((TableRow) table.getChildAt(i / 5)).getChildAt(i % 5);
    }

    @Test
    public void homeLocatesTheCityListsPhotographersAndOpensOne() throws Exception {
        // The user id here is the one the order passed to the detail page is expected to carry.
        logIn("u1");
        // Permission, an enabled GPS provider and a location are all in place before the fragment
        // is added, so it can locate the city as soon as it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.05);
        fix.setLongitude(118.78);
        shadowOf(lm).simulateLocation(fix);

        // A bare Activity hosts the fragment, so the list is tested without the app's root screen
        // around it.
        Activity host = Robolectric.setupActivity(Activity.class);
        final YuepaiListFragment home = new YuepaiListFragment();
        // commitNow attaches the fragment and creates its view at once, so home.getView() below is
        // not null.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        final ListView list = (ListView) home.getView().findViewById(R.id.list_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 6; // pull header, buttons, 3 cards, load-more footer
            }
        });
        // The label shows the short city name, without the 市 that the stored areaName carries.
        assertEquals("南京", ((TextView) home.getView().findViewById(R.id.location)).getText().toString());
        // The located city is stored under the same "city" key that inNanjing writes in the other
        // tests.
        assertEquals("320100", prefs().getObject("city", CityInfo.class).areaCode);

        // tapping the button row above the cards opens nothing
        list.performItemClick(null, 1, 0);
        assertNull(shadowOf(host).getNextStartedActivity());
        // Position 2 is the first card, after the pull header at 0 and the button row at 1.
        list.performItemClick(null, 2, 0);
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(SheYingShiDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("p1", detail.getStringExtra("photographerId"));
        assertEquals("林晓", detail.getStringExtra("name"));
        assertEquals(3, detail.getIntExtra("level", 0));
        assertEquals(5, detail.getIntExtra("experienceScore", 0));
        // The comment count extra is compared with the card's own text, so the two agree whatever
        // format the card uses.
        assertEquals(((TextView) row(list, 2).findViewById(R.id.commentCount)).getText().toString(), detail.getStringExtra("comment"));
        ReserveOrderInfo order = (ReserveOrderInfo) detail.getSerializableExtra("reserveOrderInfo");
        // Only the user and the photographer are set on the order passed on; Gson leaves the null
        // fields out.
        assertEquals("{\"userId\":\"u1\",\"photographerId\":\"p1\"}", new com.google.gson.Gson().toJson(order));

        // a tap on the first slide opens its page
        final MyPagerGalleryView gallery = (MyPagerGalleryView) home.getView().findViewById(R.id.adgallery);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The slide views only appear once the gallery has been filled, so each check
                // idles the looper first.
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return gallery.getChildCount() > 0;
            }
        });
        gallery.getChildAt(0).performClick();
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(base() + "page/ad1.html", page.getStringExtra("url"));

        // another city, chosen on the city screen, replaces the list
        home.getView().findViewById(R.id.location_btn).performClick();
        // The city screen itself is not run: the test stores the new choice and calls
        // onActivityResult with the codes 100 and 101 that the fragment acts on.
        assertEquals(CityChooseActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        CityInfo suzhou = new CityInfo();
        suzhou.areaName = "苏州市";
        suzhou.areaCode = "320500";
        prefs().setObject("city", suzhou);
        home.onActivityResult(100, 101, null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Three rows are the pull header, the buttons and the footer, so no card comes
                // back for 320500.
                return list.getAdapter().getCount() == 3;
            }
        });
        assertEquals("苏州", ((TextView) home.getView().findViewById(R.id.location)).getText().toString());
    }

    @Test
    public void filterFormNeedsOneChoiceThenSearchesByTypeAndStyle() throws Exception {
        logIn("u1");
        inNanjing();
        // The form reads the order from its caller's intent; here the order carries only the user
        // id.
        final YiJianYuYueActivity form = Robolectric.buildActivity(YiJianYuYueActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), YiJianYuYueActivity.class).putExtra("reserveOrderInfo", newOrder()))
                .setup().get();
        // With nothing chosen the form only shows a toast and starts nothing.
        form.findViewById(R.id.liji_yuyue_btn).performClick();
        assertEquals("请至少填写以上一项后进行预约", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());

        form.findViewById(R.id.paishe_type_btn).performClick();
        // Request codes 300 and 400 are the ones the form uses for its type and style pickers;
        // answer checks both.
        answer(form, 300, PaiSheTypeActivity.class, new Pick<PaiSheTypeActivity>() {
            public void on(PaiSheTypeActivity types) throws Exception {
                ListView list = (ListView) types.findViewById(R.id.listview);
                waitForRows(list, 3);
                assertEquals("亲子写真", ((TextView) row(list, 2).findViewById(R.id.name)).getText().toString());
                // Row 2 of the type list is the third kind, whose id goes on to the search as
                // portraitType "3".
                list.performItemClick(row(list, 2), 2, 0);
            }
        });
        form.findViewById(R.id.paishe_style_btn).performClick();
        answer(form, 400, PaiSheStyleActivity.class, new Pick<PaiSheStyleActivity>() {
            public void on(PaiSheStyleActivity styles) throws Exception {
                ListView list = (ListView) styles.findViewById(R.id.listview);
                waitForRows(list, 4);
                list.performItemClick(row(list, 1), 1, 0);
            }
        });
        assertEquals("亲子写真", ((TextView) form.findViewById(R.id.type)).getText().toString());
        assertEquals("复古", ((TextView) form.findViewById(R.id.style)).getText().toString());

        form.findViewById(R.id.liji_yuyue_btn).performClick();
        Intent search = shadowOf(form).getNextStartedActivity();
        assertEquals(YuYueSheYingShiActivity.class.getName(), search.getComponent().getClassName());
        // Type and style go to the search as their ids, and the city comes from the stored city,
        // not from the order.
        assertEquals("3", search.getStringExtra("portraitType"));
        assertEquals("2", search.getStringExtra("artStyle"));
        assertEquals("320100", search.getStringExtra("cityCode"));
        // The search starts at page 0 with five photographers a page, the page size the search
        // test later pages by.
        assertEquals(0, search.getIntExtra("pageNo", -1));
        assertEquals(5, search.getIntExtra("pageSize", -1));
        assertNotNull(search.getSerializableExtra("reserveOrderInfo"));
    }

    @Test
    public void timePickerOffersOnlyFreeDaysAndReturnsTheChosenSlot() throws Exception {
        // as the order form starts it for 陈默 (p2), who rests on Tuesdays and is free from tomorrow
        final TimeSelectActivity picker = Robolectric.buildActivity(TimeSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TimeSelectActivity.class).putExtra("photographerId", "p2"))
                .setup().get();
        // Each of the 30 days is a cell; the day rows alternate with slot rows that stay hidden
        // until a day is tapped.
        final LinearLayout days = (LinearLayout) picker.findViewById(R.id.time_select_layout);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return days.getChildCount() == 12; // 30 days: 6 rows of 5, each with its slot row
            }
        });
        // today has no free slot: a tap opens nothing, and confirming asks for a time
        cell(days, 0).performClick();
        // Odd children are the slot rows, and all six stay hidden after the tap on today.
        for (int i = 1; i < 12; i += 2) assertEquals(View.GONE, days.getChildAt(i).getVisibility());
        picker.findViewById(R.id.reserve_time_tv).performClick();
        assertEquals("请选择一个时间", ShadowToast.getTextOfLatestToast());

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Cell 0 is today and cell 1 tomorrow; if tomorrow is this photographer's Tuesday off,
        // cell 2 is used instead. Both lie in the first row, so their slot row is child 1.
        int d = tomorrow.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY ? 2 : 1;
        cell(days, d).performClick();
        assertEquals(View.VISIBLE, days.getChildAt(1).getVisibility());
        GridView slots = (GridView) days.getChildAt(1).findViewById(R.id.time_grid_view);
        // The idle lets the grid lay out its slot cells before child 0 is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        TextView morning = (TextView) slots.getChildAt(0).findViewById(R.id.time);
        assertEquals("09:00~12:00", morning.getText().toString());
        morning.performClick();
        // The tap's effect is posted to the looper, so it runs before the confirm.
        ShadowLooper.idleMainLooper();
        picker.findViewById(R.id.reserve_time_tv).performClick();

        assertTrue(picker.isFinishing());
        // Result code 101 with date, periodId and timePeriod is what the order form accepts back
        // as a time, as the reply in the order form test hands it.
        assertEquals(101, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(day(d), result.getStringExtra("date"));
        assertEquals("1", result.getStringExtra("periodId"));
        // The label is the date without its year, a newline, then the slot.
        assertEquals(day(d).substring(5) + "\n09:00~12:00", result.getStringExtra("timePeriod"));
    }

    @Test
    public void placePickerListsPlacesByDistrict() throws Exception {
        logIn("u1");
        inNanjing();
        // as the filter form starts it: the chosen place comes back
        PaiSheJingDianSelectActivity picker = Robolectric.setupActivity(PaiSheJingDianSelectActivity.class);
        ListView places = (ListView) picker.findViewById(R.id.listview);
        waitForRows(places, 2);
        assertEquals("玄武湖", ((TextView) row(places, 0).findViewById(R.id.name)).getText().toString());
        // The districts are the children of the scroll view's single inner layout, four of them
        // here.
        LinearLayout districts = (LinearLayout) ((ViewGroup) picker.findViewById(R.id.my_scrollview)).getChildAt(0);
        assertEquals(4, districts.getChildCount());
        assertEquals("秦淮区", ((TextView) districts.getChildAt(1).findViewById(R.id.name)).getText().toString());
        // Tapping a district moves the cursor mark to it, off the first, and refills the list with
        // that district's places.
        districts.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, districts.getChildAt(1).findViewById(R.id.finish_cursor).getVisibility());
        assertEquals(View.INVISIBLE, districts.getChildAt(0).findViewById(R.id.finish_cursor).getVisibility());
        assertEquals("老门东", ((TextView) row(places, 0).findViewById(R.id.name)).getText().toString());
        // The photo of a place opens the gallery with its two pictures and does not choose the
        // place.
        row(places, 0).findViewById(R.id.jingdian_bg).performClick();
        Intent gallery = shadowOf(picker).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(2, ((ArrayList<?>) gallery.getSerializableExtra("list")).size());
        row(places, 0).findViewById(R.id.sure_btn).performClick();
        // Result code 201 with the name under "jingdian" and the id under "JingdianId" is what the
        // order form takes back as a place.
        assertEquals(201, shadowOf(picker).getResultCode());
        assertEquals("老门东", shadowOf(picker).getResultIntent().getStringExtra("jingdian"));
        assertEquals("pl3", shadowOf(picker).getResultIntent().getStringExtra("JingdianId"));

        // as the home list starts it: the place goes into the order and on to the photographers
        Intent fromHome = new Intent(RuntimeEnvironment.getApplication(), PaiSheJingDianSelectActivity.class)
                .putExtra("fromHomeActivity", "true").putExtra("reserveOrderInfo", newOrder());
        // With the fromHomeActivity extra set to "true", the picker puts the place into the order
        // and opens the search itself instead of finishing with a result.
        picker = Robolectric.buildActivity(PaiSheJingDianSelectActivity.class, fromHome).setup().get();
        places = (ListView) picker.findViewById(R.id.listview);
        waitForRows(places, 2);
        // Row 1 of the unfiltered list, the district shown first.
        row(places, 1).findViewById(R.id.sure_btn).performClick();
        Intent search = shadowOf(picker).getNextStartedActivity();
        assertEquals(YuYueSheYingShiActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("pl2", search.getStringExtra("shootingplaceId"));
        assertEquals("320100", search.getStringExtra("cityCode"));
        ReserveOrderInfo order = (ReserveOrderInfo) search.getSerializableExtra("reserveOrderInfo");
        assertEquals("中山陵", order.getShootingPlaceName());
    }

    @Test
    public void photographerSearchSortsFiltersInTheDrawerAndOpensOne() throws Exception {
        logIn("u1");
        inNanjing();
        // as the filter form starts it, with a type and a time chosen
        ReserveOrderInfo order = newOrder();
        // The time comes as an already formatted label, and jingdian is given empty.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), YuYueSheYingShiActivity.class)
                .putExtra("reserveOrderInfo", order).putExtra("portraitType", "1").putExtra("cityCode", "320100")
                .putExtra("pageNo", 0).putExtra("pageSize", 5).putExtra("timePeriod", "06月01日\n09:00~12:00").putExtra("jingdian", "");
        YuYueSheYingShiActivity search = Robolectric.buildActivity(YuYueSheYingShiActivity.class, start).setup().get();
        final ListView list = (ListView) search.findViewById(R.id.list_veiw);
        // Card rows start at position 1, after the sort tabs.
        waitForRows(list, 5); // sort tabs, 3 cards, load-more footer
        assertEquals("林晓", name(row(list, 1)));

        // The right sort tab reorders the list; the wait ends when another photographer sits in
        // the first card row.
        search.findViewById(R.id.right).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return name(row(list, 1)).equals("赵一");
            }
        });
        // Only one sort tab is selected at a time.
        assertTrue(search.findViewById(R.id.right).isSelected());
        assertFalse(search.findViewById(R.id.left).isSelected());

        DrawerLayout drawer = (DrawerLayout) search.findViewById(R.id.drawerlayout);
        // The filter button opens the drawer at the end edge and fills its style list; settle lets
        // the slide finish before isDrawerOpen is checked.
        search.findViewById(R.id.shaixuan).performClick();
        final ListView styles = (ListView) search.findViewById(R.id.style_list);
        waitForRows(styles, 4);
        settle(search);
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        // nothing chosen: the drawer stays and so does the list
        search.findViewById(R.id.sure_btn).performClick();
        settle(search);
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));

        styles.performItemClick(row(styles, 1), 1, 0); // 复古
        // Confirming with a style chosen filters the list: three rows are the tabs, one card and
        // the footer.
        search.findViewById(R.id.sure_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 3;
            }
        });
        settle(search);
        // The drawer closes only when the confirm applies a choice.
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));
        assertEquals("陈默", name(row(list, 1)));

        // Position 1 is the card under the sort tabs.
        list.performItemClick(row(list, 1), 1, 0);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(SheYingShiDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("p2", detail.getStringExtra("photographerId"));
        assertEquals(2, detail.getIntExtra("level", 0));
        // The time label goes on to the detail page unchanged, while the empty place is not passed
        // at all.
        assertEquals("06月01日\n09:00~12:00", detail.getStringExtra("timePeriod"));
        assertFalse(detail.hasExtra("jingdian"));
        assertEquals("{\"userId\":\"u1\",\"photographerId\":\"p2\"}",
                new com.google.gson.Gson().toJson(detail.getSerializableExtra("reserveOrderInfo")));

        // 7 photographers, 5 a page: "全部" after a load more starts again from the first page
        MoreRows.photographers(server, 4);
        // The all button clears the filter and lists page 0: tabs, five cards, footer.
        search.findViewById(R.id.search_all).performClick();
        waitForRows(list, 7); // sort tabs, 5 cards, footer
        // A load more appends the last two cards, for nine rows.
        loadMore(list);
        waitForRows(list, 9);
        // Pressed again after paging, the all button replaces the list with page 0 instead of
        // appending, so the count falls back to seven.
        search.findViewById(R.id.search_all).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 7;
            }
        });
        // after a load more, the drawer's earlier choice confirmed again starts from its first page
        loadMore(list);
        waitForRows(list, 9);
        // Seven rows again means the list was replaced from the first page, not appended to the
        // nine already shown.
        search.findViewById(R.id.shaixuan).performClick();
        search.findViewById(R.id.sure_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 7;
            }
        });
        assertEquals("陈默", name(row(list, 1)));
    }

    /** Taps the list's load-more footer. */
    static void loadMore(ListView list) {
        // The footer is the adapter's last position; for a ListView footer the adapter hands back
        // the footer view itself, and its first child takes the click.
        int footer = list.getAdapter().getCount() - 1;
        ((ViewGroup) list.getAdapter().getView(footer, null, list)).getChildAt(0).performClick();
    }

    @Test
    public void photographerPageShowsWorksAndThemesAndBooksATheme() throws Exception {
        logIn("u1");
        inNanjing();
        // as the search list starts it for 林晓 (p1)
        ReserveOrderInfo order = newOrder();
        order.setPhotographerId("p1");
        // These are the extras the search list passes; type and style arrive comma-separated.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SheYingShiDetailActivity.class)
                .putExtra("name", "林晓").putExtra("sex", "2").putExtra("touxiangUrl", "").putExtra("experienceScore", 5)
                .putExtra("score", "4.9").putExtra("type", "个人写真,情侣写真").putExtra("style", "清新,文艺").putExtra("level", 3)
                .putExtra("comment", "2").putExtra("introdution", "擅长自然光人像").putExtra("photographerId", "p1")
                .putExtra("reserveOrderInfo", order);
        SheYingShiDetailActivity page = Robolectric.buildActivity(SheYingShiDetailActivity.class, start).setup().get();
        // The comma between the kinds shows as a space.
        assertEquals("个人写真 情侣写真", ((TextView) page.findViewById(R.id.type)).getText().toString());
        // The comment count extra is shown inside the label text.
        assertEquals("用户评价（2）", ((TextView) page.findViewById(R.id.pingjia)).getText().toString());
        // The location shows the stored city's full name.
        assertEquals("南京市", ((TextView) page.findViewById(R.id.location)).getText().toString());
        final GridView works = (GridView) page.findViewById(R.id.grid_veiw);
        final ListView themes = (ListView) page.findViewById(R.id.list_view);
        // By the time both theme rows are there, the works grid has filled too.
        waitForRows(themes, 2);
        assertEquals(9, works.getAdapter().getCount()); // 12 works, 9 shown

        // A tap on work 4 opens the gallery at the same index, with the photographer id and the
        // className the gallery is told to use.
        works.performItemClick(null, 4, 0);
        Intent gallery = shadowOf(page).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(4, gallery.getIntExtra("currentItem", -1));
        assertEquals("MasterImageLoadListener", gallery.getStringExtra("className"));
        assertEquals("p1", gallery.getStringExtra("photographerId"));

        // The comments button passes only the photographer id.
        page.findViewById(R.id.comment_list_btn).performClick();
        Intent comments = shadowOf(page).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("p1", comments.getStringExtra("photographerId"));

        // the second theme row: 情侣街拍, ￥599 (原价 ￥1797)
        View couple = row(themes, 1);
        assertEquals("￥599", ((TextView) couple.findViewById(R.id.price_left_text)).getText().toString());
        assertEquals("￥1797", ((TextView) couple.findViewById(R.id.price)).getText().toString());
        // For this theme the discounted price sits in the selected left view and the middle price
        // view is hidden.
        assertTrue(couple.findViewById(R.id.price_left).isSelected());
        assertEquals(View.GONE, couple.findViewById(R.id.price_center).getVisibility());
        // Booking passes the theme id both as its own extra and inside the order.
        couple.findViewById(R.id.yuyue).performClick();
        Intent form = shadowOf(page).getNextStartedActivity();
        assertEquals(OrderInfoActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("t2", form.getStringExtra("portraitId"));
        assertEquals("2", form.getStringExtra("portraitType"));
        assertEquals("p1", form.getStringExtra("photographerId"));
        assertEquals("t2", ((ReserveOrderInfo) form.getSerializableExtra("reserveOrderInfo")).getPortraitId());
    }

    @Test
    public void commentListShowsThePhotographersComments() throws Exception {
        CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class).putExtra("photographerId", "p2"))
                .setup().get();
        ListView list = (ListView) comments.findViewById(R.id.comment_list_view);
        waitForRows(list, 3); // pull header, the comment, load-more footer
        View comment = row(list, 1);
        assertEquals("老王", ((TextView) comment.findViewById(R.id.comment_customer_name)).getText().toString());
        assertEquals("5分", ((TextView) comment.findViewById(R.id.comment_score)).getText().toString());
        assertEquals("老门东", ((TextView) comment.findViewById(R.id.comment_shoot_place)).getText().toString());
        // The comment's grid holds one picture.
        assertEquals(1, ((GridView) comment.findViewById(R.id.comment_image_gridview)).getAdapter().getCount());
    }

    @Test
    public void orderFormNeedsTimePlaceAndEverySlotThenGoesOnToTheProduct() throws Exception {
        logIn("u1");
        inNanjing();
        // as the photographer page starts it for 林晓's 森系个人写真 (t1)
        ReserveOrderInfo order = newOrder();
        order.setPhotographerId("p1");
        order.setPortraitId("t1");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OrderInfoActivity.class).putExtra("portraitId", "t1")
                .putExtra("photographerId", "p1").putExtra("portraitType", "1").putExtra("reserveOrderInfo", order);
        OrderInfoActivity form = Robolectric.buildActivity(OrderInfoActivity.class, start).setup().get();
        ListView slots = (ListView) form.findViewById(R.id.list_view);
        // Two slot rows, filled below as slots 0 and 1.
        waitForRows(slots, 2);
        // the total in the bottom bar (the slot rows have prices of their own)
        TextView price = (TextView) ((View) form.findViewById(R.id.yuanjia).getParent()).findViewById(R.id.price);
        assertEquals("￥399", price.getText().toString());
        // The form shows both the theme's price and its original price.
        assertEquals("￥1197", ((TextView) form.findViewById(R.id.yuanjia)).getText().toString());
        assertEquals("(平台提供2套，可自备1套)", ((TextView) form.findViewById(R.id.fuzhuang_miaoshu)).getText().toString());

        // next_step checks in a fixed order, first time, then place, then the set meals; each
        // missing one gives its own toast and nothing starts.
        form.findViewById(R.id.next_step).performClick();
        assertEquals("请选择预约时间!", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.paishe_time_btn).performClick();
        // Two days ahead at the earliest, skipping Mondays for this photographer.
        String date = day(freeDay(2, Calendar.MONDAY));
        // Request code 100 and result code 101 belong to the time picker, and the extras match
        // what it returns in its own test.
        Intent time = reply(form, 100, TimeSelectActivity.class, 101, new Intent().putExtra("date", date).putExtra("periodId", "1")
                .putExtra("timePeriod", date.substring(5) + "\n09:00~12:00"));
        assertEquals("p1", time.getStringExtra("photographerId"));

        form.findViewById(R.id.next_step).performClick();
        assertEquals("请选择预约景点!", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.paishe_jingdian_btn).performClick();
        // Request code 200 and result code 201 belong to the place picker.
        Intent place = reply(form, 200, PaiSheJingDianSelectActivity.class, 201,
                new Intent().putExtra("jingdian", "玄武湖").putExtra("JingdianId", "pl1"));
        assertEquals("p1", place.getStringExtra("photographerId"));

        form.findViewById(R.id.next_step).performClick();
        assertEquals("请选择服装道具!", ShadowToast.getTextOfLatestToast());
        // A free meal in slot 0 leaves the total at ￥399.
        chooseSetMeal(form, 0, false, 1, "白色连衣裙，拍摄当天由摄影师准备");
        assertEquals("￥399", price.getText().toString());
        // A paid meal at 1500 fen in slot 1 adds ￥15: 399 + 15 = 414.
        chooseSetMeal(form, 1, true, 2, "复古相机，拍摄当天由摄影师准备");
        assertEquals("￥414", price.getText().toString());

        form.findViewById(R.id.next_step).performClick();
        // With every slot filled the form opens the product step, passing the total with its ￥
        // sign and the theme's product spec ms1.
        Intent product = shadowOf(form).getNextStartedActivity();
        assertEquals(OrderInfoActivity01.class.getName(), product.getComponent().getClassName());
        assertEquals("￥414", product.getStringExtra("price"));
        assertEquals("ms1", product.getStringExtra("modelSpecId"));
        assertEquals("1", product.getStringExtra("portraitType"));
        ReserveOrderInfo filled = (ReserveOrderInfo) product.getSerializableExtra("reserveOrderInfo");
        // reserveDate keeps the full date and timePeriod only the slot, although the picker's
        // label also carried the month and day; setMeals lists the meal ids in slot order.
        assertEquals("{\"userId\":\"u1\",\"photographerId\":\"p1\",\"portraitId\":\"t1\",\"reserveDate\":\"" + date
                + "\",\"timePeriod\":\"09:00~12:00\",\"shootingPlaceId\":\"pl1\",\"shootingPlaceName\":\"玄武湖\",\"setMeals\":[\"sm1\",\"sm4\"]}",
                new com.google.gson.Gson().toJson(filled));
    }

    @Test
    public void setMealPickerShowsFreeOrPaidMealsAndHidesChosenOnes() throws Exception {
        // as the order form starts it for slot 1 of a 个人写真, with 白色连衣裙 (sm1) in slot 0
        HashMap<Integer, String> chosen = new HashMap<Integer, String>();
        chosen.put(0, "sm1");
        // position is the slot being filled, and setMealIds maps the other slots to meals already
        // in them, which the picker leaves out of the free list.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DaoJuSelectActivity.class)
                .putExtra("portraitType", "1").putExtra("position", 1).putExtra("setMealIds", chosen);
        DaoJuSelectActivity picker = Robolectric.buildActivity(DaoJuSelectActivity.class, start).setup().get();
        final ListView meals = (ListView) picker.findViewById(R.id.list_veiw);
        waitForRows(meals, 3);
        assertEquals(3, meals.getAdapter().getCount()); // tabs, 花环 (free), footer
        assertEquals("花环，拍摄当天由摄影师准备", ((TextView) row(meals, 1).findViewById(R.id.instroduction)).getText().toString());

        // Switching to the paid tab marks it selected and loads its two meals.
        picker.findViewById(R.id.right_btn).performClick();
        waitForRows(meals, 4);
        assertTrue(picker.findViewById(R.id.right_btn).isSelected());
        // pulling the paid list down loads the paid meals again
        final PullToRefreshLayout pull = (PullToRefreshLayout) picker.findViewById(R.id.refresh_view);
        // autoRefresh starts the pull without a gesture; the wait ends when the layout leaves the
        // refreshing state.
        pull.autoRefresh();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pull.getState() != PullToRefreshLayout.REFRESHING;
            }
        });
        assertEquals(4, meals.getAdapter().getCount()); // tabs, 改良汉服, 复古相机, footer
        // six more paid meals: the paid tab's next page holds the last three of them
        MoreRows.paidSetMeals(server, 6);
        // A refresh of the paid tab shows its first page, tabs, five meals and the footer; a load
        // more then appends three, for ten rows in all.
        pull.autoRefresh();
        waitForRows(meals, 7);
        loadMore(meals);
        waitForRows(meals, 10);
        assertEquals(10, meals.getAdapter().getCount());
        // Row 2 is still the second paid meal, since paging appends below it.
        View camera = row(meals, 2);
        assertEquals("￥15", ((TextView) camera.findViewById(R.id.price)).getText().toString());
        camera.findViewById(R.id.sure).performClick();
        assertEquals(301, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The price comes back as a fen string, and position echoes the slot given at start so the
        // form knows which slot to fill.
        assertEquals("sm4", result.getStringExtra("setMealId"));
        assertEquals("1500", result.getStringExtra("price"));
        assertEquals(1, result.getIntExtra("position", -1));
    }

    @Test
    public void productAndAddressStepChangesTheTotalAndPlacesTheOrder() throws Exception {
        logIn("u1");
        // a delivery address outside Nanjing (postage ￥10 a piece), as the address book keeps it
        String addressId = call("address/saveUserAddress", "{userId:'u1',realName:'小镜子',telephone:'13800000000',"
                + "regionCode:'310101',regionCodeAll:'上海市黄浦区',address:'南京东路1号'}").getString("addressId");
        // as the order form starts it for 林晓's 情侣街拍 (t2, product ms2) with 情侣白衬衫 and 轻婚纱
        String date = day(freeDay(4, Calendar.MONDAY));
        ReserveOrderInfo order = newOrder();
        order.setPhotographerId("p1");
        order.setPortraitId("t2");
        order.setReserveDate(date);
        order.setTimePeriod("09:00~12:00");
        order.setShootingPlaceId("pl6");
        order.setShootingPlaceName("颐和路");
        order.setSetMeals(new ArrayList<String>(Arrays.asList("sm5", "sm6")));
        // The price arrives already formatted with ￥, and the total starts from it.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OrderInfoActivity01.class)
                .putExtra("imageUrl", base() + "img/spec_ms2.png")
                .putExtra("content", "30页精装相册，含精修照片").putExtra("modelSpecId", "ms2").putExtra("price", "￥679")
                .putExtra("portraitType", "2").putExtra("reserveOrderInfo", order);
        OrderInfoActivity01 product = Robolectric.buildActivity(OrderInfoActivity01.class, start).setup().get();
        // The total is the price view beside the book button, not any price view inside the
        // picker's rows.
        TextView total = (TextView) ((View) product.findViewById(R.id.yuyue_rightnow).getParent()).findViewById(R.id.price);
        assertEquals("￥679", total.getText().toString());

        // Without an address no order is placed.
        product.findViewById(R.id.yuyue_rightnow).performClick();
        assertEquals("请选择收货地址!", ShadowToast.getTextOfLatestToast());

        // the cheaper album instead of the theme's own
        product.findViewById(R.id.chenpin).performClick();
        // Request code 100 is the product picker's on this screen.
        ChenPinSelectActivity picker = answer(product, 100, ChenPinSelectActivity.class, new Pick<ChenPinSelectActivity>() {
            public void on(ChenPinSelectActivity picker) throws Exception {
                ListView specs = (ListView) picker.findViewById(R.id.listview);
                waitForRows(specs, 3);
                View album = row(specs, 0);
                assertEquals("20页精装相册，含精修照片", ((TextView) album.findViewById(R.id.content)).getText().toString());
                album.findViewById(R.id.add).performClick();
                TextView difference = (TextView) ((View) picker.findViewById(R.id.sure).getParent()).findViewById(R.id.price);
                // One of the cheaper album shows a difference of ￥-60 against the theme's own
                // product.
                assertEquals("￥-60", difference.getText().toString());
                // two of the cheaper album cost more than the theme's own
                row(specs, 0).findViewById(R.id.add).performClick();
                assertEquals("￥39", difference.getText().toString());
                // The second album is removed again, leaving one before confirming.
                row(specs, 0).findViewById(R.id.sub).performClick();
                picker.findViewById(R.id.sure).performClick();
            }
        });
        // The total moves by the difference: 679 - 60 = 619, with a count of 1.
        assertEquals("￥619", total.getText().toString());
        assertEquals("1", ((TextView) product.findViewById(R.id.num)).getText().toString());

        product.findViewById(R.id.choose_address).performClick();
        AddressInfo address = new AddressInfo();
        address.addressId = addressId;
        address.realName = "小镜子";
        address.telephone = "13800000000";
        address.regionCodeAll = "上海市黄浦区";
        address.address = "南京东路1号";
        // postage is in fen, so 1000 shows as ￥10.
        address.postage = 1000;
        // Request code 200 and result code 201 belong to the address book.
        reply(product, 200, AddressListActivity.class, 201, new Intent().putExtra("addressInfo", address));
        // Once an address is set the choose button hides, the address shows region then street,
        // and postage is added: 619 + 10 = 629.
        assertEquals(View.GONE, product.findViewById(R.id.choose_address).getVisibility());
        assertEquals("上海市黄浦区南京东路1号", ((TextView) product.findViewById(R.id.addressdetail)).getText().toString());
        assertEquals("￥10", ((TextView) product.findViewById(R.id.price_postage_total)).getText().toString());
        assertEquals("￥629", total.getText().toString());

        product.findViewById(R.id.yuyue_rightnow).performClick();
        final ShadowActivity shadow = shadowOf(product);
        // The order is placed over the network, so the test waits until the confirmation screen
        // has been started.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadow.peekNextStartedActivity() != null;
            }
        });
        Intent confirm = shadow.getNextStartedActivity();
        assertEquals(OrderInfoActivity02.class.getName(), confirm.getComponent().getClassName());
        // The placed order is read back by the id the confirmation intent carries.
        JSONObject placed = call("order/orderDetail", "{orderId:'" + confirm.getStringExtra("orderId") + "'}").getJSONObject("orderInfo");
        assertEquals(62900, placed.getInt("orderPrice")); // the server's sum agrees with the screen
        // The order keeps the spec the product picker chose, not the theme's own.
        assertEquals("10寸精装相册", placed.getJSONArray("modelList").getJSONObject(0).getString("spec_name"));
        assertEquals("小镜子", placed.getString("realName"));
    }

    @Test
    public void themeWithoutProductIsReservedFromTheOrderForm() throws Exception {
        logIn("u1");
        // as the photographer page starts it for 赵一's 都市时尚写真 (t5, no product), the time and
        // place already chosen on the filter form
        String date = day(freeDay(1, Calendar.WEDNESDAY));
        ReserveOrderInfo order = newOrder();
        order.setPhotographerId("p3");
        order.setPortraitId("t5");
        order.setReserveDate(date);
        order.setTimePeriod("14:00~17:00");
        order.setShootingPlaceId("pl5");
        order.setShootingPlaceName("青奥公园");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OrderInfoActivity.class).putExtra("portraitId", "t5")
                .putExtra("photographerId", "p3").putExtra("portraitType", "1").putExtra("reserveOrderInfo", order);
        OrderInfoActivity form = Robolectric.buildActivity(OrderInfoActivity.class, start).setup().get();
        waitForRows((ListView) form.findViewById(R.id.list_view), 2);
        // A theme with no product turns the button into direct booking.
        assertEquals("立即预约", ((TextView) form.findViewById(R.id.order_info_btn_tv)).getText().toString());
        // Time and place already in the order are shown without asking again; the time label is
        // rebuilt from reserveDate without its year.
        assertEquals(date.substring(5) + "\n14:00~17:00", ((TextView) form.findViewById(R.id.time)).getText().toString());
        assertEquals("青奥公园", ((TextView) form.findViewById(R.id.location)).getText().toString());

        // one slot left empty
        ((ListView) form.findViewById(R.id.list_view)).performItemClick(null, 0, 0);
        // Request code 0 is slot 0; the result carries content, style, price in fen, the meal id
        // and the position.
        reply(form, 0, DaoJuSelectActivity.class, 301, new Intent().putExtra("content", "花环").putExtra("style", "道具")
                .putExtra("price", "0").putExtra("setMealId", "sm3").putExtra("position", 0));
        // One empty slot is enough to block booking.
        form.findViewById(R.id.next_step).performClick();
        assertEquals("请选择服装道具!", ShadowToast.getTextOfLatestToast());
        ((ListView) form.findViewById(R.id.list_view)).performItemClick(null, 1, 0);
        // The paid meal in slot 1 costs 3000 fen.
        reply(form, 1, DaoJuSelectActivity.class, 301, new Intent().putExtra("content", "改良汉服").putExtra("style", "服装")
                .putExtra("price", "3000").putExtra("setMealId", "sm2").putExtra("position", 1));

        form.findViewById(R.id.next_step).performClick();
        final ShadowActivity shadow = shadowOf(form);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadow.peekNextStartedActivity() != null;
            }
        });
        Intent confirm = shadow.getNextStartedActivity();
        assertEquals(OrderInfoActivity02.class.getName(), confirm.getComponent().getClassName());
        // The confirmation is opened with FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((confirm.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        JSONObject placed = call("order/orderDetail", "{orderId:'" + confirm.getStringExtra("orderId") + "'}").getJSONObject("orderInfo");
        assertEquals(22900, placed.getInt("orderPrice"));
        assertEquals("14:00~17:00", placed.getString("timePeriod"));
        // Status 1 is what a placed order that is not paid holds, as the confirmation test shows
        // for o4.
        assertEquals(1, placed.getInt("orderStatus"));
    }

    @Test
    public void confirmationAppliesAFittingCouponAndPaymentLeavesTheOrderUnpaid() throws Exception {
        logIn("u1");
        // as the order form starts it, for the unpaid 情侣街拍 order o4 (￥599)
        OrderInfoActivity02 confirm = Robolectric.buildActivity(OrderInfoActivity02.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderInfoActivity02.class).putExtra("orderId", "o4")).setup().get();
        final TextView pay = (TextView) confirm.findViewById(R.id.act_price);
        // The pay amount is only filled once the order has loaded, so the wait is on a non-empty
        // label.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pay.getText().length() > 0;
            }
        });
        assertEquals("￥599", ((TextView) confirm.findViewById(R.id.total_price)).getText().toString());
        assertEquals("颐和路", ((TextView) confirm.findViewById(R.id.jingdian)).getText().toString());
        assertEquals("入镜2人", ((TextView) confirm.findViewById(R.id.people_num)).getText().toString());
        // The delivery address block stays hidden for this order.
        assertEquals(View.GONE, confirm.findViewById(R.id.address).getVisibility());

        // a coupon for another kind of photo is refused
        confirm.findViewById(R.id.use_coupon).performClick();
        // A couponType 1 coupon does not fit this order's kind, so the screen toasts and leaves
        // the amount.
        reply(confirm, 100, CouponListActivity.class, 101, new Intent().putExtra("couponInfo", coupon(
                "{id:'cp2',money:20,couponType:1,couponTypeName:'个人写真券',canDate:'2030-12-31 23:59:59',state:'1'}")));
        assertEquals("优惠券不适用该订单的写真类型！", ShadowToast.getTextOfLatestToast());
        assertEquals("￥599", pay.getText().toString());
        confirm.findViewById(R.id.use_coupon).performClick();
        // A general coupon, type 0, takes its money off: 599 - 10 = 589, shown without the ￥ sign.
        reply(confirm, 100, CouponListActivity.class, 101, new Intent().putExtra("couponInfo", coupon(
                "{id:'cp1',money:10,couponType:0,couponTypeName:'通用券',canDate:'2030-12-31 23:59:59',state:'1'}")));
        assertEquals("589", pay.getText().toString());
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.order_coupon_info).getVisibility());
        // Only the date part of canDate is shown.
        assertEquals("2030-12-31", ((TextView) confirm.findViewById(R.id.can_date)).getText().toString());

        // Payment does not complete here, so the screen toasts with the order number, opens
        // nothing, and the server still has status 1.
        confirm.findViewById(R.id.reserveNow).performClick();
        assertEquals("订单SJ20160504支付未完成", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(confirm).getNextStartedActivity());
        assertEquals(1, call("order/orderDetail", "{orderId:'o4'}").getJSONObject("orderInfo").getInt("orderStatus"));

        // Back goes to the root screen with FLAG_ACTIVITY_CLEAR_TOP rather than back to the order
        // form.
        confirm.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent home = shadowOf(confirm).getNextStartedActivity();
        assertEquals(RootViewActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void olderTimeTableDisablesRestDaysAndReturnsTheChosenSlot() throws Exception {
        // started as the time picker is, for 陈默 (p2), who rests on Tuesdays
        PaiSheTimeSelectActivity picker = Robolectric.buildActivity(PaiSheTimeSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PaiSheTimeSelectActivity.class).putExtra("photographerId", "p2"))
                .setup().get();
        final TableLayout table = (TableLayout) picker.findViewById(R.id.table_layout);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Six rows of five day cells, thirty days in all.
                return table.getChildCount() == 6;
            }
        });
        // the cells run from tomorrow, 5 a row; the first Tuesday cannot be chosen
        int tuesday = 0;
        while (Calendar.TUESDAY != dayOfWeek(tuesday + 1)) tuesday++;
        assertFalse(timeCell(table, tuesday).isEnabled());
        // Cell 0 unless that is the Tuesday, then cell 1.
        int free = tuesday == 0 ? 1 : 0;
        assertTrue(timeCell(table, free).isEnabled());

        timeCell(table, free).performClick();
        assertEquals(7, table.getChildCount()); // the two slots open under the row
        // Searching the whole table finds the morning slot in the one opened slot row.
        TextView morning = (TextView) table.findViewById(R.id.left_time);
        assertEquals("09:00~12:00", morning.getText().toString());
        // A tap on a slot finishes at once with code 101, with no confirm step.
        morning.performClick();
        assertEquals(101, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // Cell free is free + 1 days from today, because the cells start tomorrow.
        assertEquals(day(free + 1), result.getStringExtra("date"));
        assertEquals("1", result.getStringExtra("periodId"));
        assertEquals(day(free + 1).substring(5) + "\n09:00~12:00", result.getStringExtra("timePeriod"));
    }

    @Test
    public void slidePageShowsItsLoadingAndOpensAGoLinkWithItsAddressAndType() {
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", base() + "page/ad1.html"))
                .setup().get();
        WebView web = (WebView) page.findViewById(R.id.web_view);
        // The chrome client's progress drives the screen's loading dialog: shown at 30, hidden at
        // 100.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 30);
        assertTrue(page.httpUtil.dialog.isShowing());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertFalse(page.httpUtil.dialog.isShowing());

        // a link on the page naming a picture and its type
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "go://com.example.viewer?action=android.intent.action.VIEW&dataurl=" + Uri.encode(base() + "img/ad1.png") + "&datatype=image/png"));
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(Uri.parse(base() + "img/ad1.png"), open.getData());
        assertEquals("image/png", open.getType());
    }

    @Test
    public void productPickerConfirmWaitsForTheListAndPicturesKeepTheChoice() throws Exception {
        // as the product step starts it for 情侣街拍 (t2), with two of its own album (ms2) chosen
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ChenPinSelectActivity.class).putExtra("portraitId", "t2")
                .putExtra("modelSpecIdChoosed", "ms2").putExtra("portraitModelSpecId", "ms2").putExtra("numChoosed", 2);
        ActivityController<ChenPinSelectActivity> controller = Robolectric.buildActivity(ChenPinSelectActivity.class, start).create();
        ChenPinSelectActivity picker = controller.get();
        // confirm before the list has come does nothing
        picker.findViewById(R.id.sure).performClick();
        assertFalse(picker.isFinishing());
        // Only now does the screen start, resume and show, and its list fill.
        controller.start().resume().visible();
        ListView specs = (ListView) picker.findViewById(R.id.listview);
        waitForRows(specs, 3);
        // looking at another album's pictures keeps the chosen album and its count
        row(specs, 0).findViewById(R.id.chengpin_image).performClick();
        assertEquals(GalleryActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        picker.findViewById(R.id.sure).performClick();
        // Result 101 carries the spec id and count the picker was started with.
        assertEquals(101, shadowOf(picker).getResultCode());
        assertEquals("ms2", shadowOf(picker).getResultIntent().getStringExtra("modelSpecId"));
        assertEquals(2, shadowOf(picker).getResultIntent().getIntExtra("num", -1));
    }

    @Test
    public void timePickerForgetsTheSlotOfAnotherDay() throws Exception {
        TimeSelectActivity picker = Robolectric.buildActivity(TimeSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TimeSelectActivity.class).putExtra("photographerId", "p2"))
                .setup().get();
        final LinearLayout days = (LinearLayout) picker.findViewById(R.id.time_select_layout);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return days.getChildCount() == 12;
            }
        });
        // The first free day from tomorrow, skipping Tuesdays.
        int d = freeDay(1, Calendar.TUESDAY);
        cell(days, d).performClick();
        // The slot row of day d is the odd child after its day row: d / 5 * 2 + 1.
        GridView slots = (GridView) days.getChildAt(d / 5 * 2 + 1).findViewById(R.id.time_grid_view);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        slots.getChildAt(0).findViewById(R.id.time).performClick();
        ShadowLooper.idleMainLooper();
        // another day, and no slot of its own
        cell(days, freeDay(d + 1, Calendar.TUESDAY)).performClick();
        // Choosing another day drops the earlier slot, so confirming asks for a time and the
        // picker stays open.
        picker.findViewById(R.id.reserve_time_tv).performClick();
        assertEquals("请选择一个时间", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void photographerSearchEndsAPullThatGetsNoAnswer() throws Exception {
        logIn("u1");
        inNanjing();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), YuYueSheYingShiActivity.class)
                .putExtra("reserveOrderInfo", newOrder()).putExtra("cityCode", "320100");
        YuYueSheYingShiActivity search = Robolectric.buildActivity(YuYueSheYingShiActivity.class, start).setup().get();
        // Three rows show that the list loaded before the server goes away.
        waitForRows((ListView) search.findViewById(R.id.list_veiw), 3);
        PullToRefreshLayout pull = (PullToRefreshLayout) search.findViewById(R.id.refresh_view);
        // With the server stopped the pull fails; the screen toasts and the layout leaves
        // REFRESHING instead of staying in it.
        stopServer();
        FeedTest.pullDown(pull);
        waitForToast("网络异常！");
        assertTrue(pull.getState() != PullToRefreshLayout.REFRESHING);
        // Started again so the server is up when the test ends.
        startServer();
    }

    @Test
    public void confirmationChargesTheOrderPriceToTheFen() throws Exception {
        logIn("u1");
        // The order's price is set to 59950 fen, not a whole number of yuan.
        MoreRows.orderPrice(server, "o4", 59950);
        OrderInfoActivity02 confirm = Robolectric.buildActivity(OrderInfoActivity02.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderInfoActivity02.class).putExtra("orderId", "o4")).setup().get();
        final TextView pay = (TextView) confirm.findViewById(R.id.act_price);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pay.getText().length() > 0;
            }
        });
        // 59950 fen shows as ￥599.5, keeping the fen instead of rounding to yuan.
        assertEquals("￥599.5", pay.getText().toString());
        confirm.findViewById(R.id.use_coupon).performClick();
        reply(confirm, 100, CouponListActivity.class, 101, new Intent().putExtra("couponInfo", coupon(
                "{id:'cp1',money:10,couponType:0,couponTypeName:'通用券',canDate:'2030-12-31 23:59:59',state:'1'}")));
        // The coupon's 10 yuan comes off the exact amount: 599.5 - 10 = 589.5.
        assertEquals("589.5", pay.getText().toString());
    }

    @Test
    public void homeWithoutACityThenPagesToItsEndAndListsAgainFromTheFirstPage() throws Exception {
        logIn("u1");
        MoreRows.photographers(server, 2); // 5 Nanjing photographers: one full page
        // The controller is kept so the host can be paused and resumed later.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        YuepaiListFragment home = new YuepaiListFragment();
        host.get().getFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        final ListView list = (ListView) home.getView().findViewById(R.id.list_view);
        // not located, so no city yet: choosing a photographer searches every city
        row(list, 1).findViewById(R.id.xuansheyingshi_btn).performClick();
        Intent search = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(YuYueSheYingShiActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("", search.getStringExtra("cityCode"));
        row(list, 1).findViewById(R.id.yijianyuyue_btn).performClick();
        // The form that the other button starts has to come up from that very intent.
        Robolectric.buildActivity(YiJianYuYueActivity.class, shadowOf(host.get()).getNextStartedActivity()).setup();

        // located when the screen comes back
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.05);
        fix.setLongitude(118.78);
        shadowOf(lm).simulateLocation(fix);
        host.pause().stop().restart().start().resume();
        final Callable<Boolean> rows8 = new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 8; // pull header, buttons, 5 cards, load-more footer
            }
        };
        waitFor(rows8);
        // The footer is position 7 and its first child the load-more text, whose label and
        // visibility are read below.
        final View more = ((ViewGroup) list.getAdapter().getView(7, null, list)).getChildAt(0);
        Callable<Boolean> moreShown = new Callable<Boolean>() {
            public Boolean call() {
                return more.getVisibility() == View.VISIBLE;
            }
        };
        // the page after the last full one is empty: loading stops and load-more goes away
        loadMore(list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return more.getVisibility() == View.GONE;
            }
        });
        // No card was added by the empty page.
        assertTrue(rows8.call());
        // the city chosen again lists from its first page
        home.onActivityResult(100, 101, null);
        // The footer shows again and the list holds one page.
        waitFor(moreShown);
        assertTrue(rows8.call());
        // after a second page, coming back to the screen lists from the first page again
        MoreRows.photographers(server, 4);
        loadMore(list);
        waitForRows(list, 10);
        host.pause().stop().restart().start().resume();
        waitFor(moreShown);
        assertTrue(rows8.call());
        // a load-more that gets no answer stops loading, so the next one can be tried
        stopServer();
        loadMore(list);
        waitForToast("网络异常！");
        startServer();
        // The footer's label returns to its idle text, so another load more can be tried.
        assertEquals("上拉加载更多", ((TextView) more).getText().toString());
    }
}
