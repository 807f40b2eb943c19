package com.ralvador.photogenic;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.example.tdrjsdk.sharedpreferences.MySharedPreferencesUtil;
import com.example.tdrjsdk.view.MyPagerGalleryView;
import com.ralvador.photogenic.activity.CityChooseActivity;
import com.ralvador.photogenic.activity.SheYingShiDetailActivity;
import com.ralvador.photogenic.activity.WebViewActivity;
import com.ralvador.photogenic.fragment.YuepaiListFragment;
import com.ralvador.photogenic.info.CityInfo;
import com.ralvador.photogenic.info.ReserveOrderInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The booking flow: the home list, the filter form and its pickers, the photographer search and
 * page, and the order form up to payment.
 */
public class BookingTest extends AppTestBase {

    private static MySharedPreferencesUtil prefs() {
        return new MySharedPreferencesUtil(RuntimeEnvironment.getApplication());
    }

    @Test
    public void homeLocatesTheCityListsPhotographersAndOpensOne() throws Exception {
        logIn("u1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.05);
        fix.setLongitude(118.78);
        shadowOf(lm).simulateLocation(fix);

        Activity host = Robolectric.setupActivity(Activity.class);
        final YuepaiListFragment home = new YuepaiListFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        final ListView list = (ListView) home.getView().findViewById(R.id.list_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 6; // pull header, buttons, 3 cards, load-more footer
            }
        });
        assertEquals("南京", ((TextView) home.getView().findViewById(R.id.location)).getText().toString());
        assertEquals("320100", prefs().getObject("city", CityInfo.class).areaCode);

        // tapping the button row above the cards opens nothing
        list.performItemClick(null, 1, 0);
        assertNull(shadowOf(host).getNextStartedActivity());
        list.performItemClick(null, 2, 0);
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(SheYingShiDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("p1", detail.getStringExtra("photographerId"));
        assertEquals("林晓", detail.getStringExtra("name"));
        assertEquals(3, detail.getIntExtra("level", 0));
        assertEquals(5, detail.getIntExtra("experienceScore", 0));
        assertEquals("2", detail.getStringExtra("comment"));
        ReserveOrderInfo order = (ReserveOrderInfo) detail.getSerializableExtra("reserveOrderInfo");
        assertEquals("{\"userId\":\"u1\",\"photographerId\":\"p1\"}", new com.google.gson.Gson().toJson(order));

        // a tap on the first slide opens its page
        final MyPagerGalleryView gallery = (MyPagerGalleryView) home.getView().findViewById(R.id.adgallery);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return gallery.getChildCount() > 0;
            }
        });
        gallery.getChildAt(0).performClick();
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18765/page/ad1.html", page.getStringExtra("url"));

        // another city, chosen on the city screen, replaces the list
        home.getView().findViewById(R.id.location_btn).performClick();
        assertEquals(CityChooseActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        CityInfo suzhou = new CityInfo();
        suzhou.areaName = "苏州市";
        suzhou.areaCode = "320500";
        prefs().setObject("city", suzhou);
        home.onActivityResult(100, 101, null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 3;
            }
        });
        assertEquals("苏州", ((TextView) home.getView().findViewById(R.id.location)).getText().toString());
    }
}
