/*
 * Robolectric tests that follow u1's orders through their stages against the test backend. They
 * cover the list tabs by state, cancelling, choosing the photos to retouch, confirming the
 * retouched ones, the comment with pictures, and the product photos. The helpers listed and rate
 * read the backend through BookingTest.call, and detail builds the detail screen with the same
 * extras the order list sends. answer and choosePhotos play a screen started for a result and feed
 * its result back to the caller. Each test checks the UI (texts, drawable levels, toasts, next
 * intents) and then the server's order fields orderShootRate and orderStatus.
 */
package com.ralvador.photogenic;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralvador.photogenic.activity.ConfirmSelectImageActivity;
import com.ralvador.photogenic.activity.ImageChooseActivity;
import com.ralvador.photogenic.activity.ModelChooseActivity;
import com.ralvador.photogenic.activity.OrderActivity;
import com.ralvador.photogenic.activity.OrderCancleActivity;
import com.ralvador.photogenic.activity.OrderDetailActivity;
import com.ralvador.photogenic.activity.OrderInfoActivity02;
import com.ralvador.photogenic.activity.PhotoGridThumbActivity;
import com.ralvador.photogenic.activity.PhotoViewActivity;
import com.ralvador.photogenic.activity.RootViewActivity;
import com.ralvador.photogenic.activity.SelectImagePhotoViewActivity;
import com.ralvador.photogenic.activity.SubmitCommentActivity;
import com.ralvador.photogenic.activity.UnsatisfiedAdviceActivity;
import com.ralvador.photogenic.info.OrderInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import backend.MoreRows;

import static com.ralvador.photogenic.BookingTest.answer;
import static com.ralvador.photogenic.BookingTest.base;
import static com.ralvador.photogenic.BookingTest.call;
import static com.ralvador.photogenic.BookingTest.row;
import static com.ralvador.photogenic.BookingTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The orders of user u1 and their stages: the order list, cancelling, choosing photos to retouch,
 * confirming the retouched ones, the comment and the products.
 */
public class OrderTest extends AppTestBase {

    /** The order as the order list holds it (and hands it to the detail screen). */
    private static OrderInfo listed(String orderId) throws Exception {
        // Scans u1's order list for orderId and turns that JSON object into an OrderInfo with
        // Gson, so the extra has the shape the list screen passes on; no match fails the test with
        // the id.
        JSONArray orders = call("order/userOrderList", "{userId:'u1'}").getJSONArray("orderList");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("orderId").equals(orderId)) {
                return new Gson().fromJson(orders.getJSONObject(i).toString(), OrderInfo.class);
            }
        }
        throw new AssertionError("no order " + orderId);
    }

    private static int rate(String orderId) throws Exception {
        // orderShootRate is the stage number the tests compare, for example 3 for o1 before its
        // retouch choice and 8 after.
        return call("order/orderDetail", "{orderId:'" + orderId + "'}").getJSONObject("orderInfo").getInt("orderShootRate");
    }

    /** The order detail screen as the order list opens it. */
    private static ActivityController<OrderDetailActivity> detail(String orderId) throws Exception {
        // The extras orderInfo and from=OrderListFragment are the ones the first test sees a list
        // tap send.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("orderInfo", listed(orderId)).putExtra("from", "OrderListFragment");
        ActivityController<OrderDetailActivity> controller = Robolectric.buildActivity(OrderDetailActivity.class, start).setup();
        final TextView name = (TextView) controller.get().findViewById(R.id.photographer_name);
        // A non-empty photographer name is taken as the end of the screen's load; the controller
        // is returned so tests can pause and resume it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return name.getText().length() > 0;
            }
        });
        return controller;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Fragment shownTab(OrderActivity orders) {
        // Idling first lets pending fragment transactions commit; the result is null when no tab
        // fragment was added.
        ShadowLooper.idleMainLooper();
        return orders.getFragmentManager().findFragmentById(R.id.order_list);
    }

    /** The row of orderId in the list of the shown tab, or -1. */
    private static int rowOf(ListView list, String orderId) {
        // Matches on getOrderId of each adapter item; -1 lets tests assert that an order is
        // missing from a tab.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((OrderInfo) list.getAdapter().getItem(i)).getOrderId().equals(orderId)) return i;
        }
        return -1;
    }

    private static int level(View row, int icon) {
        // In these tests level 2 marks a chosen icon and 1 one that is not, as the satisfied and
        // unsatisfied checks show.
        return ((ImageView) row.findViewById(icon)).getDrawable().getLevel();
    }

    /** Taps the add tile of the comment's picture grid and then the popup's entry `entry`. */
    private static void addPicture(SubmitCommentActivity comment, int entry) {
        GridView pictures = (GridView) comment.findViewById(R.id.comment_image_grid_view);
        // The short idle lets the grid lay out its children; the last cell is the add tile.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        int last = pictures.getAdapter().getCount() - 1;
        pictures.performItemClick(pictures.getChildAt(last), last, 0);
        WindowManager windows = (WindowManager) comment.getSystemService(Context.WINDOW_SERVICE);
        // The popup is a window of its own, so its views are found through the shadow window
        // manager; the last added view is taken as the popup.
        List<View> shown = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        shown.get(shown.size() - 1).findViewById(entry).performClick();
    }

    /** Checks the first `n` photos of the photo chooser that caller opened for requestCode, and confirms. */
    private static void choosePhotos(android.app.Activity caller, int requestCode, final int n) throws Exception {
        // The chooser is played through answer with the caller's requestCode; it waits for its 6
        // photos, checks the first n and confirms.
        answer(caller, requestCode, ImageChooseActivity.class, new BookingTest.Pick<ImageChooseActivity>() {
            public void on(ImageChooseActivity chooser) throws Exception {
                final GridView photos = (GridView) chooser.findViewById(R.id.photo_grid_view);
                waitFor(new Callable<Boolean>() {
                    public Boolean call() {
                        return photos.getAdapter().getCount() == 6;
                    }
                });
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                for (int i = 0; i < n; i++) photos.getChildAt(i).findViewById(R.id.photo_grid_item_check_btn).performClick();
                chooser.findViewById(R.id.photo_grid_view_sure).performClick();
            }
        });
    }

    @Test
    public void ordersAreSortedIntoTabsByStateAndOpenByType() throws Exception {
        logIn("u1");
        // The first tab fragment is added asynchronously, so its presence is waited for.
        final OrderActivity orders = Robolectric.setupActivity(OrderActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shownTab(orders) != null;
            }
        });
        // tab 1: the unpaid order o4
        ListView list = (ListView) shownTab(orders).getView().findViewById(R.id.order_list);
        // The unpaid o4 is in the first tab and the paid o1 is not.
        int unpaid = rowOf(list, "o4");
        assertTrue(unpaid >= 0);
        assertEquals("待付款", ((TextView) row(list, unpaid).findViewById(R.id.order_status)).getText().toString());
        assertEquals("599", ((TextView) row(list, unpaid).findViewById(R.id.order_price)).getText().toString());
        assertEquals(-1, rowOf(list, "o1"));
        // An unpaid order opens the payment screen with only its orderId, unlike the detail
        // screen, which gets the whole OrderInfo.
        list.performItemClick(row(list, unpaid), unpaid, 0);
        Intent pay = shadowOf(orders).getNextStartedActivity();
        assertEquals(OrderInfoActivity02.class.getName(), pay.getComponent().getClassName());
        assertEquals("o4", pay.getStringExtra("orderId"));

        // tab 2: the paid order o1, being shot
        orders.findViewById(R.id.state_start).performClick();
        // After the state_start tap, shownTab returns the fragment now in the container.
        list = (ListView) shownTab(orders).getView().findViewById(R.id.order_list);
        int going = rowOf(list, "o1");
        assertEquals("进行中", ((TextView) row(list, going).findViewById(R.id.order_status)).getText().toString());
        assertEquals(-1, rowOf(list, "o4"));
        list.performItemClick(row(list, going), going, 0);
        Intent detail = shadowOf(orders).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("OrderListFragment", detail.getStringExtra("from"));
        // The OrderInfo extra is read back as a Serializable.
        assertEquals("o1", ((OrderInfo) detail.getSerializableExtra("orderInfo")).getOrderId());
    }

    @Test
    public void anUnpaidOrderIsCancelledOnlyOnce() throws Exception {
        logIn("u1");
        // an order of u1's own, for 陈默 (p2, resting on Tuesdays) in an afternoon two weeks on
        Calendar c = Calendar.getInstance();
        // Two weeks on; if that day is a Tuesday the order moves to Wednesday.
        c.add(Calendar.DAY_OF_MONTH, 14);
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) c.add(Calendar.DAY_OF_MONTH, 1);
        String orderId = call("order/reserveOrder", "{userId:'u1',photographerId:'p2',portraitId:'t3',reserveDate:'"
                + new SimpleDateFormat("yyyy年MM月dd日").format(c.getTime()) + "',timePeriod:'14:00~17:00',shootingPlaceId:'pl3',"
                + "shootingPlaceName:'老门东',setMeals:[],intoMirroId:'0'}").getString("orderId");
        // The freshly reserved order as the list holds it; the same intent is reused for the
        // second attempt.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OrderCancleActivity.class).putExtra("orderInfo", listed(orderId));

        final OrderCancleActivity cancel = Robolectric.buildActivity(OrderCancleActivity.class, start).setup().get();
        cancel.findViewById(R.id.order_cancel_btn).performClick();
        // The successful cancel ends by starting the root screen, so the toast is checked once
        // that start exists.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(cancel).peekNextStartedActivity() != null;
            }
        });
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("取消订单成功!"));
        Intent home = shadowOf(cancel).getNextStartedActivity();
        assertEquals(RootViewActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // orderStatus 4 is the cancelled state asserted here.
        assertEquals(4, call("order/orderDetail", "{orderId:'" + orderId + "'}").getJSONObject("orderInfo").getInt("orderStatus"));

        // cancelling it again is refused
        OrderCancleActivity again = Robolectric.buildActivity(OrderCancleActivity.class, start).setup().get();
        // The stale OrderInfo from the start intent is sent again; the server's refusal shows as a
        // toast and nothing is started.
        again.findViewById(R.id.order_cancel_btn).performClick();
        waitForToast("订单当前状态不能取消");
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void photosToRetouchMustNumberExactlyAsAgreed() throws Exception {
        logIn("u1");
        // o1: the shoot is done, 6 of its 12 photos go to retouching
        ActivityController<OrderDetailActivity> controller = detail("o1");
        OrderDetailActivity detail = controller.get();
        assertEquals("点击选择需要精修的照片！", text(detail, R.id.order_process_hint));
        // At this stage the process bar shows level 1.
        assertEquals(1, ((ImageView) detail.findViewById(R.id.process_bar_IV)).getDrawable().getLevel());
        detail.findViewById(R.id.photographer_tel).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL only opens the dialer with the number filled in.
        assertEquals("tel:13900000001", dial.getDataString());
        detail.findViewById(R.id.order_detail_cancel).performClick();
        Intent cancel = shadowOf(detail).getNextStartedActivity();
        assertEquals(OrderCancleActivity.class.getName(), cancel.getComponent().getClassName());
        assertEquals("o1", ((OrderInfo) cancel.getSerializableExtra("orderInfo")).getOrderId());
        detail.findViewById(R.id.order_process_btn).performClick();
        Intent start = shadowOf(detail).getNextStartedActivity();
        assertEquals(PhotoGridThumbActivity.class.getName(), start.getComponent().getClassName());

        // Built from the intent the detail screen started, so it carries the same order.
        final PhotoGridThumbActivity grid = Robolectric.buildActivity(PhotoGridThumbActivity.class, start).setup().get();
        final GridView photos = (GridView) grid.findViewById(R.id.photo_grid_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // o1 has 12 shot photos.
                return photos.getAdapter().getCount() == 12;
            }
        });
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        for (int i = 0; i < 3; i++) photos.getChildAt(i).findViewById(R.id.photo_grid_item_check_btn).performClick();
        // The counter reads chosen/required: three of six.
        assertEquals("3/6", text(grid, R.id.photo_grid_view_page_text));
        assertEquals(2, ((ImageView) photos.getChildAt(0).findViewById(R.id.photo_grid_item_check_img)).getDrawable().getLevel());

        // too few photos: the submit is refused
        grid.findViewById(R.id.photo_grid_view_sure).performClick();
        // Confirms the dialog; with 3 of 6 chosen the screen must refuse.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("需要选择6张！", ShadowToast.getTextOfLatestToast());
        // The sleep and idle give any delayed submit time to land; the screen stays open and the
        // stage stays 3.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertFalse(grid.isFinishing()); // nothing was sent
        assertEquals(3, rate("o1"));

        // the fourth is chosen in the large view
        photos.performItemClick(photos.getChildAt(3), 3, 0);
        answer(grid, 200, PhotoViewActivity.class, new BookingTest.Pick<PhotoViewActivity>() {
            public void on(PhotoViewActivity view) {
                assertEquals("4/12", text(view, R.id.photo_view_page_info));
                view.findViewById(R.id.photo_view_satisfied_btn).performClick();
                assertEquals(2, ((ImageView) view.findViewById(R.id.photo_view_check_image_view)).getDrawable().getLevel());
                view.findViewById(R.id.back_btn).performClick();
            }
        });
        assertEquals("4/6", text(grid, R.id.photo_grid_view_page_text));
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        // After 4 chosen, the fifth and sixth fill the six slots and the seventh is refused with
        // the maximum toast, leaving 6/6.
        for (int i = 4; i < 7; i++) photos.getChildAt(i).findViewById(R.id.photo_grid_item_check_btn).performClick();
        assertEquals("最多选择6张！", ShadowToast.getTextOfLatestToast());
        assertEquals("6/6", text(grid, R.id.photo_grid_view_page_text));

        grid.findViewById(R.id.photo_grid_view_sure).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.isFinishing();
            }
        });
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        // The server moves o1 to stage 8 once the six are submitted.
        assertEquals(8, rate("o1"));

        // back on the detail screen: waiting for the retouched photos
        controller.pause().resume();
        // The pause and resume above make the detail screen show the new stage.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(controller.get(), R.id.order_process_hint).equals("等待摄影师上传精修片！");
            }
        });
        assertEquals(View.GONE, detail.findViewById(R.id.order_process_btn).getVisibility());

        // the retouched photos are up: back on the screen, the button is there again
        MoreRows.orderStage(server, "o1", 4);
        controller.pause().resume();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(controller.get(), R.id.order_process_hint).equals("点击确认精修片效果！");
            }
        });
        assertEquals(View.VISIBLE, detail.findViewById(R.id.order_process_btn).getVisibility());
    }

    @Test
    public void retouchedPhotosAreAllConfirmedBeforeTheComment() throws Exception {
        logIn("u1");
        // o2: three retouched photos to judge
        OrderDetailActivity detail = detail("o2").get();
        assertEquals("确认精修图", ((TextView) detail.findViewById(R.id.order_process_btn)).getText().toString());
        detail.findViewById(R.id.order_process_btn).performClick();
        Intent start = shadowOf(detail).getNextStartedActivity();
        final ConfirmSelectImageActivity confirm = Robolectric.buildActivity(ConfirmSelectImageActivity.class, start).setup().get();
        final ListView photos = (ListView) confirm.findViewById(R.id.select_image_list);
        // o2 has three retouched photos, one row each.
        waitForRows(photos, 3);

        // the first one is not liked: the large view takes a remark
        photos.performItemClick(row(photos, 0), 0, 0);
        answer(confirm, 200, SelectImagePhotoViewActivity.class, new BookingTest.Pick<SelectImagePhotoViewActivity>() {
            public void on(final SelectImagePhotoViewActivity view) throws Exception {
                assertEquals("1/3", text(view, R.id.photo_view_page_info));
                view.findViewById(R.id.photo_view_unsatisfied_btn).performClick();
                answer(view, 100, UnsatisfiedAdviceActivity.class, new BookingTest.Pick<UnsatisfiedAdviceActivity>() {
                    public void on(UnsatisfiedAdviceActivity advice) {
                        ((EditText) advice.findViewById(R.id.unsatisfied_advice_text)).setText("脸再修瘦一点");
                        advice.findViewById(R.id.unsatisfied_advice_sure_btn).performClick();
                    }
                });
                assertEquals(2, ((ImageView) view.findViewById(R.id.photo_view_unsatisfied_image_view)).getDrawable().getLevel());
                view.findViewById(R.id.back_btn).performClick();
            }
        });
        // The remark given in the large view shows on row 0 as a chosen unsatisfied icon.
        assertEquals(2, level(row(photos, 0), R.id.confirm_select_image_unsatisfied_iv));
        // two are still open: nothing is sent
        confirm.findViewById(R.id.photo_view_sure_btn).performClick();
        // Rows 1 and 2 are still unjudged, so nothing is sent.
        assertEquals("还有照片没有确认哦！", ShadowToast.getTextOfLatestToast());

        // on second thought all three are liked
        for (int i = 0; i < 3; i++) row(photos, i).findViewById(R.id.confirm_select_image_satisfied_btn).performClick();
        // Marking row 0 satisfied clears its unsatisfied mark: satisfied goes to level 2,
        // unsatisfied back to 1.
        assertEquals(2, level(row(photos, 0), R.id.confirm_select_image_satisfied_iv));
        assertEquals(1, level(row(photos, 0), R.id.confirm_select_image_unsatisfied_iv));
        confirm.findViewById(R.id.photo_view_sure_btn).performClick();
        // Once all three are confirmed, the screen finishes and opens the comment screen for o2,
        // and the server stage becomes 9.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return confirm.isFinishing();
            }
        });
        Intent comment = shadowOf(confirm).getNextStartedActivity();
        assertNotNull(comment);
        assertEquals(SubmitCommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("o2", ((OrderInfo) comment.getSerializableExtra("orderInfo")).getOrderId());
        assertEquals(9, rate("o2"));
    }

    @Test
    public void commentWithPicturesThenTheProductPhotos() throws Exception {
        logIn("u1");
        // o3: retouching confirmed, the album ms1 still to be made
        OrderDetailActivity detail = detail("o3").get();
        // For o3 the process button leads to the comment.
        assertEquals("进行评价", ((TextView) detail.findViewById(R.id.order_process_btn)).getText().toString());
        detail.findViewById(R.id.order_process_btn).performClick();
        Intent start = shadowOf(detail).getNextStartedActivity();
        final SubmitCommentActivity comment = Robolectric.buildActivity(SubmitCommentActivity.class, start).setup().get();

        EditText words = (EditText) comment.findViewById(R.id.comment_content_text);
        words.setText("很好");
        // Submitting with no stars set is refused before the length of the text is checked.
        comment.findViewById(R.id.submit_comment_btn).performClick();
        assertEquals("请点击五角星进行打分哦！", ShadowToast.getTextOfLatestToast());
        for (int bar : new int[]{R.id.shoushi_ratingbar, R.id.paishe_ratingbar, R.id.xiupain_ratingbar, R.id.huazhuang_ratingbar}) {
            ((RatingBar) comment.findViewById(bar)).setRating(bar == R.id.huazhuang_ratingbar ? 4 : 5);
        }
        // With the four ratings set (three 5s and one 4), the short text is refused next, asking
        // for at least 15 characters.
        comment.findViewById(R.id.submit_comment_btn).performClick();
        assertEquals("多给摄影师点评价吧，至少15字！", ShadowToast.getTextOfLatestToast());

        // a retouched photo of the order, and a picture from the phone's gallery
        addPicture(comment, R.id.paizhao_tv_pwctx);
        // Peeked, not taken, so choosePhotos can answer the same start; the chooser is told 4
        // photos may be picked.
        ShadowActivity.IntentForResult mine = shadowOf(comment).peekNextStartedActivityForResult();
        assertEquals(4, mine.intent.getIntExtra("selectImageNum", 0));
        // Picks one retouched photo of the order through request 300.
        choosePhotos(comment, 300, 1);
        addPicture(comment, R.id.xiangce_tv_pwctx);
        // The gallery start is taken from the for-result list; the next line drops the same start
        // from the plain list, so the later read finds the ModelChooseActivity start.
        ShadowActivity.IntentForResult gallery = shadowOf(comment).getNextStartedActivityForResult();
        shadowOf(comment).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        assertEquals(13, gallery.requestCode);
        // A fake gallery result carrying an 80x80 bitmap under "data".
        shadowOf(comment).receiveResult(gallery.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888)));
        final GridView pictures = (GridView) comment.findViewById(R.id.comment_image_grid_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pictures.getAdapter().getCount() == 3; // two pictures and the add tile
            }
        });

        words.setText("林老师拍得很用心，照片自然好看，下次还找她拍。");
        comment.findViewById(R.id.submit_comment_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return comment.isFinishing();
            }
        });
        // After the comment the server gives o3 stage 5.
        assertEquals(5, rate("o3"));
        JSONObject newest = call("comment/commentList", "{photographerId:'p1',pageNo:0,pageSize:10}").getJSONArray("commentList").getJSONObject(0);
        assertEquals("林老师拍得很用心，照片自然好看，下次还找她拍。", newest.getString("content"));
        assertEquals("5", newest.getString("score")); // (5+5+5+4)/4 rounded
        JSONArray pics = newest.getJSONArray("picList");
        // The first picture is the chosen retouched photo; the second is the uploaded bitmap,
        // stored under u1's folder and fetchable with HTTP 200.
        assertEquals(base() + "img/o3_fix1.png", pics.getString(0));
        assertTrue(pics.getString(1).startsWith(base() + "oss/meihu-bj-2/sjavatar/u1/"));
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(pics.getString(1)).openConnection()).getResponseCode());

        // the album still needs its photos: a big one and a small one
        Intent next = shadowOf(comment).getNextStartedActivity();
        assertEquals(ModelChooseActivity.class.getName(), next.getComponent().getClassName());
        final ModelChooseActivity products = Robolectric.buildActivity(ModelChooseActivity.class, next).setup().get();
        // Submitting checks the big table photo first and the small one second.
        products.findViewById(R.id.submit_model_btn).performClick();
        assertEquals("请选择大摆台照片!", ShadowToast.getTextOfLatestToast());
        products.findViewById(R.id.big_table_image_view).performClick();
        choosePhotos(products, 100, 1);
        products.findViewById(R.id.submit_model_btn).performClick();
        assertEquals("请选择小摆台照片!", ShadowToast.getTextOfLatestToast());
        products.findViewById(R.id.small_table_image_view).performClick();
        choosePhotos(products, 200, 1);
        products.findViewById(R.id.submit_model_btn).performClick();
        // Submitting both leads back to the detail screen marked as coming from
        // ModelChooseActivity; o3 then has stage 6 and orderStatus 3.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(products).peekNextStartedActivity() != null;
            }
        });
        Intent back = shadowOf(products).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("ModelChooseActivity", back.getStringExtra("from"));
        JSONObject done = call("order/orderDetail", "{orderId:'o3'}").getJSONObject("orderInfo");
        assertEquals(6, done.getInt("orderShootRate"));
        assertEquals(3, done.getInt("orderStatus"));
    }

    @Test
    public void tapsWithoutTheirListsDoNotCrash() throws Exception {
        // nobody stored: no orders are asked for, and a tab tap shows nothing
        OrderActivity orders = Robolectric.setupActivity(OrderActivity.class);
        // With no logged-in user, tapping a tab adds no fragment.
        orders.findViewById(R.id.state_start).performClick();
        assertNull(shownTab(orders));

        // an order the server does not know: no photos, and confirming sends nothing
        logIn("u1");
        // Gson fills only orderId here; o9 is unknown to the server.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PhotoGridThumbActivity.class)
                .putExtra("orderInfo", new Gson().fromJson("{orderId:'o9'}", OrderInfo.class));
        PhotoGridThumbActivity grid = Robolectric.buildActivity(PhotoGridThumbActivity.class, start).setup().get();
        // The load answers with the unknown-order toast and leaves the grid empty.
        waitForToast("订单不存在");
        grid.findViewById(R.id.photo_grid_view_sure).performClick();
        // Confirming with no photos must not close the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(grid.isFinishing());
    }
}
