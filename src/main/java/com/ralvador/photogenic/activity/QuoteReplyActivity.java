/*
 * Shows one comment (the quote) with its replies in a RecyclerView and lets the user post replies
 * to the comment or to a chosen user. initViews takes the comment either from a parceled
 * CommentListInfo, or from comment, reply and message ids when a "from" extra is present, and
 * always ends by loading the reply list. Every server call goes through getHttpJSON01 with a
 * request code, and onAfterHttpRequest dispatches on that code. A successful send reloads the list
 * and sets isSendSuccess, which onBackPressed turns into the activity result. When opened from a
 * notification, the clicked message is fetched, stored locally and then marked read.
 */
package com.ralvador.photogenic.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.adapter.QuoteReplyAdapter;
import com.ralvador.photogenic.db.MessageDb;
import com.ralvador.photogenic.fragment.MessageListFragment;
import com.ralvador.photogenic.info.CommentListInfo;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.info.MessageInfo;
import com.ralvador.photogenic.info.ReplyInfo;
import com.ralvador.photogenic.utils.BaseActivity;
import com.ralvador.photogenic.utils.MySharedPreferencesUtil;
import com.ralvador.photogenic.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuoteReplyActivity extends BaseActivity {

    /**
     * Set from the intent only when there is no "from" extra, so on the message path it stays null
     * unless a comment-info response replaces it.
     */
    CommentListInfo mQuote;

    private RecyclerView mRecycler;
    /**
     * Handed to the adapter once; later reloads clear and refill this same instance, so the
     * adapter sees the new rows.
     */
    private ArrayList<ReplyInfo> mReplyList = new ArrayList<>();
    /**
     * Null when the extra is absent; "notification" triggers the unread-message fetch, and
     * "message" enables scrolling to the marked reply.
     */
    private String from = "";
    private String commentId = "", replyId = "", msgId = "";

    @Override
    public int setContentViewId() {
        return R.layout.activity_quote_reply;
    }

    @Override
    public void initViews() {
        editReply = (EmojiconEditText) findViewById(R.id.dync_detail_comment_edit);
        mRecycler = (RecyclerView) findViewById(R.id.reply_recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        mAdapter = new QuoteReplyAdapter(this);
        mRecycler.setAdapter(mAdapter);
        // userId stays null when no CustomerInfo is stored under "customerInfo", the key
        // RegistActivity writes after registering.
        CustomerInfo customerInfo = new MySharedPreferencesUtil(this).getObject("customerInfo", CustomerInfo.class);
        if (customerInfo != null)
            userId = customerInfo.getUserId();
        messageDb = new MessageDb(this);
        Intent intent = getIntent();
        from = intent.getStringExtra("from");
        if (from != null) {//来自消息的打开
            commentId = intent.getStringExtra(INTENT_COMMENT_ID);//标记评论id
            replyId = intent.getStringExtra(INTENT_REPLY_ID);//标记回复id
            msgId = getIntent().getStringExtra("msgId");//点击的消息id，查询，如果没有则保存
            if ("notification".equals(from)) {
                getMessageList();
            }
        } else {
            // Precondition: without a "from" extra the intent must carry a CommentListInfo under
            // "quote", since its comment id is read right away.
            mQuote = intent.getParcelableExtra(INTENT_QUOTE_INSTANCE);
            commentId = mQuote.getCommentId();
            ((EmojiconTextView) findViewById(R.id.title)).setText(String.format("配词by %s", mQuote.getFromUser().getNickName()));
        }
        // Both paths end here, loading replies for whichever commentId was set.
        doGetReplyList();
    }
    @Override
    protected void onDestroy() {
        // Detaches the adapter so the RecyclerView drops its reference to the adapter before
        // destruction.
        mRecycler.setAdapter(null);
        super.onDestroy();
    }

    private QuoteReplyAdapter mAdapter;
    EmojiconEditText editReply;
    String userId;

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.dync_detail_comment_commit:
                // Empty input shows a toast instead of sending; the keyboard is hidden in both
                // cases.
                String content = editReply.getText().toString();
                if (!StringUtils.isEmpty(content)) {
                    doSendReply(content);
                    // Cleared right after queuing the request, so a failed send does not restore
                    // the text.
                    editReply.setText("");
                }else {
                    toast("请输入评论信息");
                }
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editReply.getApplicationWindowToken(), 0);
                break;
            case R.id.reply:
                editReply.setFocusable(true);
                editReply.setFocusableInTouchMode(true);
                editReply.requestFocus();
                InputMethodManager inputManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editReply, 0);

                // Empty id resets the reply target to the comment itself and restores the default
                // hint.
                changeHintToUserId("", "");
                break;
            default:
                break;
        }
    }

    /**
     * Codes matched in onAfterHttpRequest; the unread-list and mark-read calls use the literals
     * 123 and 456 instead.
     */
    private static final int HTTP_GET_REPLY_LIST = 101;
    private static final int HTTP_GET_REPLY_SEND = 102;
    private static final int HTTP_GET_COMMENT_INFO = 103;
    private static final int HTTP_DO_QUOTE_PRAISE = 104;

    // 从消息跳转时自动滚动到的位置
    private int scrollToPoi;
    /**
     * Empty means the reply targets the comment; changeHintToUserId sets it to another user's id.
     */
    String toUserId = "";
    private MessageDb messageDb;

    public static final String INTENT_QUOTE_INSTANCE = "quote";
    public static final String INTENT_COMMENT_ID = "commentId";
    public static final String INTENT_REPLY_ID = "replyId";

    @Override
    public void onBackPressed() {
        // Tells the caller whether at least one reply was sent, so it can refresh.
        if (isSendSuccess) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Posts userId with code 123; the response path picks out the message matching msgId.
     */
    public void getMessageList() {
        String Url = getResources().getString(R.string.base_url_v3);
        Url += "userMessage/unReadableList";

        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            getHttpJSON01(Url, 123, json);
        } catch (JSONException e) {

            e.printStackTrace();
        }

    }
    /**
     * Sends msgId wrapped in a one-element array; the 456 response then updates local state.
     */
    private void markReaded(){
        String Url = getResources().getString(R.string.base_url_v3);
        Url += "userMessage/markReaded";
        try {
            JSONObject json = new JSONObject();

            JSONArray jsonArray = new JSONArray();
            jsonArray.put( msgId);
            json.put("msgId", jsonArray);
            getHttpJSON01(Url, 456, json);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    private void doGetReplyList() {

        // lastId is empty and limit 100, so only the first 100 replies are fetched; there is no
        // paging.
        String url = getResources().getString(R.string.base_url_v5) + "dyncComment/qryCommentReplyList";
        JSONObject json = new JSONObject();
        try {
            json.put("commentId", commentId);
            json.put("lastId", "");
            json.put("limit", 100);
            getHttpJSON01(url, HTTP_GET_REPLY_LIST, json);
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * 发送回复
     *
     * @param content
     */
    private void doSendReply(String content) {
        String url = getResources().getString(R.string.base_url_v5) + "dyncComment/doReply";
        JSONObject json = new JSONObject();
        try {
            json.put("commentId", commentId);
            json.put("content", content);
            json.put("fromUserId", userId);
            // putOpt skips only null, so an empty toUserId is still sent as an empty string.
            json.putOpt("toUserId", toUserId);
            getHttpJSON01(url, HTTP_GET_REPLY_SEND, json);
            // Resets the target after each send, so the next reply goes to the comment unless a
            // user is picked again.
            changeHintToUserId("", "");
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * Focuses the input, shows the keyboard and sets the reply target; an empty id or the user's
     * own id falls back to the default hint with no target. Example: id "42" with nickname "nick"
     * sets toUserId to "42" and the hint to "回复 nick:".
     */
    public void changeHintToUserId(String id, String nickname) {
        editReply.setFocusable(true);
        editReply.setFocusableInTouchMode(true);
        editReply.requestFocus();
        InputMethodManager inputManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editReply, 0);
        if (!id.equals("") && !id.equals(userId)) {
            toUserId = id;
            editReply.setHint(String.format("回复 %s:", nickname));
        } else {
            toUserId = "";
            editReply.setHint(getString(R.string.dync_detail_input_hint));
        }
    }

    private boolean isSendSuccess = false;

    @Override
    public void onAfterHttpRequest(int requestCode, Object result) {
        if (result != null) {
            JSONObject json = (JSONObject) result;
            String msg = json.optString("msg");
            if (json.optString("state").equals("1")) {
                switch (requestCode) {
                    case HTTP_GET_COMMENT_INFO:

                        JSONObject infoObject = json.optJSONObject("commentInfo");
                        if (infoObject == null) {
                            toast("数据已被删除");
                        } else {
                            mQuote = new Gson().fromJson(infoObject.toString(), CommentListInfo.class);
                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                    case HTTP_GET_REPLY_LIST:
                        JSONArray jsonArray = json.optJSONArray("replyList");
                        if (jsonArray == null) {
                            toast("数据已被删除");
                        } else {
                            // Replaces the whole list on each load, including the reload after a
                            // send.
                            mReplyList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ReplyInfo info = new Gson().fromJson(jsonArray.opt(i).toString(), ReplyInfo.class);
                                mReplyList.add(info);
                                // If no reply matches replyId, scrollToPoi keeps its earlier value
                                // (0 on first load).
                                if (info.getId().equals(replyId))
                                    scrollToPoi = (i + 1);
                            }

                            // The adapter is given the list only on the first response; later
                            // loads just notify.
                            if (mAdapter.getReplyList() == null) { // 第一次请求回来，设置
                                // Adapter
                                mAdapter.setReplyList(mReplyList);
                            }
                            if(mQuote!=null){
                                // Keeps the quote's reply count equal to the number of replies
                                // loaded, which is capped at 100.
                                mQuote.setReplyNum(mReplyList.size());
                            }
                            mAdapter.notifyDataSetChanged();
                            // Only the "message" entry scrolls; the "notification" entry does not.
                            if ( from != null && "message".equals(from))
                                mRecycler.smoothScrollToPosition( scrollToPoi);
                        }
                        break;
                    case HTTP_GET_REPLY_SEND:
                        toast("评论成功");
                        // Reloads the list so the new reply appears, and flags success for
                        // onBackPressed.
                        doGetReplyList();
                        isSendSuccess = true;
                        break;
                    case HTTP_DO_QUOTE_PRAISE:
                        // Toggles the praise flag and moves the count by one in the matching
                        // direction, then redraws row 0.
                        if (mQuote.isPraisedFlag()) { // 取消点赞，数量-1;点赞，数量+1;
                            mQuote.setPraisedFlag(false);
                            mQuote.setPraiseNum(mQuote.getPraiseNum() - 1);
                        } else {
                            mQuote.setPraisedFlag(true);
                            mQuote.setPraiseNum(mQuote.getPraiseNum() + 1);
                        }
                        mAdapter.notifyItemChanged(0);
                        break;
                    case 123:// 消息通知，只保存状态，不显示。
                        ArrayList<MessageInfo> unReadedList = MessageListFragment.parserJson(result, userId);
                        for (MessageInfo messageInfo : unReadedList) {
                            // Only the clicked message is handled: it is inserted if MessageDb
                            // lacks it, then marked read on the server; the break leaves the for
                            // loop only.
                            if(msgId.equals(messageInfo.getMessageId())){
                                if(!messageDb.isExist(messageInfo.getMessageId())){
                                    messageDb.insertMessageInfo(messageInfo);
                                }
                                markReaded();
                                break;
                            }
                        }
                        break;
                    case 456:
                        // After the server confirms, clears the global new-message flag and marks
                        // the row read locally.
                        MessageListFragment.isNewMessage=false;
                        messageDb.updateReaded(msgId);
                        break;
                }
            } else {
                toast(msg);
            }
        }
    }
}
