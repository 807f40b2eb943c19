/*
 * Robolectric tests of the message features for user u1: the message tab's unread counters and
 * system-message list, the list of one message kind backed by MessageDb, the follow toggle on a
 * row, and where JPush broadcasts lead. Each test builds its activities directly and drives them
 * by clicks or broadcasts. It then checks the next started intent recorded by the shadow activity
 * or application, and the rows in MessageDb or on the server. Asynchronous loads are awaited
 * through waitFor conditions. The two list tests call openMessageTab before building
 * MessageListActivity, so that screen starts only after the tab has shown the counter of its kind.
 */
package com.ralvador.photogenic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvador.photogenic.activity.DyncDetailActivity;
import com.ralvador.photogenic.activity.FindFreeActivity;
import com.ralvador.photogenic.activity.FriendsNewsActivity;
import com.ralvador.photogenic.activity.MessageListActivity;
import com.ralvador.photogenic.activity.QuoteInvitationActivity;
import com.ralvador.photogenic.activity.RootViewActivity;
import com.ralvador.photogenic.db.MessageDb;
import com.ralvador.photogenic.info.MessageInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Takes logIn and waitFor from AppTestBase; findText at the end is the only helper of its own
 * besides openMessageTab.
 */
public class MessageTest extends AppTestBase {

    /** Opens the message tab of a logged-in u1 and waits until the unread messages of a kind show. */
    private RootViewActivity openMessageTab(final int numView) throws Exception {
        logIn("u1");
        final RootViewActivity root = Robolectric.setupActivity(RootViewActivity.class);
        // numView names the counter of one kind; callers read its text right after this returns,
        // so waiting on its visibility is what makes those reads valid.
        root.findViewById(R.id.root_menu_msg_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return root.findViewById(numView).getVisibility() == View.VISIBLE;
            }
        });
        return root;
    }

    @Test
    public void messageTabCountsUnreadKindsAndListsSystemMessagesOnce() throws Exception {
        final RootViewActivity root = openMessageTab(R.id.message_comment_num);
        // Only the comment counter was waited on; the reply counter and the static new-message
        // badge are asserted without a wait of their own.
        assertEquals("1", ((TextView) root.findViewById(R.id.message_comment_num)).getText().toString());
        assertEquals("2", ((TextView) root.findViewById(R.id.message_reply_num)).getText().toString());
        assertEquals(View.VISIBLE, RootViewActivity.msgnewImg.getVisibility());
        final ListView list = (ListView) root.findViewById(R.id.message_listview);
        // The system messages arrive asynchronously; three rows is the expected full list.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 3;
            }
        });
        // a push refreshes the tab; the system messages are not listed twice
        root.sendBroadcast(new Intent("com.ralvador.photogenic.MESSAGE_RECEIVED_ACTION"));
        // The pause lets the refresh started by the broadcast begin, so the following check sees
        // the list after it; a refresh that appended the system messages again would push the
        // count past 3.
        Thread.sleep(500);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 3;
            }
        });

        // Row 1 is a system message, which opens FindFreeActivity; only the URL suffix is checked,
        // so the host part does not matter.
        shadowOf(list).performItemClick(1);
        Intent page = shadowOf(root).getNextStartedActivity();
        assertEquals(FindFreeActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("discUrl").endsWith("/page/sys1.html"));

        root.findViewById(R.id.message_comment_rl).performClick();
        Intent next = shadowOf(root).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), next.getComponent().getClassName());
        // The kind travels with single quotes around it, the same form this file hands to
        // MessageListActivity and to MessageDb queries.
        assertEquals("'comment'", next.getStringExtra("type"));
    }

    @Test
    public void kindListMarksReadOpensPostAndDeletesBySwipeMenu() throws Exception {
        openMessageTab(R.id.message_comment_num);
        // Opened on the application context to read what the screens store for u1.
        final MessageDb db = new MessageDb(RuntimeEnvironment.getApplication());
        Intent start = new Intent().putExtra("type", "'comment'").putExtra("title", "评论");
        // setup() runs create, start and resume with the given intent; the single comment row is
        // asserted right away, with no wait.
        final MessageListActivity screen = Robolectric.buildActivity(MessageListActivity.class, start).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.message_listview);
        assertEquals(1, list.getAdapter().getCount());
        // Showing the list marks its messages read, so the unread count of the kind drops to 0.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return db.getUnReadNum("u1", "'comment'") == 0;
            }
        });

        // A comment row opens the post it belongs to, passing its id as dyncId.
        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(DyncDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("d1", detail.getStringExtra("dyncId"));

        // Runs pending main-thread work so that row 0 exists as a child view before its swipe-menu
        // button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        // The delete entry must remove the row from the adapter and the stored comment message of
        // u1.
        findText(row, "删除").performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, db.getMessageInfo("u1", "'comment'").size());
    }

    @Test
    public void followListTogglesFollowFromARow() throws Exception {
        openMessageTab(R.id.message_follow_num);
        Intent start = new Intent().putExtra("type", "'follow'").putExtra("title", "关注");
        final MessageListActivity screen = Robolectric.buildActivity(MessageListActivity.class, start).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.message_listview);
        shadowOf(Looper.getMainLooper()).idle();
        // The same MessageInfo object is watched below, so the follow button must change the
        // adapter's item in place.
        final MessageInfo row = (MessageInfo) list.getAdapter().getItem(0);
        // Expects the opposite value: "true" becomes "false", and anything else, null included,
        // becomes "true".
        final String toggled = "true".equals(row.getIfFollowed()) ? "false" : "true";
        list.getChildAt(0).findViewById(R.id.follow_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return toggled.equals(row.getIfFollowed());
            }
        });
        // The stored follow list must carry the same new value as the row.
        assertEquals(toggled, new MessageDb(screen).getFollowFriends("u1").get(0).getIfFollowed());
    }

    @Test
    public void pushInvitationRaisesQuoteInvitationOverTheFeed() throws Exception {
        logIn("u1");
        RootViewActivity root = Robolectric.setupActivity(RootViewActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        push.addCategory("com.ralvador.photogenic");
        // EXTRA_EXTRA holds the JSON payload; an invitation names the post by dyncId.
        push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"invitation\",\"dyncId\":\"d2\"}");
        // The notification id 7 is expected to be handed on as the int extra notificationId.
        push.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
        root.sendBroadcast(push);
        // Lets the broadcast reach its receiver and the start happen before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(root).getNextStartedActivity();
        assertEquals(QuoteInvitationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("d2", next.getStringExtra("dyncId"));
        assertEquals(7, next.getIntExtra("notificationId", 0));
    }

    @Test
    public void openedPushStartsTheScreenOfItsType() {
        // The broadcast goes through the application with no activity open, so the started intent
        // is read from the shadow application.
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        opened.addCategory("com.ralvador.photogenic");
        opened.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"follow\",\"msgId\":\"m4\",\"ifFollowed\":\"false\","
                + "\"userInfo\":{\"userId\":\"u3\",\"nickName\":\"小雨\",\"sex\":2}}");
        app.sendBroadcast(opened);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FriendsNewsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("notification", next.getStringExtra("from"));
        MessageInfo info = next.getParcelableExtra("messageInfo");
        assertEquals("u3", info.getUserId());
        assertEquals(2, info.getSex());
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a context that is
        // not an activity.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // a comment names its post inside dyncInfo; a system push hands on its page
        opened.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"comment\",\"msgId\":\"m8\",\"commentId\":\"c1\",\"dyncInfo\":{\"id\":\"d1\"}}");
        app.sendBroadcast(opened);
        shadowOf(Looper.getMainLooper()).idle();
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(DyncDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("d1", next.getStringExtra("dyncId"));
        assertEquals("c1", next.getStringExtra("commentId"));
        // For a system push the title and msgId are handed on as discTitle and msgId.
        opened.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"system\",\"msgId\":\"s9\",\"title\":\"活动\",\"url\":\"http://127.0.0.1:18765/page/sys1.html\"}");
        app.sendBroadcast(opened);
        shadowOf(Looper.getMainLooper()).idle();
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(FindFreeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("活动", next.getStringExtra("discTitle"));
        assertEquals("s9", next.getStringExtra("msgId"));
    }

    @Test
    public void pageOpenedFromANotificationStoresItsMessageAsRead() throws Exception {
        logIn("u1");
        // The extras match what the system-push branch above produces, with msgId m5.
        Intent start = new Intent().putExtra("from", "notification").putExtra("msgId", "m5")
                .putExtra("discTitle", "赞").putExtra("discUrl", "http://127.0.0.1:18765/page/sys1.html");
        FindFreeActivity page = Robolectric.buildActivity(FindFreeActivity.class, start).setup().get();
        final MessageDb db = new MessageDb(page);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // m5 must be stored locally and absent from u1's unread list for the 'praise'
                // kind.
                return db.isExist("m5") && !db.getUnReaded("u1", "'praise'").contains("m5");
            }
        });
        // The server's unread list must also drop m5; the quotes in "\"m5\"" keep an id such as
        // m50 from matching.
        assertFalse(FeedTest.api("userMessage/unReadableList", "{userId:'u1'}").toString().contains("\"m5\""));
    }

    /**
     * Depth-first, parent before children; returns the first TextView whose text equals text, or
     * null. contentEquals compares against any CharSequence, styled text included.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
