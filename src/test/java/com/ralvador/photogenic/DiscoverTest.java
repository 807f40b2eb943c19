package com.ralvador.photogenic;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.ralvador.photogenic.activity.MyApplication;
import com.ralvador.photogenic.activity.RootViewActivity;
import com.ralvador.photogenic.fragment.ArticleListFragment;
import com.ralvador.photogenic.fragment.DyncFragment;
import com.ralvador.photogenic.location.MapLocation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DiscoverTest extends AppTestBase {

    private static void placePhone(double lat, double lon) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        MapLocation cached = new MapLocation();
        cached.setLat(lat);
        cached.setLon(lon);
        cached.setCity("南京市");
        MyApplication.PreferencesUtil.setObject("mapLocation", cached);
    }

    @Test
    public void articles() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        logIn("u1");
        placePhone(32.05, 118.79);
        RootViewActivity root = Robolectric.setupActivity(RootViewActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        DyncFragment dync = null;
        for (Fragment f : root.getSupportFragmentManager().getFragments()) if (f instanceof DyncFragment) dync = (DyncFragment) f;
        ((android.support.v4.view.ViewPager) dync.getView().findViewById(R.id.dync_viewpager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ArticleListFragment articles = null;
        for (Fragment f : dync.getChildFragmentManager().getFragments()) if (f instanceof ArticleListFragment) articles = (ArticleListFragment) f;
        for (Fragment f : dync.getFragmentManager().getFragments()) if (f instanceof ArticleListFragment) articles = (ArticleListFragment) f;
        final RecyclerView list = articles.mRecycler;
        System.out.println("VISIBLE " + articles.getUserVisibleHint() + " page " + ((android.support.v4.view.ViewPager) dync.getView().findViewById(R.id.dync_viewpager)).getCurrentItem());
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0;
            }
        });
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
