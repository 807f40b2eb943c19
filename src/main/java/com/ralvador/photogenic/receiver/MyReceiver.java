/*
 * Turns push notifications delivered by the JPush SDK into in-app broadcasts and screen launches.
 * When a notification arrives, its JSON extras are parsed, an "invitation" is recorded in static
 * fields of MyApplication, and the app is told by broadcast. When the user taps a notification,
 * the "type" field picks the activity to open, and the ids from the payload go along as intent
 * extras; a type not listed opens nothing. The invitation flag shared through MyApplication is set
 * on arrival and cleared when that notification is opened.
 */
package com.ralvador.photogenic.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.ralvador.photogenic.activity.ArticleDetailActivity;
import com.ralvador.photogenic.activity.DyncDetailActivity;
import com.ralvador.photogenic.activity.FindFreeActivity;
import com.ralvador.photogenic.activity.FriendsNewsActivity;
import com.ralvador.photogenic.activity.MyApplication;
import com.ralvador.photogenic.activity.QuoteReplyActivity;
import com.ralvador.photogenic.info.ArticleInfo;
import com.ralvador.photogenic.info.MessageInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extras bundle is read once here, and the registration, received and opened branches
        // all read their values from it.
        Bundle bundle = intent.getExtras();
        // Each branch compares the SDK action string, so an action matching none of them is
        // ignored.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            // A null or empty extras string skips the parse, so no JSONException is raised and no
            // broadcast is sent for such a notification.
            if(extras != null && !"".equals(extras)) {
                try {
                    JSONObject extrasObject = new JSONObject(extras);
                    // optString with a "" default means a payload without "type" is not an error;
                    // it just matches no type below.
                    String pushType = extrasObject.optString("type", "");
                    if("invitation".equals(pushType)) {
                        String dyncId = extrasObject.optString("dyncId", "");
                        // These three static fields hand the pending invitation to other code
                        // through MyApplication; the notification id falls back to 0 when the
                        // bundle lacks it.
                        MyApplication.isShowIntent = true;
                        MyApplication.invitationDyncId = dyncId;
                        int notifyId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID, 0);
                        MyApplication.notificationId = notifyId;

                        // An invitation sends this extra broadcast on top of the general one
                        // below, so receivers can single it out.
                        Intent notifyIntent = new Intent("com.ralvador.photogenic.QUOTE_RECEIVED_ACTION");
                        context.sendBroadcast(notifyIntent);
                    }

                    // Sent for every notification whose extras parse, whatever the type,
                    // invitations included.
                    Intent notifyIntent = new Intent("com.ralvador.photogenic.MESSAGE_RECEIVED_ACTION");
                    context.sendBroadcast(notifyIntent);
                } catch (JSONException e) {
                    // Only the JSONObject constructor can throw here, since the opt* reads return
                    // defaults, so malformed extras are logged and nothing is sent.
                    e.printStackTrace();
                }
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            if(extras != null && !"".equals(extras)) {
                try {
                    JSONObject extrasObject = new JSONObject(extras);
                    Log.d(getClass().getSimpleName(), extrasObject.toString());
                    String pushType = extrasObject.optString("type", "");
                    // msgId is read once for every type; most targets get it as an extra, while
                    // "follow" stores it inside the MessageInfo instead.
                    String msgId = extrasObject.optString("msgId", "");
                    // A follow opens the friends-news screen with one MessageInfo built from
                    // top-level and nested "userInfo" fields, passed whole as the "messageInfo"
                    // extra.
                    if("follow".equals(pushType)) {
                        JSONObject userInfoObject = extrasObject.optJSONObject("userInfo");
                        MessageInfo messageInfo = new MessageInfo();
                        messageInfo.setMessageId(msgId);
                        messageInfo.setIfFollowed(extrasObject.optString("ifFollowed", ""));
                        messageInfo.setFollowType(extrasObject.optString("followType", ""));

                        // Without a "userInfo" object the user fields stay unset; inside it a
                        // missing "sex" becomes 1.
                        if(userInfoObject != null) {
                            messageInfo.setUserId(userInfoObject.optString("userId", ""));
                            messageInfo.setAvatar(userInfoObject.optString("avatar", ""));
                            messageInfo.setNickName(userInfoObject.optString("nickName", ""));
                            messageInfo.setSex(userInfoObject.optInt("sex", 1));
                        }

                        Intent notifyIntent = new Intent(context, FriendsNewsActivity.class);
                        notifyIntent.putExtra("from", "notification");
                        notifyIntent.putExtra("messageInfo", messageInfo);
                        // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
                        // Activity; CLEAR_TOP reuses an instance already in the task and finishes
                        // the screens above it.
                        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(notifyIntent);
                    } else if ("comment".equals(pushType)) {
                        String commentId = extrasObject.optString("commentId", "");
                        // The dynamic's id sits in the nested "dyncInfo.id", unlike the invitation
                        // type, which sends a top-level "dyncId"; it stays "" when "dyncInfo" is
                        // absent.
                        JSONObject dyncInfoObject = extrasObject.optJSONObject("dyncInfo");
                        String dyncId = "";
                        if(dyncInfoObject != null) {
                            dyncId = dyncInfoObject.optString("id", "");
                        }

                        Intent notifyIntent = new Intent(context, DyncDetailActivity.class);
                        notifyIntent.putExtra("from", "notification");
                        notifyIntent.putExtra("msgId", msgId);
                        notifyIntent.putExtra("dyncId", dyncId);
                        notifyIntent.putExtra("commentId", commentId);
                        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(notifyIntent);
                    } else if("dyncCmtReply".equals(pushType)) {
                        // A reply to a comment carries no dynamic id; the reply screen gets only
                        // the comment id and the reply id.
                        String replyId = extrasObject.optString("replyId", "");
                        String commentId = extrasObject.optString("commentId", "");

                        Intent notifyIntent = new Intent(context, QuoteReplyActivity.class);
                        notifyIntent.putExtra("from", "notification");
                        notifyIntent.putExtra("msgId", msgId);
                        notifyIntent.putExtra("commentId", commentId);
                        notifyIntent.putExtra("replyId", replyId);
                        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(notifyIntent);
                    } else if("praise".equals(pushType)) {
                        // Praise opens the same detail screen with the same four extras as a
                        // comment, read the same way.
                        String dyncId = "";
                        String commentId = extrasObject.optString("commentId", "");
                        JSONObject dyncInfoObject = extrasObject.optJSONObject("dyncInfo");
                        if(dyncInfoObject != null) {
                            dyncId = dyncInfoObject.optString("id", "");
                        }

                        Intent notifyIntent = new Intent(context, DyncDetailActivity.class);
                        notifyIntent.putExtra("from", "notification");
                        notifyIntent.putExtra("msgId", msgId);
                        notifyIntent.putExtra("dyncId", dyncId);
                        notifyIntent.putExtra("commentId", commentId);
                        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(notifyIntent);

                    } else if("invitation".equals(pushType)) {
                        // Resets the flag set when this invitation arrived, before the detail
                        // screen for its "dyncId" opens.
                        MyApplication.isShowIntent = false;
                        Intent notifyIntent = new Intent(context, DyncDetailActivity.class);
                        String dyncId = extrasObject.optString("dyncId", "");
                        notifyIntent.putExtra("from", "notification");
                        notifyIntent.putExtra("msgId", msgId);
                        notifyIntent.putExtra("dyncId", dyncId);
                        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(notifyIntent);

                    } else if("articleComment".equals(pushType)) {
                        // The article fields come from the nested "articleInfo" object; without it
                        // the ArticleInfo is still sent with its fields unset.
                        JSONObject articleObject = extrasObject.optJSONObject("articleInfo");
                        ArticleInfo articleInfo = new ArticleInfo();
                        if(articleObject != null) {
                            articleInfo.setArticleId(articleObject.optString("articleId", ""));
                            articleInfo.setArticleTitle(articleObject.optString("articleTitle", ""));
                            articleInfo.setFileUrl(articleObject.optString("fileUrl", ""));
                            articleInfo.setFrontCoverUrl(articleObject.optString("frontCoverUrl", ""));
                        }


                        Intent notifyIntent = new Intent(context, ArticleDetailActivity.class);
                        notifyIntent.putExtra("article", articleInfo);
                        notifyIntent.putExtra("msgId", msgId);
                        notifyIntent.putExtra("from", "notification");
                        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(notifyIntent);
                    } else if("system".equals(pushType)) {
                        // A system message gives a top-level "url" and "title", passed on as
                        // "discUrl" and "discTitle".
                        String discUrl = extrasObject.optString("url", "");
                        String discTitle = extrasObject.optString("title", "");

                        Intent notifyIntent = new Intent(context, FindFreeActivity.class);
                        notifyIntent.putExtra("discTitle", discTitle);
                        notifyIntent.putExtra("discUrl", discUrl);
                        notifyIntent.putExtra("msgId", msgId);
                        notifyIntent.putExtra("from", "notification");
                        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(notifyIntent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {

        } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // Reads to false when the SDK leaves the extra out.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
        }
    }
}
