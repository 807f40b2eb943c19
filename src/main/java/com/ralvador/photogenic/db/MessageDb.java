/*
 * Stores and reads in-app notification messages in the SQLite table "message", keyed by messageId
 * and split by the logged-in user's id in loginUserId. Every method fetches the shared database
 * through DBUtil.getInstance(context) and builds ContentValues or a selection with ? arguments;
 * the query methods close their cursor in a finally block. Messages are inserted whole, then read
 * back as MessageInfo lists by type, as a follower list grouped by user, or as unread ids and
 * counts. The isReaded column is the read flag: queries treat 0 as unread and updateReaded writes
 * 1.
 */
package com.ralvador.photogenic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralvador.photogenic.info.MessageInfo;

import java.util.ArrayList;

public class MessageDb {
    /**
     * Held only to reach DBUtil.getInstance on each call; no database handle is kept between
     * calls.
     */
    Context context;

    public MessageDb(Context context) {
        this.context = context;
    }


    /**
     * Writes every MessageInfo field into one new row. The column names must match the table built
     * in SQLHelper.onCreate, so a new field needs a put here, a column there and an onUpgrade
     * step. messageId is the primary key, so isExist can be used to check for an id before
     * inserting it.
     */
    public void insertMessageInfo(MessageInfo messageInfo) {
        ContentValues cValue = new ContentValues();
        cValue.put("loginUserId", messageInfo.getLoginUserId());
        cValue.put("messageId", messageInfo.getMessageId());
        cValue.put("messageTitle", messageInfo.getMessageTitle());
        cValue.put("createTime", messageInfo.getCreateTime());
        cValue.put("type", messageInfo.getType());
        cValue.put("ifFollowed", messageInfo.getIfFollowed());
        cValue.put("followType", messageInfo.getFollowType());
        cValue.put("userId", messageInfo.getUserId());
        cValue.put("avatar", messageInfo.getAvatar());
        cValue.put("nickName", messageInfo.getNickName());
        cValue.put("sex", messageInfo.getSex());
        cValue.put("dyncId", messageInfo.getDyncId());
        cValue.put("attachUrl", messageInfo.getAttachUrl());
        cValue.put("isReaded", messageInfo.getIsReaded());
        cValue.put("replyId", messageInfo.getReplyId());
        cValue.put("commentId", messageInfo.getCommentId());
        cValue.put("articleId", messageInfo.getArticleId());
        cValue.put("articleTitle", messageInfo.getArticleTitle());
        cValue.put("fileUrl", messageInfo.getFileUrl());
        cValue.put("frontCoverUrl", messageInfo.getFrontCoverUrl());
        DBUtil.getInstance(context).insertData("message", cValue);
    }


    /**
     * Returns true when at least one row has this messageId; an exception while reading is printed
     * and reported as false.
     */
    public boolean isExist(String messageId) {
        String sql = "SELECT messageId FROM message WHERE messageId = ?";
        Cursor cursor = DBUtil.getInstance(context).query(sql, new String[]{messageId});
        try {
            return cursor.moveToNext();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }


    /**
     * Returns full messages for one login user whose type is in the given list, newest first;
     * createTime is a VARCHAR column, so the order is by string comparison. types is pasted into
     * the SQL text rather than bound, so it must already be a comma-separated list of quoted
     * literals, e.g. "'comment','reply'" gives type IN('comment','reply'). Columns are found by
     * name, so table column order does not matter; loginUserId, ifFollowed and followType are not
     * copied into the result.
     */
    public ArrayList<MessageInfo> getMessageInfo(String userId, String types) {
        ArrayList<MessageInfo> datas = new ArrayList<>();
        Cursor cursor = DBUtil.getInstance(context).selectData("message", null, "loginUserId = ? and type IN(" + types + ")", new String[]{userId}, null, null, "createTime desc");
        try {
            while (cursor.moveToNext()) {
                MessageInfo messageInfo = new MessageInfo();
                messageInfo.setMessageId(cursor.getString(cursor.getColumnIndex("messageId")));
                messageInfo.setMessageTitle(cursor.getString(cursor.getColumnIndex("messageTitle")));
                messageInfo.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
                messageInfo.setType(cursor.getString(cursor.getColumnIndex("type")));
                messageInfo.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                messageInfo.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                messageInfo.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
                messageInfo.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
                messageInfo.setDyncId(cursor.getString(cursor.getColumnIndex("dyncId")));
                messageInfo.setAttachUrl(cursor.getString(cursor.getColumnIndex("attachUrl")));
                messageInfo.setIsReaded(cursor.getInt(cursor.getColumnIndex("isReaded")));
                messageInfo.setReplyId(cursor.getString(cursor.getColumnIndex("replyId")));
                messageInfo.setCommentId(cursor.getString(cursor.getColumnIndex("commentId")));
                messageInfo.setArticleId(cursor.getString(cursor.getColumnIndex("articleId")));
                messageInfo.setArticleTitle(cursor.getString(cursor.getColumnIndex("articleTitle")));
                messageInfo.setFileUrl(cursor.getString(cursor.getColumnIndex("fileUrl")));
                messageInfo.setFrontCoverUrl(cursor.getString(cursor.getColumnIndex("frontCoverUrl")));
                datas.add(messageInfo);
            }
        } catch (Exception e) {
            // If reading fails midway, the messages collected so far are still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return datas;
    }


    /**
     * Lists the users who followed this login user, newest first, with one row per userId because
     * of the GROUP BY, even when several follow messages from one user are stored. The
     * getString/getInt indices 0 to 6 follow the order of the projection array, so reordering that
     * array changes which field gets which value.
     */
    public ArrayList<MessageInfo> getFollowFriends(String userId) {
        ArrayList<MessageInfo> datas = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = DBUtil.getInstance(context).selectData("message", new String[]{"messageId", "userId", "avatar", "nickName", "sex", "ifFollowed", "followType", "createTime"}, "loginUserId = ? and type = ?", new String[]{userId, "follow"}, "userId", null, "createTime desc");
            while (cursor.moveToNext()) {
                MessageInfo messageInfo = new MessageInfo();
                messageInfo.setMessageId(cursor.getString(0));
                messageInfo.setUserId(cursor.getString(1));
                messageInfo.setAvatar(cursor.getString(2));
                messageInfo.setNickName(cursor.getString(3));
                messageInfo.setSex(cursor.getInt(4));
                messageInfo.setIfFollowed(cursor.getString(5));
                messageInfo.setFollowType(cursor.getString(6));
                // Set by hand because the projection leaves out the type column; every row already
                // matched type = 'follow'.
                messageInfo.setType("follow");
                datas.add(messageInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return datas;
    }


    /**
     * Collects the ids of unread messages (isReaded 0) for the user within the given types; types
     * uses the same quoted, comma-separated format as in getMessageInfo.
     */
    public ArrayList<String> getUnReaded(String userId, String types) {
        ArrayList<String> datas = new ArrayList<>();
        Cursor cursor = DBUtil.getInstance(context).selectData("message", new String[]{"messageId"}, "loginUserId = ? and isReaded = ? and type IN(" + types + ")", new String[]{userId, "0"}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                datas.add(cursor.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return datas;
    }


    /**
     * Reports whether the user has an unread message of any type, looking only at the first
     * matching row.
     */
    public boolean haveUnReaded(String userId) {
        Cursor cursor = null;
        try {
            cursor = DBUtil.getInstance(context).selectData("message", new String[]{"messageId"}, "loginUserId = ? and isReaded = ?", new String[]{userId, "0"}, null, null, null);
            if (cursor.moveToNext()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }


    /**
     * Marks one message as read by writing 1, the value the unread queries do not match.
     */
    public void updateReaded(String messageId) {
        ContentValues cValue = new ContentValues();
        cValue.put("isReaded", 1);
        DBUtil.getInstance(context).updateData("message", cValue, "messageId = ?", new String[]{messageId});

    }


    /**
     * Replaces the stored attachUrl of the one message with this primary key.
     */
    public void updateAttachUrl(String messageId, String attachUrl) {
        ContentValues cValue = new ContentValues();
        cValue.put("attachUrl", attachUrl);
        DBUtil.getInstance(context).updateData("message", cValue, "messageId = ?", new String[]{messageId});
    }


    public void deleteMessage(String messageId) {
        DBUtil.getInstance(context).deleteData("message", "messageId = ?", new String[]{messageId});
    }


    /**
     * Counts unread messages in the given types; COUNT(*) always yields exactly one row, so the 0
     * fallback is returned only when the query throws. types follows the format described for
     * getMessageInfo.
     */
    public int getUnReadNum(String userId, String types) {
        String sql = "SELECT COUNT(*) FROM message WHERE loginUserId = ? AND isReaded = ? AND type IN(" + types + ") ";
        Cursor cursor = null;
        try {
            cursor = DBUtil.getInstance(context).query(sql, new String[]{userId, "0"});
            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return 0;
    }

    /**
     * Updates ifFollowed on every message row this login user holds from userId, so all of that
     * pair's rows show the same follow state afterwards.
     */
    public void updateFollowed(String loginUserId, String userId, String ifFollowed) {
        ContentValues cValues = new ContentValues();
        cValues.put("ifFollowed", ifFollowed);
        DBUtil.getInstance(context).updateData("message", cValues, "loginUserId = ? and userId = ?", new String[]{loginUserId, userId});

    }

}
