/*
 * Shows a list of follow-related messages and lets the user follow or unfollow each sender from
 * the list. When the intent's "from" is "notification", the list starts as the single MessageInfo
 * from the intent. It then fetches the unread list from the server, stores the matching message in
 * MessageDb and asks the server to mark it read; otherwise the list comes from MessageDb for the
 * current user. Every server reply arrives in onAfterHttpRequest, which dispatches on request
 * code: 123 for the unread list, 456 for mark-read, and 600/601 for follow and unfollow. Follow
 * requests keep the tapped icon in followingArray so the reply can change its image level.
 */
package com.ralvador.photogenic.activity;

import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvador.photogenic.R;
import com.ralvador.photogenic.adapter.FriendsNewsAdapter;
import com.ralvador.photogenic.db.MessageDb;
import com.ralvador.photogenic.fragment.MessageListFragment;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.info.MessageInfo;
import com.ralvador.photogenic.utils.BaseActivity;
import com.ralvador.photogenic.utils.BaseAdapter;
import com.ralvador.photogenic.utils.MySharedPreferencesUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsNewsActivity extends BaseActivity {

    /**
     * Backs both the adapter and the row-click lookup; on the non-notification path it is replaced
     * by MessageDb's list, which must happen before setListObj so the adapter sees the final list.
     */
    private ArrayList<MessageInfo> list = new ArrayList<MessageInfo>();//关注关系列表
    /**
     * Stays empty if no customer info is stored; it is sent as userId by getMessageList.
     */
    private String mUserId = "";

    private String base_url;
    private CustomerInfo mCustomerInfo;

    /**
     * Read once in initViews; the value "notification" switches behavior in initViews,
     * onBackPressed and the follow reply.
     */
    private String from;

    /**
     * Holds the user from the most recent doFollowOption call, which the reply handler uses for
     * the MessageDb update.
     */
    private String followedUserId;
    /**
     * Maps a follow request code to the ImageView that was tapped, so the reply handler can change
     * that icon's level.
     */
    private SparseArray<ImageView> followingArray = new SparseArray<>();
    /**
     * Request codes whose parity tells the reply handler the action: 600 is even and means follow,
     * 601 is odd and means unfollow.
     */
    private int followingKey = 600;
    private int unFollowingKey = 601;
    private MessageDb messageDb;
    /**
     * Id of the message that came with the notification; it is matched in the unread list, sent to
     * markReaded and passed to updateReaded.
     */
    private String msgId = "";

    @Override
    public int setContentViewId() {
        return R.layout.activity_friends_recom;
    }

    @Override
    public void initViews() {
        // Must be set before any request URL is built, including the getMessageList call further
        // down in this method.
        base_url = getResources().getString(R.string.base_url_v3);
        ImageView backBtn = (ImageView) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView titleTv =(TextView)findViewById(R.id.title_tv);
        titleTv.setText("新的好友");
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FriendsNewsActivity.this, PersonalInfoActivity.class);
                // Opens the profile of the user in the tapped row, always passing followType "-1".
                intent.putExtra("infoID", list.get(position).getUserId());
                intent.putExtra("followType", "-1");
                startActivity(intent);
            }
        });
        // If no customer info is stored, mCustomerInfo stays null and mUserId stays empty.
        mCustomerInfo = new MySharedPreferencesUtil(this).getObject("customerInfo", CustomerInfo.class);
        if (null != mCustomerInfo) {
            mUserId = mCustomerInfo.getUserId();
        }
        messageDb =new MessageDb(this);
        from = getIntent().getStringExtra("from");
        if (from != null && "notification".equals(from)) {
            // On the notification path the list holds exactly this one message until the user
            // leaves.
            MessageInfo messageInfo = (MessageInfo) getIntent().getParcelableExtra("messageInfo");
            list.add(messageInfo);
            msgId =messageInfo.getMessageId();
            // The reply to this request is handled under code 123 in onAfterHttpRequest.
            getMessageList();
        }else {
            list = messageDb.getFollowFriends(mUserId);
        }

        FriendsNewsAdapter adapter = new FriendsNewsAdapter(this,from);
        adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter<?> baseAdapter, View itemView, View clickView, int position) {
                // The tapped child view is cast to ImageView because doFollowOption reads its
                // drawable level to choose follow or unfollow.
                doFollowOption((ImageView) clickView, ((MessageInfo) baseAdapter.getItem(position)).getUserId(),((MessageInfo) baseAdapter.getItem(position)).getNickName());
            }
        });
        adapter.setListObj(list);
        listView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Only the notification path launches RootViewActivity; CLEAR_TOP removes activities above
        // an existing instance in the task. finish runs on both paths.
        if (from != null && "notification".equals(from)) {
            Intent intent = new Intent(FriendsNewsActivity.this, RootViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    public void getMessageList(){
        // Posts the current userId and returns the result under code 123.
        String Url = base_url + "userMessage/unReadableList";
        JSONObject json = new JSONObject();
        try {
            json.put("userId", mUserId);
            getHttpJSON01(Url, 123, json);
        }
        catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    private void markReaded(){
        String Url = base_url + "userMessage/markReaded";

        try {
            JSONObject json = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // The server takes msgId as an array, so the single id is wrapped in a one-element
            // JSON array; the reply comes back under code 456.
            jsonArray.put(msgId);
            json.put("msgId", jsonArray);
            getHttpJSON01(Url, 456, json);
        }
        catch (JSONException e1) {
            e1.printStackTrace();
        }

    }
    private void doFollowOption(ImageView clickView, String userId,String nickName) {
        String url = base_url;
        followedUserId = userId;
        try {
            JSONObject json = new JSONObject();
            json.put("followingUserId", mCustomerInfo.getUserId());
            json.put("followedUserId", followedUserId);
            json.put("followedUserNickName",nickName);
            // Drawable level 1 sends a follow to base_url_v6 with followType 1, and level 2 sends
            // an unfollow to base_url. Any other level sends nothing and stores nothing.
            if (clickView.getDrawable().getLevel() == 1) {
                url = getResources().getString(R.string.base_url_v6) + "follow/doFollowingOption";
                json.put("followType", 1);
                getHttpJSON01(url, followingKey, json);
                // The icon is stored under the same code the reply will carry, so
                // onAfterHttpRequest can find it.
                followingArray.put(followingKey, clickView);
            } else if (clickView.getDrawable().getLevel() == 2) {
                url += "follow/doUnfollowOption";
                getHttpJSON01(url, unFollowingKey, json);
                followingArray.put(unFollowingKey, clickView);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onAfterHttpRequest(int requestCode, Object result) {
        // A null result is ignored without a message; a state other than "1" shows the server's
        // msg.
        if (result != null) {
            JSONObject json = (JSONObject) result;
            String state = json.optString("state");
            String msg = json.optString("msg");
            if (!state.equals("1")) {
                toast(msg);
            }else {
                Log.d("FriendNewsActivity", msg);
                switch (requestCode){
                    case 123:
                        // Searches the parsed unread list for msgId. On the first match it inserts
                        // the message if it is not already stored, then calls markReaded, and the
                        // inner break ends the loop. With no match, nothing more happens.
                        ArrayList<MessageInfo> unReadedList = MessageListFragment.parserJson(result,mUserId);
                        for (MessageInfo messageInfo : unReadedList){
                            if (msgId.equals(messageInfo.getMessageId())){
                                if (!messageDb.isExist(messageInfo.getMessageId())){
                                    messageDb.insertMessageInfo(messageInfo);
                                }
                                markReaded();
                                break;
                            }
                        }
                        break;

                    case 456:
                        // The mark-read reply clears the fragment's new-message flag and marks the
                        // same msgId read in the local table.
                        MessageListFragment.isNewMessage = false;
                        messageDb.updateReaded(msgId);
                        break;
                    default:
                        // Example: a reply with code 601 gives 601 % 2 == 1, so the unfollow
                        // branch sets the icon to level 1 and records "false".
                        if (requestCode >= 600) {
                            ImageView clickView = followingArray.get(requestCode);
                            if (requestCode % 2 == 0) {
                                // A successful follow updates the icon and MessageDb. Off the
                                // notification path it also shows the server message.
                                if (from != null && "notification".equals(from)) {
                                    clickView.setImageLevel(2);
                                    new MessageDb(FriendsNewsActivity.this).updateFollowed(mCustomerInfo.getUserId(),followedUserId,"true");
                                } else {
                                    clickView.setImageLevel(2);
                                    new MessageDb(FriendsNewsActivity.this).updateFollowed(mCustomerInfo.getUserId(),followedUserId,"true");
                                    toast(msg);
                                }
                            } else {
                                clickView.setImageLevel(1);
                                new MessageDb(FriendsNewsActivity.this).updateFollowed(mCustomerInfo.getUserId(),followedUserId,"false");
                            }

                        }
                        break;

                }
            }
        }

    }
}
