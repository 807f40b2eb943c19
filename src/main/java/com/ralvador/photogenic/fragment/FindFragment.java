/*
 * Shows a discovery list and lets the user add a friend by scanning a QR code. When the view is
 * created, it shows a loading dialog and posts the current user's id to the disc/itemList
 * endpoint. onAfterHttpRequest then parses the reply into the shared list and refreshes the
 * adapter. Item taps come back through onItemClick, which opens FindFreeActivity with the item's
 * title and URL. The scan row starts a camera scan once RootViewActivity grants permission, and
 * onActivityResult sends a follow request with the scanned id. Request codes 222 and 111 route
 * each reply to its handling branch.
 */
package com.ralvador.photogenic.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.example.tdrjsdk.view.PullToRefreshLayout;
import com.example.tdrjsdk.view.PullableRecyclerView;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.activity.FindFreeActivity;
import com.ralvador.photogenic.activity.FriendsActivity;
import com.ralvador.photogenic.activity.FriendsFollowedActivity;
import com.ralvador.photogenic.activity.MyApplication;
import com.ralvador.photogenic.activity.PersonalInfoActivity;
import com.ralvador.photogenic.activity.RootViewActivity;
import com.ralvador.photogenic.adapter.FindListAdapter;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.info.FindItemListInfo;
import com.ralvador.photogenic.utils.MySharedPreferencesUtil;
import com.yo.libs.app.DimensCodeTools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFragment extends BaseSupportFragment implements PullToRefreshLayout.OnPullListener {

    private FindListAdapter adapter;
    private Dialog mLoadingProgress;
    /**
     * Keeps the id from the last scan so the follow reply (code 111) can pass it to
     * PersonalInfoActivity; it starts empty and becomes null when a scan yields no id.
     */
    private String scanUserId="";
    public PullToRefreshLayout mRefreshView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find, container, false);
        getActivity().getWindow().setBackgroundDrawable(null);

        mRefreshView = (PullToRefreshLayout) view.findViewById(R.id.list_view);
        mRefreshView.setOnPullListener(this);
        // Both pull directions are switched off here, so the refresh callbacks below are only
        // wired up, not enabled by this setup.
        mRefreshView.setPullUpEnable(false);
        mRefreshView.setPullDownEnable(false);
        adapter = new FindListAdapter(this);
        PullableRecyclerView mRecycler = (PullableRecyclerView) mRefreshView.getPullableView();
        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecycler.setTOP(0);
        // The adapter gets one blank item before any data arrives; the reply handler also appends
        // a blank item after the real ones, so the list always ends with an empty entry.
        list.add(new FindItemListInfo());
        adapter.setList(list);
        mRecycler.setAdapter(adapter);
        mLoadingProgress = new Dialog(getContext(), R.style.loading_progress_dialog);
        mLoadingProgress.setContentView(R.layout.loading_progress_dialog);
        // The dialog stays up until the code 222 reply arrives, where it is dismissed whatever the
        // outcome.
        mLoadingProgress.show();
        doGetItemList();


        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_my_friends_rl:
                Intent i = new Intent(getActivity(), FriendsActivity.class);
                startActivity(i);
                break;
            case R.id.find_new_friends_rl:
                Intent ii = new Intent(getActivity(), FriendsFollowedActivity.class);
                startActivity(ii);
                break;
            case R.id.find_scan_friends_rl:
                //扫码加好友
                if (((RootViewActivity) getActivity()).checkAndRequestPermission(RootViewActivity.PERMISSION_CAMERA)) {
                    DimensCodeTools.startScan(this);
                }
                break;

        }
    }

    /**
     * The adapter is given this same list instance through setList, so clearing and refilling it
     * changes what the adapter shows.
     */
    ArrayList<FindItemListInfo> list=new ArrayList<FindItemListInfo>();
    /**
     * i indexes into list. A null or empty URL does nothing. A URL not ending in "?" is passed
     * unchanged. For example, "a/b?" with userId "42" becomes "a/b?userId=42".
     */
    public void onItemClick(int i){
        String href=list.get(i).getDiscUrl();
        String title=list.get(i).getDiscTitle();
        if(href!=null&&!"".equals(href)){
            String userId="";
            if(href.endsWith("?")){
                // This reads customerInfo through a new MySharedPreferencesUtil, while the
                // requests use MyApplication.PreferencesUtil.
                userId=new MySharedPreferencesUtil(getActivity()).getObject("customerInfo", CustomerInfo.class).getUserId();
                href=href+"userId="+userId;
            }
            Intent intent = new Intent(getActivity(),FindFreeActivity.class);
            intent.putExtra("discTitle",title);
            intent.putExtra("discUrl",href);
            startActivity(intent);
        }
    }

    private void doGetItemList() {
        String url = getResources().getString(R.string.base_url_v6) + "disc/itemList";
        try {
            JSONObject json = new JSONObject();
            json.putOpt("userId", MyApplication.PreferencesUtil.getObject("customerInfo", CustomerInfo.class).getUserId());
            // Code 222 marks this as the item list request in onAfterHttpRequest.
            getHttpJSON01(url, 222, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with non-null data is handled as a scan result.
        if(requestCode == 0 && data != null){
            scanUserId = DimensCodeTools.scanForResult(requestCode,resultCode,data);
            if(scanUserId!=null){
                String url = getString(R.string.base_url_v6) + "follow/doFollowingOption";
                try {
                    JSONObject json = new JSONObject();
                    // The signed-in user is the follower and the scanned id is the followed user;
                    // the nickname is sent empty and followType 4 marks a scan.
                    json.put("followingUserId", MyApplication.PreferencesUtil.getObject("customerInfo", CustomerInfo.class).getUserId());
                    json.put("followedUserId", scanUserId);
                    json.put("followedUserNickName", "");
                    json.put("followType", 4);//扫一扫
                    getHttpJSON01(url, 111, json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                toast("不是有效的二维码");
            }
        }
    }
    @Override
    public void onAfterHttpRequest(int requestCode, Object result) {
        if (requestCode == 111) {//关注用户
           if(result!=null){
               JSONObject json=(JSONObject)result;
               String state = json.optString("state");
               String msg =  json.optString("msg");
               toast(msg);
               // The profile opens only when state is "1"; the server's msg is toasted in every
               // non-null reply.
               if("1".equals(state)){
                   Intent intent = new Intent(getActivity(),PersonalInfoActivity.class);
                   intent.putExtra("infoID",scanUserId);
                   intent.putExtra("followType","4");	//扫一扫添加好友
                   startActivity(intent);
               }
           }
        }else if(requestCode == 222) {
            // Items are first gathered in a separate list, and list is replaced only when state is
            // "1" and the array is non-empty, so a failed or empty reply keeps the items already
            // shown.
            ArrayList<FindItemListInfo> itemList = new ArrayList<>();
            if(result != null) {
                JSONObject json = (JSONObject)result;
                String state = json.optString("state");
                String msg = json.optString("msg");

                if("1".equals(state)) {
                    JSONArray jsonArray = json.optJSONArray("itemList");
                    if(jsonArray != null && jsonArray.length() > 0) {
                        for(int i = 0; i < jsonArray.length(); i++){
                            // Each array element is turned back into a JSON string and mapped to
                            // FindItemListInfo by Gson one at a time.
                            FindItemListInfo item = new Gson().fromJson(jsonArray.opt(i).toString(), FindItemListInfo.class);
                            itemList.add(item);
                        }
                        list.clear();
                        list.addAll(itemList);
                        list.add(new FindItemListInfo());
                        adapter.setList(list);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            // Runs even for a null result, so the dialog is dismissed and an active refresh is
            // finished after every code 222 reply.
            mLoadingProgress.dismiss();
            if (mRefreshView.getState() == PullToRefreshLayout.REFRESHING) {
                mRefreshView.onRefreshFinish(PullToRefreshLayout.SUCCEED);
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // A refresh re-posts the same list request, and the code 222 branch ends the refresh
        // state.
        doGetItemList();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

    }
}
