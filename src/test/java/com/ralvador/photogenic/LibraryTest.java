/*
 * Robolectric tests of the tdrjsdk image loading the screens use, fetching pictures from the local
 * server with a LoginActivity as host context. The first checks that an adapter row's picture is
 * written to the loader's file cache and shown again after the server is stopped; the second loads
 * a picture through HttpUtil's image request into a bare ImageView. Both wait until a bitmap 400
 * px wide is shown.
 */
package com.ralvador.photogenic;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.tdrjsdk.util.HttpUtil;
import com.example.tdrjsdk.util.ImageLoader;
import com.ralvador.photogenic.activity.LoginActivity;
import com.ralvador.photogenic.adapter.JingDianAdapter;
import com.ralvador.photogenic.info.JingDianInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The tdrjsdk library parts that the screens' jobs rest on. */
public class LibraryTest extends AppTestBase {

    @Test
    public void adapterImageIsDownloadedOnceThenServedFromTheCaches() throws Exception {
        Activity host = Robolectric.setupActivity(LoginActivity.class);
        String url = "http://127.0.0.1:18765/img/place-cache.png";
        JingDianInfo place = new JingDianInfo();
        place.picList.add(url);
        ArrayList<JingDianInfo> items = new ArrayList<>();
        items.add(place);
        JingDianAdapter adapter = new JingDianAdapter(host);
        adapter.setListObj(items);
        ListView parent = new ListView(host);

        // A null convertView makes getView inflate a new row on each call.
        final ImageView first = (ImageView) adapter.getView(0, null, parent).findViewById(R.id.jingdian_bg);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return width(first) == 400;
            }
        });
        // The downloaded file must exist at the path the loader derives from the URL.
        assertTrue(new File(ImageLoader.getInstance(host).getPathFromUrl(url)).isFile());

        // with the server gone, the same picture still shows, from the caches
        stopServer();
        final ImageView again = (ImageView) adapter.getView(0, null, parent).findViewById(R.id.jingdian_bg);
        // The row inflated after the server stops shows the bitmap at once, with no wait;
        // startServer then restores the server for the tests that follow.
        assertEquals(400, width(again));
        startServer();
    }

    @Test
    public void volleyLoadsAPictureIntoAnImageView() throws Exception {
        Activity host = Robolectric.setupActivity(LoginActivity.class);
        final ImageView view = new ImageView(host);
        HttpUtil http = new HttpUtil(host);
        http.RequestVolleyImage(host, http.VOLLEY_REQUEST_IMAGE_LOADER, "http://127.0.0.1:18765/img/volley.png", view, null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Volley's image loader hands replies on in batches, 100 ms apart
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
                // The instanceof check comes first so that width is not called on a missing or
                // non-bitmap drawable.
                return view.getDrawable() instanceof BitmapDrawable && width(view) == 400;
            }
        });
    }

    private static int width(ImageView view) {
        // Throws ClassCastException when the drawable is not a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }
}
