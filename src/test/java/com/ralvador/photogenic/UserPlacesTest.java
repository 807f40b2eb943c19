package com.ralvador.photogenic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvador.photogenic.activity.AddressActivity;
import com.ralvador.photogenic.activity.AddressListActivity;
import com.ralvador.photogenic.activity.CityChooseActivity;
import com.ralvador.photogenic.activity.CouponListActivity;
import com.ralvador.photogenic.activity.MyApplication;
import com.ralvador.photogenic.info.AddressInfo;
import com.ralvador.photogenic.info.AreaInfo;
import com.ralvador.photogenic.info.CityInfo;
import com.ralvador.photogenic.info.CouponInfo;
import com.ralvador.photogenic.info.CustomerInfo;
import com.yo.libs.app.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static com.ralvador.photogenic.UserAreaTest.newUser;
import static com.ralvador.photogenic.UserAreaTest.text;
import static com.ralvador.photogenic.UserAreaTest.type;
import static com.ralvador.photogenic.UserAreaTest.waitFinished;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Addresses, cities in service and coupons. */
public class UserPlacesTest extends AppTestBase {

    /** Taps a row of the area picker and lets its 500 ms step to the next level pass. */
    static void pick(ListView rows, String name) {
        for (int k = 0; k < rows.getAdapter().getCount(); k++) {
            if (((AreaInfo) rows.getAdapter().getItem(k)).getAreaName().equals(name)) {
                rows.performItemClick(null, k, k);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
                return;
            }
        }
        throw new AssertionError(name + " not listed; first row " + first(rows));
    }

    static String first(ListView rows) {
        return ((AreaInfo) rows.getAdapter().getItem(0)).getAreaName();
    }

    @Test
    public void addressIsAddedWithTheAreaPickerThenChosen() throws Exception {
        logIn(newUser("13911110010"));
        final AddressListActivity list = Robolectric.setupActivity(AddressListActivity.class);
        final ListView saved = (ListView) list.findViewById(R.id.listview);
        list.findViewById(R.id.add_location).performClick();
        ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(200, add.requestCode);
        AddressActivity form = Robolectric.buildActivity(AddressActivity.class, add.intent).setup().get();

        type(form, R.id.name, "陈小镜");
        type(form, R.id.tel, "13911110010");
        form.findViewById(R.id.add_address_btn).performClick();
        assertEquals("收货地址不能为空!", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.location).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView rows = (ListView) picker.findViewById(R.id.listview);
        pick(rows, "浙江省");
        pick(rows, "杭州市");
        pick(rows, "西湖区");
        assertEquals("您填写的地址不是南京，需要再支付10元邮费，谢谢理解", text(form, R.id.hint));
        form.findViewById(R.id.location).performClick();
        pick(rows, "江苏省");
        assertEquals("南京市", first(rows));
        picker.findViewById(R.id.left).performClick();
        assertEquals("江苏省", first(rows));
        pick(rows, "浙江省");
        picker.findViewById(R.id.center).performClick();
        assertEquals("杭州市", first(rows));
        picker.findViewById(R.id.left).performClick();
        pick(rows, "江苏省");
        assertEquals("南京市", first(rows));
        pick(rows, "南京市");
        pick(rows, "玄武区");
        assertEquals("江苏省南京市玄武区", text(form, R.id.location));
        assertEquals("目前仅支持南京地区包邮，其他地区需补邮费", text(form, R.id.hint));

        form.findViewById(R.id.location).performClick();
        pick(rows, "广东省");
        pick(rows, "东莞市");
        assertEquals("广东省东莞市", text(form, R.id.location));
        assertEquals("您填写的地址不是南京，需要再支付10元邮费，谢谢理解", text(form, R.id.hint));

        type(form, R.id.address, "南城街道1号");
        form.findViewById(R.id.add_address_btn).performClick();
        waitFinished(form);
        assertEquals(201, shadowOf(form).getResultCode());
        shadowOf(list).receiveResult(add.intent, 201, shadowOf(form).getResultIntent());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return saved.getAdapter().getCount() == 1;
            }
        });
        saved.performItemClick(null, 0, 0);
        assertEquals(201, shadowOf(list).getResultCode());
        AddressInfo chosen = (AddressInfo) shadowOf(list).getResultIntent().getSerializableExtra("addressInfo");
        assertEquals("陈小镜 广东省东莞市 南城街道1号 1000", chosen.realName + " " + chosen.regionCodeAll + " " + chosen.address + " " + chosen.postage);
        assertEquals(shadowOf(form).getResultIntent().getStringExtra("addressId"), chosen.addressId);
    }

    @Test
    public void cityInServiceIsChosenForTheBookingList() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CityChooseActivity.class);
        CityChooseActivity cities = Robolectric.buildActivity(CityChooseActivity.class, intent).setup().get();
        final ListView rows = (ListView) cities.findViewById(R.id.list_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getCount() == 2;
            }
        });
        rows.performItemClick(null, 1, 1);
        assertEquals(101, shadowOf(cities).getResultCode());
        assertTrue(cities.isFinishing());
        assertEquals("苏州", MyApplication.PreferencesUtil.getString("location"));
        assertEquals("320500", MyApplication.PreferencesUtil.getObject("city", CityInfo.class).areaCode);
        CityChooseActivity again = Robolectric.buildActivity(CityChooseActivity.class, intent).setup().get();
        assertEquals("苏州市", text(again, R.id.location));
    }

    /** u1 owns the seeded coupons (two valid, one spent); the code SJ2016 is a valid one anybody may add. */
    static CouponListActivity coupons(Integer activityType) {
        CustomerInfo u1 = new CustomerInfo();
        u1.setUserId("u1");
        u1.setLoginName("13800000000");
        MyApplication.PreferencesUtil.setObject("customerInfo", u1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponListActivity.class);
        if (activityType != null) intent.putExtra("activityType", activityType);
        return Robolectric.buildActivity(CouponListActivity.class, intent).setup().get();
    }

    static ListView shownList(final Activity a) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.findViewById(R.id.coupon_list) != null;
            }
        });
        return (ListView) a.findViewById(R.id.coupon_list);
    }

    static CouponInfo chosen(Activity a) {
        assertEquals(101, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        return (CouponInfo) shadowOf(a).getResultIntent().getSerializableExtra("couponInfo");
    }

    @Test
    public void couponIsPickedFromTheListOrByCodeOrByScan() throws Exception {
        CouponListActivity list = coupons(null);
        assertEquals(View.GONE, list.findViewById(R.id.btn_layout).getVisibility());
        ListView rows = shownList(list);
        assertEquals(2, rows.getAdapter().getCount());
        rows.performItemClick(null, 1, 1);
        assertEquals("个人写真券 20", chosen(list).getCouponTypeName() + " " + chosen(list).getMoney());

        final CouponListActivity byCode = coupons(null);
        byCode.findViewById(R.id.add_coupon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.coupon_input_layout).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.coupon_input)).setText("SJ2015");
        input.findViewById(R.id.coupon_use_now).performClick();
        waitForToast("优惠券不存在");
        byCode.findViewById(R.id.add_coupon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.coupon_input_layout).performClick();
        input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.coupon_input)).setText(" sj2016 ");
        input.findViewById(R.id.coupon_use_now).performClick();
        UserAreaTest.waitFinished(byCode);
        assertEquals("30", "" + chosen(byCode).getMoney());

        CouponListActivity byScan = coupons(null);
        byScan.findViewById(R.id.add_coupon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.coupon_sacn_layout).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(byScan).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(byScan).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        assertEquals("优惠券无效", ShadowToast.getTextOfLatestToast());
        shadowOf(byScan).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(CaptureActivity.EXTRA_RESULT, "SJ2016\n"));
        UserAreaTest.waitFinished(byScan);
        assertEquals("30", "" + chosen(byScan).getMoney());
    }

    @Test
    public void couponCentreShowsValidAndSpentTabsReadOnly() throws Exception {
        CouponListActivity list = coupons(2);
        assertEquals(View.GONE, list.findViewById(R.id.add_coupon).getVisibility());
        ListView rows = shownList(list);
        assertEquals(2, rows.getAdapter().getCount());
        list.findViewById(R.id.btn_invalid).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        rows = (ListView) list.findViewById(R.id.coupon_list);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("15 2016-01-01", rowText(row, R.id.coupon_money) + " " + rowText(row, R.id.can_date));
        assertEquals(R.drawable.coupon_invalid, shadowOf(row.findViewById(R.id.coupon_layout).getBackground()).getCreatedFromResId());
        assertFalse(rows.performItemClick(row, 0, 0));
        assertFalse(list.isFinishing());
    }

    static String rowText(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
