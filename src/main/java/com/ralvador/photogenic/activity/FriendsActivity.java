/*
 * Shows the users the signed-in user follows, sorted by the first letter of their remark names,
 * with a search box that filters them. onStart fetches the list over HTTP, and onAfterHttpRequest
 * builds two parallel lists, infos and alpha, then posts a sort job to a background HandlerThread.
 * That job sends the sorted list to UIHandler on the main thread, which gives it to the adapter.
 * Searching works on a snapshot taken from the adapter: each text change posts a filter job to the
 * same background thread, and its result also goes back through UIHandler.
 */
package com.ralvador.photogenic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.google.gson.Gson;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.adapter.FriendsRecyclerAdapter;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.info.FriendInfo;
import com.ralvador.photogenic.utils.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsActivity extends BaseActivity {

    private static final String LOG_TAG = ".FriendsGeneralActivity";
    /**
     * what values for UIHandler: MSG_SEQUENCE carries the sorted full list, MSG_SEARCH a filtered
     * search result.
     */
    private static final int MSG_SEQUENCE = 0x14;
    private static final int MSG_SEARCH = 0x15;

    private static final int HTTP_REQUEST_FOLLOWING = 0xaa;

    private RecyclerView mFriendsRecycler;
    private FriendsRecyclerAdapter mAdapter;

    /**
     * Parallel to infos: entry j is the sort letter of infos entry j, with "#" in place of a
     * missing or empty one. Both lists are replaced on each successful response.
     */
    ArrayList<String> alpha = new ArrayList<>();
    ArrayList<FriendInfo> infos = new ArrayList<>();
    private String newUserId = "";
    private String mSearchText = "";

    /**
     * Snapshot of the adapter's data taken when a search starts; null means no search is active.
     * The background search job reads it, and closing the search sets it back to null.
     */
    private ArrayList<FriendInfo> mSearchList;

    UIHandler mUIHandler;
    Handler mQueryHandler;

    private Runnable mSequenceRunnable;
    private Runnable mSearchRunnable;

    @Override
    public int setContentViewId() {
        return R.layout.activity_friends_general;
    }

    @Override
    public void initViews() {

        mFriendsRecycler = (RecyclerView) findViewById(R.id.friends_general_recycler_view);
        mAdapter = new FriendsRecyclerAdapter(FriendsActivity.this);
        mAdapter.setOnItemClickLitener(new FriendsRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only items of tabType 0 open a profile, passing the followed user's id as
                // infoID; other types ignore the click.
                switch (mAdapter.getDataAtPos(position).tabType){
                    case 0:
                        Intent intent = new Intent(getApplication(), PersonalInfoActivity.class);
                        intent.putExtra("infoID", mAdapter.getDataAtPos(position).followedUserId);
                        intent.putExtra("followType", "-1");
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });
        mFriendsRecycler.setLayoutManager(new LinearLayoutManager(FriendsActivity.this));
        mFriendsRecycler.setAdapter(mAdapter);

        findViewById(R.id.friends_general_bar_return_btn).setOnClickListener(this);

        SearchView mSearchView = (SearchView) findViewById(R.id.friends_general_search_view);
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // The snapshot is cleared first, so a search job that runs later returns without
                // sending; then the full list is restored and fetched again.
                mSearchList = null;
                mAdapter.restoreDataList();
                doHttpRequest();
                return false;
            }
        });

        mSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taken once per search session, so clicking the search icon again while a
                // snapshot exists keeps the old one.
                if(mSearchList == null) {
                    mSearchList = mAdapter.prepareSearch();
                }
            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mSearchText = newText;
                // Text can change without the search icon having been clicked, so the snapshot is
                // also taken here when missing.
                if(mSearchList == null)
                    mSearchList = mAdapter.prepareSearch();
                // An empty query shows the whole snapshot at once on the main thread. Other text
                // is filtered in the background, and the job reads mSearchText when it runs, so it
                // uses the latest text.
                if(!newText.equals(""))
                    mQueryHandler.post(mSearchRunnable);
                else
                    mAdapter.setSearchList(mSearchList);

                return false;
            }
        });

        // One background thread runs both the sort and the search jobs in the order they are
        // posted; onDestroy quits its looper.
        HandlerThread handlerThread = new HandlerThread("QueryHandlerThread");
        handlerThread.start();
        mQueryHandler = new Handler(handlerThread.getLooper());
        // Holds the activity only through a WeakReference, so queued messages do not keep it from
        // being collected.
        mUIHandler = new UIHandler(this);

        mSequenceRunnable = new Runnable() {
            @Override
            public void run() {
                // Builds the sorted list off the main thread and hands it to UIHandler in a Bundle
                // under "data".
                Message msg = mUIHandler.obtainMessage();
                Bundle bundle = new Bundle();
                synchronized (FriendsActivity.this) {
                    bundle.putParcelableArrayList("data", orderedByAlhpa(infos, alpha));
                }
                msg.what = MSG_SEQUENCE;
                msg.setData(bundle);
                mUIHandler.sendMessage(msg);
            }
        };

        mSearchRunnable = new Runnable() {
            @Override
            public void run() {
                Message msg = mUIHandler.obtainMessage();
                ArrayList<FriendInfo> cache = new ArrayList<>();
                // A search closed before this runs has dropped its snapshot, so nothing is sent.
                ArrayList<FriendInfo> searchList = mSearchList;
                if(searchList == null)
                    return;
                for(FriendInfo info : searchList){
                    if(info.remarkName != null) {
                        // A friend matches if the remark name contains the query, or if the query
                        // is one character equal to the friend's sort letter, ignoring case. For
                        // example, query "w" matches a friend whose sort letter is "W" even when
                        // "w" is not in the name. A friend with no remark name never matches.
                        if (info.remarkName.contains(mSearchText))
                            cache.add(info);
                        else if (mSearchText.length() == 1 && info.remarkNameAlpha.equalsIgnoreCase(mSearchText))
                            cache.add(info);
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("data", cache);
                msg.what = MSG_SEARCH;
                msg.setData(bundle);
                mUIHandler.sendMessage(msg);
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, so coming back from a profile refetches the
        // list.
        doHttpRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a queued search that has not started yet, and ends the background looper.
        mQueryHandler.removeCallbacks(mSearchRunnable);
        mQueryHandler.getLooper().quit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.friends_general_bar_return_btn:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * 加载信息
     */
    public void doHttpRequest(){
        CustomerInfo customerInfo = MyApplication.PreferencesUtil.getObject("customerInfo", CustomerInfo.class);
        // With no stored customer no request is made, and the list keeps whatever it shows.
        if(customerInfo != null) {
            String url = getResources().getString(R.string.base_url_v3) + "follow/followingList";
            String id = customerInfo.getUserId();
            JSONObject json = new JSONObject();
            try {
                // putOpt leaves the key out when the id is null.
                json.putOpt("followingUserId", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getHttpJSON01(url, HTTP_REQUEST_FOLLOWING, json);
        }
    }

    @Override
    public synchronized void onAfterHttpRequest(int requestCode, Object result) {
        if(requestCode == HTTP_REQUEST_FOLLOWING && result != null) {
            JSONObject jsonResult = (JSONObject) result;
            String state = jsonResult.optString("state");
            String msg = jsonResult.optString("msg");
            if(state.equals("1")) {
                JSONArray jsonArray = jsonResult.optJSONArray("followingList");
                // Fresh lists replace the previous ones on every successful response.
                infos = new ArrayList<>();
                alpha = new ArrayList<>();

                mFriendsRecycler.setVisibility(View.VISIBLE);
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        FriendInfo item = new Gson().fromJson(jsonArray.opt(i).toString(), FriendInfo.class);
                        infos.add(item);
                        /** 获取remarkNameAlpha用于排序显示*/
                        if (item.remarkNameAlpha != null && !item.remarkNameAlpha.equals("")) {
                            alpha.add(item.remarkNameAlpha);
                        } else {
                            // "#" is also written into the item, so the sort and the single-letter
                            // search match see the same letter.
                            item.remarkNameAlpha = "#";
                            alpha.add("#");
                        }
                    }
                    // The runnable reads the infos and alpha fields when it runs, not when it is
                    // posted, holding the same lock as this method so it sees them rebuilt whole.
                    mQueryHandler.post(mSequenceRunnable);
                } else {
                    // An empty or missing array skips the background sort and shows the empty list
                    // directly.
                    mAdapter.setDataList(infos);
                    mAdapter.notifyDataSetChanged();
                }
            }
            else{
                // For a state other than "1" only the server's msg is shown, and the current list
                // stays.
                toast(msg);
            }
        }

    }

    /**
     * Returns friends ordered by their alpha entries: one pass per letter from A to Z collects
     * matching indexes in list order, then every "#" entry follows. E.g. alpha ["B", "#", "A"]
     * gives friends 2, 0, 1. The comparison uses only the first character.
     */
    private ArrayList<FriendInfo> orderedByAlhpa(ArrayList<FriendInfo> friends,ArrayList<String> alpha){
        ArrayList<FriendInfo> result = new ArrayList<>();
        ArrayList<FriendInfo> special = new ArrayList<>();
        for(int i = 'A'; i < 'Z' + 1; i++){
            for (int j = 0; j < alpha.size(); j++) {
                if (alpha.get(j)!= null && alpha.get(j).charAt(0) == i)
                    result.add(friends.get(j));
            }
        }

        // alpha entries built in onAfterHttpRequest are never null or empty, because that loop
        // replaces such values with "#".
        for (int i = 0; i < alpha.size(); i++) {
            if (alpha.get(i).charAt(0) == '#') {
                special.add(friends.get(i));
            }
        }
        result.addAll(special);
        return result;
    }

    private static class UIHandler extends Handler {
        protected final WeakReference<FriendsActivity> mActivity;

        public UIHandler(Context context) {
            this.mActivity = new WeakReference<>((FriendsActivity) context);
        }

        @Override
        public void handleMessage(Message msg) {
            ArrayList<FriendInfo> array;
            FriendsActivity activity = mActivity.get();

            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SEQUENCE:
                    array = msg.getData().getParcelableArrayList("data");
                    activity.mAdapter.setDataList(array);
                    activity.mAdapter.notifyDataSetChanged();
                    // Once a sorted list has been shown, any sort jobs still waiting in the
                    // background queue are removed.
                    activity.mQueryHandler.removeCallbacks(activity.mSequenceRunnable);
                    break;
                case MSG_SEARCH:
                    array = msg.getData().getParcelableArrayList("data");
                    // Search results go to the adapter's search list, not its data list;
                    // restoreDataList brings the data list back when the search closes.
                    activity.mAdapter.setSearchList(array);
                    activity.mAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }


}
