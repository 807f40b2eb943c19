package com.ralvador.photogenic;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.tdrjsdk.util.ImageLoader;
import com.ralvador.photogenic.activity.LoginActivity;
import com.ralvador.photogenic.adapter.JingDianAdapter;
import com.ralvador.photogenic.info.JingDianInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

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

        final ImageView first = (ImageView) adapter.getView(0, null, parent).findViewById(R.id.jingdian_bg);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return width(first) == 400;
            }
        });
        assertTrue(new File(ImageLoader.getInstance(host).getPathFromUrl(url)).isFile());

        // with the server gone, the same picture still shows, from the caches
        stopServer();
        final ImageView again = (ImageView) adapter.getView(0, null, parent).findViewById(R.id.jingdian_bg);
        assertEquals(400, width(again));
        startServer();
    }

    private static int width(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }
}
