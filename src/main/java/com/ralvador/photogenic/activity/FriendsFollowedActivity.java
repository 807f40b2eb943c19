/*
 * Shows the users who follow the signed-in user, page by page, in a pull-to-refresh layout where
 * only pull-up loading is enabled. getFollowedList sends the user id with pageNo and pageSize.
 * onAfterHttpRequest parses the page, replaces or extends list, and passes it to the adapter.
 * pageNo is the shared cursor: the response handler moves it forward after each non-empty page,
 * and onRefresh sets it back to 0.
 */
package com.ralvador.photogenic.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.example.tdrjsdk.view.PullToRefreshLayout;
import com.example.tdrjsdk.view.PullableRecyclerView;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.adapter.FriendsFollowedAdapter;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.info.FriendsFollowedInfo;
import com.ralvador.photogenic.utils.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsFollowedActivity extends BaseActivity implements PullToRefreshLayout.OnPullListener {
    public PullToRefreshLayout mRefreshView;
    public PullableRecyclerView mRecycler;
    private FriendsFollowedAdapter adapter;
    private ArrayList<FriendsFollowedInfo> list = new ArrayList<>();
    /**
     * Index of the next page to request; it starts at 0 and rises by one for each non-empty page
     * received.
     */
    private int pageNo = 0;
    private int pageSize = 10;

    @Override
    public int setContentViewId() {
        return R.layout.activity_friends_followed;
    }

    @Override
    public void initViews() {
        ImageView backBtn = (ImageView) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView titleTV = (TextView) findViewById(R.id.title_tv);
        titleTV.setText("新的好友");

        mRefreshView = (PullToRefreshLayout) findViewById(R.id.listview);
        mRefreshView.setOnPullListener(this);
        mRefreshView.setPullUpEnable(true);
        mRefreshView.setPullDownEnable(false);
        mRecycler = (PullableRecyclerView) mRefreshView.getPullableView();
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FriendsFollowedAdapter(this, list);
        mRecycler.setAdapter(adapter);
        // The first page is requested as soon as the views exist.
        getFollowedList();
    }


    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        pageNo = 0;
        getFollowedList();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Requests pageNo as it stands; the page index moves forward only when a non-empty answer
        // arrives.
        getFollowedList();
    }

    public void getFollowedList() {
        CustomerInfo customerInfo = MyApplication.PreferencesUtil.getObject("customerInfo", CustomerInfo.class);
        if (customerInfo != null) {
            String url = getResources().getString(R.string.base_url_v3) + "follow/followedList";
            String id = customerInfo.getUserId();
            JSONObject json = new JSONObject();
            try {
                json.putOpt("followedUserId", id);
                json.putOpt("pageNo", pageNo);
                json.putOpt("pageSize", pageSize);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 0x6f is the request code that onAfterHttpRequest checks for.
            getHttpJSON01(url, 0x6f, json);
        }
    }

    @Override
    public void onAfterHttpRequest(int requestCode, Object result) {
        if (requestCode == 0x6f && result != null) {
            JSONObject json = (JSONObject) result;
            String state = json.optString("state");
            String msg = json.optString("msg");
            if (state.equals("1")) {
                mRefreshView.setVisibility(View.VISIBLE);
                JSONArray followedArray = json.optJSONArray("list");
                if (followedArray != null && followedArray.length() > 0) {
                    ArrayList<FriendsFollowedInfo> followList = new ArrayList<>();
                    for (int i = 0; i < followedArray.length(); i++) {
                        FriendsFollowedInfo info = new Gson().fromJson(followedArray.opt(i).toString(), FriendsFollowedInfo.class);
                        followList.add(info);
                    }
                    // Post-increment: page 0 replaces the list and pageNo becomes 1, and each
                    // later page is appended as pageNo moves on. E.g. pages of 10, 10 and 4 items
                    // give a list of 24 and pageNo 3.
                    if (pageNo++ != 0) {
                        list.addAll(followList);
                    } else {
                        list = followList;
                    }
                    // The current list, whether new or extended, is passed on each time.
                    adapter.notifyChanged(list);
                }
                // A short page means there is nothing more to load
                if (followedArray != null && followedArray.length() < pageSize) {
                    // E.g. with pageSize 10, a page of 7 items or an empty array turns pull-up
                    // off; a missing array leaves it on.
                    mRefreshView.setPullUpEnable(false);
                }
            } else {
                toast(msg);
            }
        }
        // While a refresh is showing, the refresh indicator is closed. Otherwise the load-more
        // indicator is. This runs for failed and null responses too, so the indicator always stops.
        if (mRefreshView.getState() == PullToRefreshLayout.REFRESHING) {
            mRefreshView.onRefreshFinish(PullToRefreshLayout.SUCCEED);
        } else {
            mRefreshView.onLoadFinish(PullToRefreshLayout.SUCCEED);
        }
    }
}
