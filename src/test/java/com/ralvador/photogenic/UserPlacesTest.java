package com.ralvador.photogenic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.ralvador.photogenic.activity.AddressActivity;
import com.ralvador.photogenic.activity.AddressListActivity;
import com.ralvador.photogenic.info.AddressInfo;
import com.ralvador.photogenic.info.AreaInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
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
}
