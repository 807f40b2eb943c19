/*
 * Shows recommended users passed in through the intent and lets the user follow or unfollow them
 * one request at a time. A tap on a row's button calls doFollowOption, which picks follow or
 * unfollow from the item's followed flag. It records the row position under a fresh request code
 * and sets flag_following, so no other request starts until a reply arrives. onAfterHttpRequest
 * clears the flag. On success it flips the item's followed state, refreshes the adapter and writes
 * the state to MessageDb. Back always returns to RootViewActivity.
 */
package com.ralvador.photogenic.activity;

import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvador.photogenic.R;
import com.ralvador.photogenic.adapter.FriendsRecommendAdapter;
import com.ralvador.photogenic.db.MessageDb;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.info.UserDetail;
import com.ralvador.photogenic.utils.BaseActivity;
import com.ralvador.photogenic.utils.BaseAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsRecommendActivity extends BaseActivity {

    /**
     * Replaced by the intent's "list" extra; its positions are read alongside adapter.getItem
     * positions in the click and reply handlers.
     */
    private ArrayList<UserDetail> list = new ArrayList<UserDetail>();//关注关系列表
    public FriendsRecommendAdapter adapter;

    private String base_url;
    private String mUserId;
    // 防止在请求没有返回前关注多个用户
    private boolean flag_following = false;
    /**
     * Follow codes start even and unfollow codes start odd, and each grows by 2. Follows use 600,
     * 602, 604 and unfollows use 601, 603. Parity stays fixed for the reply handler, and each
     * request gets its own key in poiArray.
     */
    private int followingKey = 600;
    private int unFollowingKey = 601;
    /**
     * Maps each request code to the list position it acted on, so the reply updates the right row.
     */
    private SparseArray<Integer> poiArray = new SparseArray<Integer>();

    @Override
    public int setContentViewId() {
        return R.layout.activity_friends_recom;
    }

    @Override
    public void initViews() {
        base_url = getResources().getString(R.string.base_url_v3);
        getWindow().setBackgroundDrawable(null);
        ListView listView = (ListView) findViewById(R.id.listview);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        adapter = new FriendsRecommendAdapter(this);
        adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter<?> baseAdapter, View itemView, View clickView, int position) {
                doFollowOption(position);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FriendsRecommendActivity.this, PersonalInfoActivity.class);
                intent.putExtra("infoID", list.get(position).getUserId());
                // The row's relation type is passed to the profile screen as a string.
                intent.putExtra("followType", String.valueOf(list.get(position).getRelaType()));
                startActivity(intent);
            }
        });
        CustomerInfo customerInfo = MyApplication.PreferencesUtil.getObject("customerInfo", CustomerInfo.class);
        if (null != customerInfo) {
            mUserId = customerInfo.getUserId();
        }
        list = getIntent().getParcelableArrayListExtra("list");
        adapter.setListObj(list);
        listView.setAdapter(adapter);
    }

    @Override
    synchronized public void onBackPressed() {
        // Always goes to RootViewActivity with CLEAR_TOP before finishing, whatever screen opened
        // this one.
        Intent intent = new Intent(FriendsRecommendActivity.this, RootViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void doFollowOption(int position) {
        String url;
        // While a request is outstanding the flag is true and the tap does nothing.
        boolean flag_following = FriendsRecommendActivity.this.flag_following;
        try {
            if (!flag_following) {
                // 修改当前状态和调用接口
                JSONObject json = new JSONObject();
                json.put("followingUserId", mUserId);
                json.put("followedUserId", adapter.getItem(position).getUserId());
                json.put("followedUserNickName",adapter.getItem(position).getNickName());
                // An item not yet followed sends a follow to base_url_v6 using its relation type
                // as followType; a followed item sends an unfollow to base_url.
                if (!adapter.getItem(position).isFollowed()) {
                    url = getResources().getString(R.string.base_url_v6) + "follow/doFollowingOption";
                    json.put("followType", list.get(position).getRelaType());
                    getHttpJSON01(url, followingKey, json);
                    poiArray.put(followingKey, position);
                    // The key is advanced only after the position is stored under the current key.
                    followingKey += 2;
                } else {
                    url = base_url + "follow/doUnfollowOption";
                    getHttpJSON01(url, unFollowingKey, json);
                    poiArray.put(unFollowingKey, position);
                    unFollowingKey += 2;
                }
                // Set only after a request was issued; if a JSONException occurs first, the flag
                // stays false.
                FriendsRecommendActivity.this.flag_following = true;
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onAfterHttpRequest(int requestCode, Object result) {
        // Cleared for every reply, including null and failed ones, so the user can tap again.
        flag_following = false;
        if (result == null) {
            toast("网络不给力");
        }else {
            JSONObject json = (JSONObject) result;
            String state = json.optString("state");
            String msg = json.optString("msg");
            if (!state.equals("1")) {
                toast(msg);
            }else {
                if (requestCode >= 600) {
                    // Example: a reply with code 602 is even, so it is a follow success and the
                    // row stored under 602 becomes followed; 603 would be an unfollow.
                    if (requestCode % 2 == 0) {
                        adapter.getItem(poiArray.get(requestCode)).setIsFollowed(true);
                        adapter.notifyDataSetChanged();
                        new MessageDb(FriendsRecommendActivity.this).updateFollowed(mUserId,list.get(poiArray.get(requestCode)).getUserId(),"true");
                    } else {
                        adapter.getItem(poiArray.get(requestCode)).setIsFollowed(false);
                        adapter.notifyDataSetChanged();
                        new MessageDb(FriendsRecommendActivity.this).updateFollowed(mUserId,list.get(poiArray.get(requestCode)).getUserId(),"false");
                    }
                }
            }
        }
    }
}
