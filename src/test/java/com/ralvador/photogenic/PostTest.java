package com.ralvador.photogenic;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvador.photogenic.activity.DyncDetailActivity;
import com.ralvador.photogenic.info.UserDyncInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static com.ralvador.photogenic.FeedTest.api;
import static com.ralvador.photogenic.FeedTest.newUser;
import static com.ralvador.photogenic.FeedTest.post;
import static com.ralvador.photogenic.FeedTest.row;
import static com.ralvador.photogenic.FeedTest.waitInTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A post's detail, its quotes and replies, the quote invitation, and publishing a post.
 */
@Config(shadows = FeedTest.NanjingGeocoder.class)
public class PostTest extends AppTestBase {

    /** Opens a post's detail as the nearby list does. */
    static DyncDetailActivity openDetail(String dyncId, final int rows) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DyncDetailActivity.class);
        intent.putExtra("dyncId", dyncId);
        intent.putExtra("dyncPos", 4);
        intent.putExtra("dyncDistance", 120.0);
        DyncDetailActivity detail = Robolectric.buildActivity(DyncDetailActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) detail.findViewById(R.id.dync_detail_quote_list);
        waitInTime(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == rows;
            }
        });
        return detail;
    }

    static String quote(String dyncId, String fromUserId, String... lines) throws Exception {
        JSONArray list = new JSONArray();
        for (String l : lines) list.put(l);
        return api("dyncComment/doCommentList", "{fromUserId:'" + fromUserId + "',toUserId:'',dyncId:'" + dyncId
                + "',content:'http://127.0.0.1:18765/img/" + dyncId + "q.png',contentList:" + list + "}").getString("commentId");
    }

    static JSONObject quoteOnServer(String dyncId, int i) throws Exception {
        return api("dyncComment/qryCommentList", "{dyncId:'" + dyncId + "',userId:'u1'}").getJSONArray("commentList").getJSONObject(i);
    }

    /** Waits until the row at pos shows text in its view viewId. */
    static void waitForText(final RecyclerView list, final int pos, final int viewId, final String text) throws Exception {
        waitInTime(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(((TextView) row(list, pos).itemView.findViewById(viewId)).getText().toString());
            }
        });
    }

    @Test
    public void detailShowsPostPraisesAndQuotesAndTogglesPraises() throws Exception {
        String id = post(newUser(), "湖边的黄昏", 32.0, 118.7);
        api("dync/praiseOption", "{option:1,userId:'u3',dyncId:'" + id + "'}");
        quote(id, "u2", "第一行", "第二行");
        logIn("u1");
        DyncDetailActivity detail = openDetail(id, 2);
        // the first visit shows the guide; a tap on it puts it away
        detail.findViewById(R.id.guide_img_3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, detail.findViewById(R.id.guide).getVisibility());

        RecyclerView list = (RecyclerView) detail.findViewById(R.id.dync_detail_quote_list);
        View main = row(list, 0).itemView;
        assertEquals("湖边的黄昏", ((TextView) main.findViewById(R.id.dync_detail_content)).getText().toString());
        TextView praise = (TextView) main.findViewById(R.id.dync_detail_praise);
        assertEquals("1", praise.getText().toString());
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.dync_detail_praise_list)).getAdapter().getItemCount());
        LinearLayout lines = (LinearLayout) row(list, 1).itemView.findViewById(R.id.content);
        assertEquals(2, lines.getChildCount());
        assertEquals("第二行", ((TextView) lines.getChildAt(1)).getText().toString());

        praise.performClick();
        waitForText(list, 0, R.id.dync_detail_praise, "2");
        assertEquals(2, api("dync/praiseList", "{dyncId:'" + id + "',limit:20}").getJSONArray("praiseList").length());
        // a praised post takes no second praise
        row(list, 0).itemView.findViewById(R.id.dync_detail_praise).performClick();
        Thread.sleep(300);
        assertEquals(2, api("dync/praiseList", "{dyncId:'" + id + "',limit:20}").getJSONArray("praiseList").length());

        // a quote's praise toggles
        row(list, 1).itemView.findViewById(R.id.praise).performClick();
        waitForText(list, 1, R.id.praise, "1");
        assertEquals(1, quoteOnServer(id, 0).getInt("praiseNum"));
        row(list, 1).itemView.findViewById(R.id.praise).performClick();
        waitForText(list, 1, R.id.praise, "0");
        assertEquals(0, quoteOnServer(id, 0).getInt("praiseNum"));

        // back hands the counts to the list row it came from
        detail.findViewById(R.id.back_btn).performClick();
        assertEquals(1, shadowOf(detail).getResultCode());
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals(4, result.getIntExtra("dyncPos", -1));
        UserDyncInfo info = result.getParcelableExtra("userDyncInfo");
        assertTrue(info.getPraised());
        assertEquals(2, info.getPraiseNum().intValue());
        assertEquals(1, info.getCommentNum());
    }
}
