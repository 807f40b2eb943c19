/*
 * Robolectric tests that drive the post screens end to end against the local test server: a post's
 * detail with its praises and quotes, making a quote with a bubble, a quote's detail with sharing
 * and replies, the invitation push, publishing a picked and cropped photo, setting the place by
 * merchant search or QR code, and a send without a fix. Each test seeds data through the FeedTest
 * helpers (api, post, newUser), logs a user in, builds the activities with the intents that
 * earlier screens started, and hands results back by hand through the shadows. Because server
 * calls finish off the main thread, assertions on the UI wait with waitInTime or waitFor, and
 * server state is then checked with api again. The static helpers here (openDetail, quote, nick,
 * quoteOnServer, waitForText, pushInvitation, editor, answer) are shared by the tests in this
 * class.
 */
package com.ralvador.photogenic;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.tdrjsdk.view.PullToRefreshLayout;
import com.ralvador.photogenic.activity.ChooseBubbleActivity;
import com.ralvador.photogenic.activity.DyncDetailActivity;
import com.ralvador.photogenic.activity.MerchantSearchActivity;
import com.ralvador.photogenic.activity.QuoteDetailActivity;
import com.ralvador.photogenic.activity.QuoteInvitationActivity;
import com.ralvador.photogenic.activity.RootViewActivity;
import com.ralvador.photogenic.activity.QuoteEditActivity;
import com.ralvador.photogenic.activity.QuoteReplyActivity;
import com.ralvador.photogenic.dialog.ShareDialog;
import com.ralvador.photogenic.fragment.DyncEditFragment;
import com.yalantis.ucrop.UCrop;
import com.yo.libs.app.CaptureActivity;
import com.yalantis.ucrop.UCropActivity;

import me.iwf.photopicker.PhotoPickerActivity;
import com.ralvador.photogenic.info.UserDyncInfo;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static com.ralvador.photogenic.FeedTest.api;
import static com.ralvador.photogenic.FeedTest.newUser;
import static com.ralvador.photogenic.FeedTest.post;
import static com.ralvador.photogenic.FeedTest.row;
import static com.ralvador.photogenic.FeedTest.waitInTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A post's detail, its quotes and replies, the quote invitation, and publishing a post.
 */
@Config(shadows = FeedTest.NanjingGeocoder.class)
public class PostTest extends AppTestBase {

    /** Opens a post's detail as the nearby list does. */
    static DyncDetailActivity openDetail(String dyncId, final int rows) throws Exception {
        // The extras match those the nearby list sends; dyncPos 4 is later handed back unchanged
        // in the detail's result intent, which the praise test checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DyncDetailActivity.class);
        intent.putExtra("dyncId", dyncId);
        intent.putExtra("dyncPos", 4);
        intent.putExtra("dyncDistance", 120.0);
        // setup() runs create, start and resume, so the detail has begun loading the post and its
        // quotes before the wait below.
        DyncDetailActivity detail = Robolectric.buildActivity(DyncDetailActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) detail.findViewById(R.id.dync_detail_quote_list);
        // Polls until the quote list adapter holds exactly rows items; row 0 shows the post
        // itself, so a post with one quote is opened with rows set to 2.
        waitInTime(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == rows;
            }
        });
        return detail;
    }

    /**
     * Creates a quote from fromUserId directly on the server and returns its commentId; each given
     * line becomes one entry of contentList.
     */
    static String quote(String dyncId, String fromUserId, String... lines) throws Exception {
        JSONArray list = new JSONArray();
        for (String l : lines) list.put(l);
        // The picture address is built from the post id plus "q.png", which is the address the
        // quote detail test later expects on the canvas tag; the JSONArray's toString supplies the
        // JSON array literal for contentList.
        return api("dyncComment/doCommentList", "{fromUserId:'" + fromUserId + "',toUserId:'',dyncId:'" + dyncId
                + "',content:'http://127.0.0.1:18765/img/" + dyncId + "q.png',contentList:" + list + "}").getString("commentId");
    }

    /** A user's nickname as the server has it now (other tests may rename the seeded users). */
    static String nick(String userId) throws Exception {
        // Read from the server at call time, so assertions compare against whatever nickname the
        // user has when the test runs.
        return api("cust/custInfo", "{userId:'" + userId + "'}").getJSONObject("custInfo").getString("nickName");
    }

    /**
     * Returns the i-th entry of the post's comment list as the server reports it when queried on
     * behalf of u1.
     */
    static JSONObject quoteOnServer(String dyncId, int i) throws Exception {
        return api("dyncComment/qryCommentList", "{dyncId:'" + dyncId + "',userId:'u1'}").getJSONArray("commentList").getJSONObject(i);
    }

    /** Waits until the row at pos shows text in its view viewId. */
    static void waitForText(final RecyclerView list, final int pos, final int viewId, final String text) throws Exception {
        // row(list, pos) is looked up again on every poll, so the check sees the view holder
        // currently bound at that position rather than a stale one.
        waitInTime(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(((TextView) row(list, pos).itemView.findViewById(viewId)).getText().toString());
            }
        });
    }

    /**
     * Seeds a post by a fresh user, one praise from u3 and a two-line quote from u2, so the detail
     * opens with two rows: the post and that quote.
     */
    @Test
    public void detailShowsPostPraisesAndQuotesAndTogglesPraises() throws Exception {
        String id = post(newUser(), "湖边的黄昏", 32.0, 118.7);
        api("dync/praiseOption", "{option:1,userId:'u3',dyncId:'" + id + "'}");
        quote(id, "u2", "第一行", "第二行");
        logIn("u1");
        DyncDetailActivity detail = openDetail(id, 2);
        // the first visit shows the guide; a tap on it puts it away
        detail.findViewById(R.id.guide_img_3).performClick();
        // Advances the main looper's clock by 500 ms so delayed work posted by the tap runs before
        // the guide's visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, detail.findViewById(R.id.guide).getVisibility());

        // Row 0 holds the post: its content, a praise count of 1 from u3, and one avatar in the
        // praise list.
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.dync_detail_quote_list);
        View main = row(list, 0).itemView;
        assertEquals("湖边的黄昏", ((TextView) main.findViewById(R.id.dync_detail_content)).getText().toString());
        TextView praise = (TextView) main.findViewById(R.id.dync_detail_praise);
        assertEquals("1", praise.getText().toString());
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.dync_detail_praise_list)).getAdapter().getItemCount());
        // The quote row's content layout gets one TextView per line of contentList, so two lines
        // give two children in the same order.
        LinearLayout lines = (LinearLayout) row(list, 1).itemView.findViewById(R.id.content);
        assertEquals(2, lines.getChildCount());
        assertEquals("第二行", ((TextView) lines.getChildAt(1)).getText().toString());

        // u1's praise raises the shown count from 1 to 2, and the server's praise list then holds
        // both praises.
        praise.performClick();
        waitForText(list, 0, R.id.dync_detail_praise, "2");
        assertEquals(2, api("dync/praiseList", "{dyncId:'" + id + "',limit:20}").getJSONArray("praiseList").length());
        // a praised post takes no second praise
        row(list, 0).itemView.findViewById(R.id.dync_detail_praise).performClick();
        // Gives a second praise request time to reach the server, if one were sent, before the
        // count is checked again.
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

    @Test
    public void makeAQuoteWithABubbleUploadsItsPicture() throws Exception {
        // The post has no quotes yet; the detail still opens with two rows.
        final String id = post(newUser(), "给我配个词", 32.0, 118.7);
        logIn("u1");
        DyncDetailActivity detail = openDetail(id, 2);
        // Making a quote starts QuoteEditActivity for a result, passing the post id as "dync" and
        // "detail" as "from".
        detail.findViewById(R.id.make_quote_btn).performClick();
        ShadowActivity.IntentForResult toEdit = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(QuoteEditActivity.class.getName(), toEdit.intent.getComponent().getClassName());
        assertEquals(id, toEdit.intent.getStringExtra("dync"));
        assertEquals("detail", toEdit.intent.getStringExtra("from"));

        final QuoteEditActivity edit = Robolectric.buildActivity(QuoteEditActivity.class, toEdit.intent).setup().get();
        // The canvas frame turns visible only once the edit screen has loaded the post, so taps
        // before that would hit an unready screen.
        waitInTime(new Callable<Boolean>() {
            public Boolean call() {
                return edit.findViewById(R.id.quote_edit_canvas_frame).getVisibility() == View.VISIBLE;
            }
        });
        // nothing to send yet, and an empty text adds no tag
        edit.findViewById(R.id.sure_btn).performClick();
        assertEquals("请至少添加一个配词", ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.quote_edit_add_commit).performClick();
        assertEquals("配词不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.quote_edit_text)).setText("风很轻");
        // With text present the tag is added; the container then holds two children and the new
        // tag is the second, which is the one read after choosing a bubble.
        edit.findViewById(R.id.quote_edit_add_commit).performClick();
        FrameLayout container = (FrameLayout) edit.findViewById(R.id.quote_edit_container);
        assertEquals(2, container.getChildCount());

        // Picking the first bubble finishes ChooseBubbleActivity with a result; feeding that
        // result back into the edit screen turns the tag's text black.
        edit.findViewById(R.id.quote_choose_bubble).performClick();
        ShadowActivity.IntentForResult toBubble = shadowOf(edit).getNextStartedActivityForResult();
        ChooseBubbleActivity bubbles = Robolectric.buildActivity(ChooseBubbleActivity.class, toBubble.intent).setup().get();
        GridView grid = (GridView) bubbles.findViewById(R.id.bubble_grid);
        shadowOf(grid).performItemClick(0);
        shadowOf(edit).receiveResult(toBubble.intent, shadowOf(bubbles).getResultCode(), shadowOf(bubbles).getResultIntent());
        TextView tag = (TextView) container.getChildAt(1).findViewById(R.id.quote_content);
        assertEquals(Color.BLACK, tag.getCurrentTextColor());

        // Lets a second of pending main-looper work run before sending.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Sending uploads the composed picture and creates the quote; the screen finishes with
        // RESULT_OK once both are done, which the wait on isFinishing relies on.
        edit.findViewById(R.id.sure_btn).performClick();
        waitInTime(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The new quote is the first in the list; it belongs to u1, keeps the typed line, and its
        // content is the uploaded picture's address under dyncCommentPhoto and the post id.
        JSONObject made = quoteOnServer(id, 0);
        assertEquals("u1", made.getJSONObject("fromUser").getString("userId"));
        assertEquals("风很轻", made.getJSONArray("contentList").getString(0));
        String picture = made.getString("content");
        assertTrue(picture, picture.startsWith("http://127.0.0.1:18765/files/dyncCommentPhoto/" + id + "/"));
        // A 200 answer for that address shows the upload really stored the file.
        HttpURLConnection get = (HttpURLConnection) new URL(picture).openConnection();
        assertEquals(200, get.getResponseCode());
        get.disconnect();

        // the detail reloads and shows the new quote
        shadowOf(detail).receiveResult(toEdit.intent, Activity.RESULT_OK, null);
        final RecyclerView list = (RecyclerView) detail.findViewById(R.id.dync_detail_quote_list);
        waitForText(list, 1, R.id.praise, "0");
        LinearLayout lines = (LinearLayout) row(list, 1).itemView.findViewById(R.id.content);
        assertEquals("风很轻", ((TextView) lines.getChildAt(0)).getText().toString());
    }

    @Test
    public void quoteDetailSharesAndRepliesGoBackAndForth() throws Exception {
        // Seeds a one-line quote by u2 and one reply from u3 to it.
        String id = post(newUser(), "来点回复", 32.0, 118.7);
        String quoteId = quote(id, "u2", "好美");
        api("dyncComment/doReply", "{commentId:'" + quoteId + "',content:'同感',fromUserId:'u3',toUserId:''}");
        logIn("u1");
        DyncDetailActivity detail = openDetail(id, 2);
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.dync_detail_quote_list);

        // Tapping a quote row starts QuoteDetailActivity for a result; its title is u2's current
        // nickname followed by the quote suffix.
        row(list, 1).itemView.performClick();
        ShadowActivity.IntentForResult toQuote = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(QuoteDetailActivity.class.getName(), toQuote.intent.getComponent().getClassName());
        QuoteDetailActivity quote = Robolectric.buildActivity(QuoteDetailActivity.class, toQuote.intent).setup().get();
        assertEquals(nick("u2") + "的引用", ((TextView) quote.findViewById(R.id.title_tv)).getText().toString());
        // the quote's picture loads (once loaded, its address is what gets shared)
        final View canvas = quote.findViewById(R.id.canvas_container);
        // The canvas tag stays null until the picture has loaded, so the wait ends only once the
        // address is known.
        waitInTime(new Callable<Boolean>() {
            public Boolean call() {
                return canvas.getTag() != null;
            }
        });
        // Checked with startsWith because the tag may carry more than the seeded address.
        assertTrue((String) canvas.getTag(), ((String) canvas.getTag()).startsWith("http://127.0.0.1:18765/img/" + id + "q.png"));
        // Tapping share shows a ShareDialog; the wait ends once it is the latest dialog and is
        // showing.
        quote.findViewById(R.id.share_linear).performClick();
        waitInTime(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // the share goes to the phone's share screen
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wx).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(quote).getNextStartedActivityForResult().intent.getAction());

        // The reply screen is started with FLAG_ACTIVITY_FORWARD_RESULT, so its result goes to the
        // activity that started the quote detail for a result.
        quote.findViewById(R.id.comment_linear).performClick();
        Intent toReply = shadowOf(quote).getNextStartedActivity();
        assertTrue((toReply.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        final QuoteReplyActivity reply = Robolectric.buildActivity(QuoteReplyActivity.class, toReply).setup().get();
        final RecyclerView replies = (RecyclerView) reply.findViewById(R.id.reply_recycler);
        // The reply list starts with the single reply from u3.
        waitInTime(new Callable<Boolean>() {
            public Boolean call() {
                return replies.getAdapter().getItemCount() == 1;
            }
        });
        EditText input = (EditText) reply.findViewById(R.id.dync_detail_comment_edit);
        // An empty reply is refused with a toast and nothing is sent.
        reply.findViewById(R.id.dync_detail_comment_commit).performClick();
        assertEquals("请输入评论信息", ShadowToast.getTextOfLatestToast());
        // a tap on u3's reply answers u3
        row(replies, 0).itemView.performClick();
        assertEquals("回复 " + nick("u3") + ":", input.getHint().toString());
        // Sent as an answer to u3, the new reply appears as the second row, named as u1 replying
        // to u3, with the typed text.
        input.setText("谢谢");
        reply.findViewById(R.id.dync_detail_comment_commit).performClick();
        waitInTime(new Callable<Boolean>() {
            public Boolean call() {
                return replies.getAdapter().getItemCount() == 2;
            }
        });
        assertEquals(nick("u1") + " 回复 " + nick("u3"), ((TextView) row(replies, 1).itemView.findViewById(R.id.nicknameTv)).getText().toString());
        assertEquals("谢谢", ((TextView) row(replies, 1).itemView.findViewById(R.id.contentTv)).getText().toString());
        // Going back from the reply screen sets RESULT_OK.
        reply.findViewById(R.id.back_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
    }

    /** JPush hands the app an invitation notification. */
    static void pushInvitation(String dyncId) {
        // Builds the broadcast the JPush SDK sends when a notification arrives, addressed by
        // category to the app's package, with an invitation payload for the post and notification
        // id 7.
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        push.addCategory("com.ralvador.photogenic");
        push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"invitation\",\"dyncId\":\"" + dyncId + "\"}");
        push.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        // Idling the main looper lets the broadcast receivers run before the caller checks for a
        // started activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void invitationOpensOnlyOverTheFeedAndLeadsToThePost() throws Exception {
        // The post belongs to u2, so the invitation text names u2.
        final String id = post("u2", "帮我的照片配个词吧", 32.0, 118.7);
        logIn("u1");
        RootViewActivity root = Robolectric.setupActivity(RootViewActivity.class);
        // Clears activities the tab host started while being set up, so only starts caused by the
        // push are seen.
        shadowOf(root).clearNextStartedActivities();
        // not while the post editor is in front
        root.findViewById(R.id.root_camera_rl).performClick();
        pushInvitation(id);
        assertNull(shadowOf(root).getNextStartedActivity());

        // With the feed tab in front the same push starts QuoteInvitationActivity with the post id
        // and the push's notification id 7.
        root.findViewById(R.id.root_menu_dync_btn).performClick();
        pushInvitation(id);
        Intent toInvitation = shadowOf(root).getNextStartedActivity();
        assertEquals(QuoteInvitationActivity.class.getName(), toInvitation.getComponent().getClassName());
        assertEquals(id, toInvitation.getStringExtra("dyncId"));
        assertEquals(7, toInvitation.getIntExtra("notificationId", 0));

        QuoteInvitationActivity invitation = Robolectric.buildActivity(QuoteInvitationActivity.class, toInvitation).setup().get();
        final TextView content = (TextView) invitation.findViewById(R.id.invite_content);
        // The invitation text is filled in only after the post's owner has been loaded, so the
        // test waits for any text first.
        waitInTime(new Callable<Boolean>() {
            public Boolean call() {
                return content.getText().length() > 0;
            }
        });
        assertEquals(nick("u2") + "邀请你为TA的照片加引用", content.getText().toString());
        // Adding a quote opens the post's detail with "invitation" as "from" and finishes the
        // invitation screen.
        invitation.findViewById(R.id.invite_add_quote).performClick();
        Intent toDetail = shadowOf(invitation).getNextStartedActivity();
        assertEquals(DyncDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        assertEquals(id, toDetail.getStringExtra("dyncId"));
        assertEquals("invitation", toDetail.getStringExtra("from"));
        assertTrue(invitation.isFinishing());
    }

    static DyncEditFragment editor(RootViewActivity root) {
        // Finds the post editor among the tab host's fragments; it exists only after the camera
        // tab has been opened and the main looper idled.
        for (Fragment f : root.getSupportFragmentManager().getFragments()) {
            if (f instanceof DyncEditFragment) return (DyncEditFragment) f;
        }
        // Fails the calling test directly when the editor was not created.
        throw new AssertionError("no DyncEditFragment");
    }

    /** Another screen covers the tab host, answers, and the tab host comes back. */
    static void answer(ActivityController<RootViewActivity> root, Intent request, int resultCode, Intent data) {
        // Mirrors the platform's order: the tab host is stopped while the other screen is open,
        // receives the result, then restarts and resumes.
        root.pause().stop();
        shadowOf(root.get()).receiveResult(request, resultCode, data);
        root.restart().start().resume();
    }

    @Test
    public void publishAPickedCroppedPhotoAtANewPlaceAndBackToTheFeed() throws Exception {
        logIn("u1");
        // Sets the device fix used for the nearest merchants and for the post's position.
        FeedTest.setFix(32.075, 118.795);
        // Granting storage and camera access up front lets the picker and camera flows start
        // instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ActivityController<RootViewActivity> controller = Robolectric.buildActivity(RootViewActivity.class).setup();
        final RootViewActivity root = controller.get();
        root.findViewById(R.id.root_camera_rl).performClick();
        // Idling runs the fragment transaction that shows the post editor, so editor(root) can
        // find it.
        shadowOf(Looper.getMainLooper()).idle();
        DyncEditFragment edit = editor(root);
        View page = edit.getView();
        // Sending with no picture is refused with a toast.
        page.findViewById(R.id.sure_btn).performClick();
        assertEquals("请上传一张图片", ShadowToast.getTextOfLatestToast());

        // pick a photo
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lake.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Tapping the picture area starts PhotoPickerActivity for a result; the answer lists the
        // written file under SELECTED_PHOTOS.
        page.findViewById(R.id.dync_rc_img).performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(root).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), toPicker.intent.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(photo.getPath());
        answer(controller, toPicker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", picked));

        // crop it
        ShadowActivity.IntentForResult toCrop = shadowOf(root).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), toCrop.intent.getComponent().getClassName());
        assertEquals(Uri.fromFile(photo), toCrop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        // uCrop's screen cannot decode pictures here: the cropped picture is written where it was asked for
        Uri cropped = toCrop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // Writes a square 600 by 600 JPEG at the output path that the crop request asked for, then
        // answers with that URI as a real crop would.
        out = new FileOutputStream(cropped.getPath());
        Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        answer(controller, toCrop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        // The delete button shows once a cropped picture is in place.
        assertEquals(View.VISIBLE, page.findViewById(R.id.dync_rc_img_del).getVisibility());
        // the upload has not finished yet
        page.findViewById(R.id.sure_btn).performClick();
        assertEquals("图片还在上传，稍等一会", ShadowToast.getTextOfLatestToast());
        final View progress = page.findViewById(R.id.upload_progress);
        // Waiting for the progress view to appear and then to hide ensures the upload has really
        // started and ended, rather than passing before it began.
        waitInTime(new Callable<Boolean>() {
            public Boolean call() {
                return progress.getVisibility() == View.VISIBLE;
            }
        });
        waitInTime(new Callable<Boolean>() {
            public Boolean call() {
                return progress.getVisibility() == View.GONE;
            }
        });

        // choose the place: the nearest merchants first; a place not found is made up
        page.findViewById(R.id.dync_rc_location_btn).performClick();
        ShadowActivity.IntentForResult toSearch = shadowOf(root).getNextStartedActivityForResult();
        final MerchantSearchActivity search = Robolectric.buildActivity(MerchantSearchActivity.class, toSearch.intent).setup().get();
        final RecyclerView merchants = search.mRecycler;
        waitInTime(new Callable<Boolean>() {
            public Boolean call() {
                return merchants.getAdapter().getItemCount() > 0;
            }
        });
        assertEquals(3, merchants.getAdapter().getItemCount());
        assertEquals("玄武湖游船码头", ((TextView) row(merchants, 0).itemView.findViewById(R.id.merchant_list_item_name)).getText().toString());
        // A pull to refresh reloads the same three merchants in the same order; the wait ends once
        // the view leaves the REFRESHING state.
        FeedTest.pullDown(search.mRefreshView);
        waitInTime(new Callable<Boolean>() {
            public Boolean call() {
                return search.mRefreshView.getState() != PullToRefreshLayout.REFRESHING;
            }
        });
        assertEquals(3, merchants.getAdapter().getItemCount());
        assertEquals("玄武湖游船码头", ((TextView) row(merchants, 0).itemView.findViewById(R.id.merchant_list_item_name)).getText().toString());

        ((EditText) search.findViewById(R.id.merchant_search_input_textview)).setText("阳台");
        waitInTime(new Callable<Boolean>() {
            public Boolean call() {
                return "没找到你的位置？".equals(((TextView) row(merchants, 0).itemView.findViewById(R.id.merchant_list_item_name)).getText().toString());
            }
        });
        // Tapping the placeholder opens a dialog; confirming with empty text leaves it showing.
        row(merchants, 0).itemView.performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        create.findViewById(R.id.dialog_remark_edit_sure).performClick();
        assertTrue(create.isShowing());
        ((EditText) create.findViewById(R.id.dialog_remark_edit_text)).setText("我家阳台");
        // With a name given, row 0's distance line offers to create the named place, and tapping
        // that row finishes the search with its result.
        create.findViewById(R.id.dialog_remark_edit_sure).performClick();
        assertEquals("创建新的位置：我家阳台", ((TextView) row(merchants, 0).itemView.findViewById(R.id.merchant_list_item_distance)).getText().toString());
        row(merchants, 0).itemView.performClick();
        assertTrue(search.isFinishing());
        // The search's own result code and intent are passed back, and the editor then shows the
        // chosen place name.
        answer(controller, toSearch.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("我家阳台", ((TextView) page.findViewById(R.id.dync_rc_location_text)).getText().toString());

        // share to QQ zone and Weibo (WeChat on, then off again)
        ImageView wx = (ImageView) page.findViewById(R.id.dync_rc_wx_btn);
        // The first share toggle's drawable level goes from 1 to 2 and back to 1, so that target
        // ends off.
        wx.performClick();
        assertEquals(2, wx.getDrawable().getLevel());
        wx.performClick();
        assertEquals(1, wx.getDrawable().getLevel());
        // The other two share targets are switched on before sending.
        page.findViewById(R.id.dync_rc_qqzone_btn).performClick();
        page.findViewById(R.id.dync_rc_sn_btn).performClick();
        ((EditText) page.findViewById(R.id.dync_rc_content)).setText("第一次在阳台拍照");
        // Sending publishes the post and brings the feed tab back; the wait ends once the feed's
        // tab button is selected.
        page.findViewById(R.id.sure_btn).performClick();
        waitInTime(new Callable<Boolean>() {
            public Boolean call() {
                return root.findViewById(R.id.root_menu_dync_btn).isSelected();
            }
        });
        // Weibo is not installed, so only QQ zone goes to the phone's share screen
        assertTrue(ShadowToast.showedToast("没有找到您的围脖"));
        // Of the two chosen targets only one starts the platform's chooser from the tab host.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(root).getNextStartedActivityForResult().intent.getAction());

        // u1's newest post on the server carries the typed text, the created place, and a picture
        // stored under dynamicPhoto/userDynamic/u1.
        JSONObject mine = api("selfDync/selfDyncList", "{userId:'u1',lastId:'',limit:1}").getJSONArray("dyncList").getJSONObject(0);
        assertEquals("第一次在阳台拍照", mine.getString("content"));
        assertEquals("我家阳台", mine.getString("postPlaceName"));
        String picture = mine.getJSONArray("bsUserDyncAttachList").getJSONObject(0).getString("attachUrl");
        assertTrue(picture, picture.startsWith("http://127.0.0.1:18765/files/dynamicPhoto/userDynamic/u1/"));
        // A 200 answer for the picture address shows the uploaded file can be fetched.
        HttpURLConnection get = (HttpURLConnection) new URL(picture).openConnection();
        assertEquals(200, get.getResponseCode());
        get.disconnect();
        // the feed is in front again and reloads with the new post
        final RecyclerView feed = FeedTest.nearbyList(root).mRecycler;
        final String id = mine.getString("id");
        waitInTime(new Callable<Boolean>() {
            public Boolean call() {
                return FeedTest.positionOf(feed, id) >= 0;
            }
        });
    }

    @Test
    public void aMerchantQrCodeSetsThePlace() throws Exception {
        logIn("u1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<RootViewActivity> controller = Robolectric.buildActivity(RootViewActivity.class).setup();
        RootViewActivity root = controller.get();
        root.findViewById(R.id.root_camera_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View page = editor(root).getView();

        // Tapping the QR button starts CaptureActivity for a result; a scan that is a plain page
        // address is refused with a toast.
        page.findViewById(R.id.dync_rc_qrcode_btn).performClick();
        ShadowActivity.IntentForResult toScan = shadowOf(root).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), toScan.intent.getComponent().getClassName());
        answer(controller, toScan.intent, Activity.RESULT_OK, new Intent().putExtra(CaptureActivity.EXTRA_RESULT, "http://127.0.0.1:18765/page/find2.html"));
        assertEquals("不是有效的商户二维码", ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.dync_rc_qrcode_btn).performClick();
        toScan = shadowOf(root).getNextStartedActivityForResult();
        // A scan holding JSON with merchntId s1 makes the editor look up that merchant and show
        // its name as the place, which arrives asynchronously.
        answer(controller, toScan.intent, Activity.RESULT_OK, new Intent().putExtra(CaptureActivity.EXTRA_RESULT, "{\"merchntId\":\"s1\"}"));
        final TextView place = (TextView) page.findViewById(R.id.dync_rc_location_text);
        waitInTime(new Callable<Boolean>() {
            public Boolean call() {
                return "光影咖啡·出示上镜APP享9折".equals(place.getText().toString());
            }
        });
    }

    @Test
    public void sendingWithNoFixAtAllGivesTheSendButtonBack() throws Exception {
        // No fix is set in this test, so there is neither a cached place nor a location when
        // sending.
        logIn("u1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ActivityController<RootViewActivity> controller = Robolectric.buildActivity(RootViewActivity.class).setup();
        RootViewActivity root = controller.get();
        root.findViewById(R.id.root_camera_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View page = editor(root).getView();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "room.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Picks and crops a photo the same way as the publishing test, then waits for the upload
        // to start and end.
        page.findViewById(R.id.dync_rc_img).performClick();
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(photo.getPath());
        answer(controller, shadowOf(root).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", picked));
        ShadowActivity.IntentForResult toCrop = shadowOf(root).getNextStartedActivityForResult();
        Uri cropped = toCrop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        out = new FileOutputStream(cropped.getPath());
        Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        answer(controller, toCrop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        final View progress = page.findViewById(R.id.upload_progress);
        waitInTime(new Callable<Boolean>() {
            public Boolean call() {
                return progress.getVisibility() == View.VISIBLE;
            }
        });
        waitInTime(new Callable<Boolean>() {
            public Boolean call() {
                return progress.getVisibility() == View.GONE;
            }
        });
        // no cached place and no fix: the send fails, and the button can be tapped again
        final View send = page.findViewById(R.id.sure_btn);
        // The send button turns unclickable as soon as it is tapped; after the send fails it
        // becomes clickable and selected again.
        send.performClick();
        assertFalse(send.isClickable());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return send.isClickable() && send.isSelected();
            }
        });
    }

    @Test
    public void merchantSearchFollowsDeletedText() throws Exception {
        logIn("u1");
        FeedTest.setFix(32.075, 118.795);
        // Opened without an intent, the search still loads the three merchants near the fix.
        final MerchantSearchActivity search = Robolectric.buildActivity(MerchantSearchActivity.class).setup().get();
        final RecyclerView merchants = search.mRecycler;
        waitInTime(new Callable<Boolean>() {
            public Boolean call() {
                return merchants.getAdapter().getItemCount() == 3;
            }
        });
        EditText text = (EditText) search.findViewById(R.id.merchant_search_input_textview);
        // Text that matches nothing shows the placeholder; clearing the text brings back the
        // nearest merchants with the same first row.
        text.setText("阳台");
        waitForText(merchants, 0, R.id.merchant_list_item_name, "没找到你的位置？");
        text.setText("");
        waitForText(merchants, 0, R.id.merchant_list_item_name, "玄武湖游船码头");
    }

    @Test
    public void quoteRepliesOpenFromANotificationWithNobodyStored() throws Exception {
        // Seeds a quote by u2 and one reply from u3, and no user is logged in here.
        String id = post(newUser(), "回复通知", 32.0, 118.7);
        String quoteId = quote(id, "u2", "好美");
        api("dyncComment/doReply", "{commentId:'" + quoteId + "',content:'同感',fromUserId:'u3',toUserId:''}");
        // The intent is shaped as a reply notification opens it: "notification" as "from", the
        // quote's id, and a message id.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), QuoteReplyActivity.class).putExtra("from", "notification")
                .putExtra(QuoteReplyActivity.INTENT_COMMENT_ID, quoteId).putExtra("msgId", "m0");
        QuoteReplyActivity reply = Robolectric.buildActivity(QuoteReplyActivity.class, push).setup().get();
        final RecyclerView replies = (RecyclerView) reply.findViewById(R.id.reply_recycler);
        // The reply list still loads the single reply from u3 without a logged-in user.
        waitInTime(new Callable<Boolean>() {
            public Boolean call() {
                return replies.getAdapter().getItemCount() == 1;
            }
        });
    }
}
