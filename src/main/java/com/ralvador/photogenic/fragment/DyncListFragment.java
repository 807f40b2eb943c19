/*
 * Shows a pull-to-refresh list of posts of one kind (nearby, friends or personal), picked by the
 * "type" argument, and handles praise, follow and delete actions on its rows. A refresh goes from
 * the pull layout or the retry button to refreshList; the nearby kind first waits for a location
 * fix, and the other kinds request at once. doHttpGetDyncList builds the request, and
 * getHttpJSON01 sends it with the list type as the request code. Every reply comes back through
 * onAfterHttpRequest, which branches on that code. Replies update mDyncList, the list the adapter
 * reads, and UIHandler messages then notify the adapter or toggle views on the main thread.
 * Boolean flags and saved row positions tie each reply to the request that caused it.
 */
package com.ralvador.photogenic.fragment;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.example.tdrjsdk.view.PullToRefreshLayout;
import com.example.tdrjsdk.view.PullableRecyclerView;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.activity.DyncDetailActivity;
import com.ralvador.photogenic.activity.MyApplication;
import com.ralvador.photogenic.activity.PersonalInfoActivity;
import com.ralvador.photogenic.adapter.DyncRecyclerAdapter;
import com.ralvador.photogenic.db.MessageDb;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.info.UserDyncInfo;
import com.ralvador.photogenic.location.MapLocation;
import com.ralvador.photogenic.location.MapLocationListener;
import com.ralvador.photogenic.location.MapLocationUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance serves one list type for its lifetime, since mType is read once from the
 * arguments, and it receives both pull callbacks and replies to its own HTTP requests.
 */
public class DyncListFragment extends BaseLazyFragment implements PullToRefreshLayout.OnPullListener {

    public static final String TYPE_TAG = "type";
    /**
     * These type values also serve as the request codes of list loads, so a list reply lands in
     * the final branch of onAfterHttpRequest.
     */
    public static final int TYPE_NEARBY = 100;
    public static final int TYPE_FRIENDS = 101;
    public static final int TYPE_PERSONAL = 102;
    /**
     * Request codes for row actions; they differ from the list types so onAfterHttpRequest can
     * tell an action reply from a list reply.
     */
    public static final int DO_PRAISE = 111;
    public static final int DELETE_DYNC = 222;
    public static final int DO_FOLLOW = 333;
    /**
     * Request codes for started activities; onActivityResult handles replies for the detail code 3
     * and the personal-info code 8.
     */
    public static final int INTENT_QUOTE_REQUEST_CODE = 6;
    public static final int INTENT_DYNC_DETAIL_REQUEST_CODE = 3;
    public static final int INTENT_PERSONINFO_REQUEST_CODE = 8;
    /**
     * Static, so its value is shared by every instance, and each onCreateView sets it back to
     * true.
     */
    public static Boolean INTENT_REQ_HISTORY_FLAG = true;
    /**
     * Passed to doHttpGetDyncList: REFRESH restarts from the first page, LOAD appends after the
     * last row.
     */
    private static final boolean REFRESH = true;
    private static final boolean LOAD = false;
    private static final String LOG_TAG = "DyncListFragment";

    private int mType;
    public PullableRecyclerView mRecycler;
    public PullToRefreshLayout mRefreshView;
    /**
     * The same list object is handed to the adapter, so it is cleared and refilled in place rather
     * than replaced, and row indexes here match adapter positions.
     */
    private final ArrayList<UserDyncInfo> mDyncList = new ArrayList<>();
    private MapLocation location;
    private MapLocationUtil mapLocationUtil;
    private DyncRecyclerAdapter mDyncRecyclerAdapter;
    /**
     * Page index for nearby requests, and the test for replacing versus appending a reply. It is
     * reset on refresh and advanced after each page of more than five items.
     */
    private int pageNo = 0;
    private int pageSize = 10;
    /**
     * Index of the first reply element to keep. A friends or personal load sets it to 1, so the
     * first element is skipped; a nearby reply resets it to 0.
     */
    private int lastFlag = 0;
    /**
     * True from sending a list request until its reply is handled, which keeps the scroll trigger
     * from sending a second load.
     */
    private boolean flag_processing = false;
    private boolean flag_praising = false;
    /**
     * Starts true, so no scroll load can fire until a page of more than five items has arrived.
     */
    private boolean flag_end = true;
    /**
     * Row index captured when a praise is sent, read when its reply arrives and by UIHandler to
     * redraw that row.
     */
    private int flag_praised_item_pos = -1;
    private boolean flag_following = false;
    /**
     * Row index captured when a follow is sent; its reply uses it to find the followed user.
     */
    private int flag_follow_item_pos = -1;
    private CustomerInfo mCustomerInfo;
    private UIHandler uiHandler;
    /**
     * Row index of the post awaiting deletion, set when the confirm dialog opens and used for both
     * list removal and adapter notification.
     */
    private int delete_poi;
    /**
     * When true, the first refresh waits for onFirstUserVisible instead of starting in
     * onCreateView.
     */
    private boolean isNeedLazy;

    /**
     * Created in onCreateView on the main thread, so its handleMessage and posted runnables run
     * there. It holds the fragment only weakly so pending messages do not keep it alive. Each
     * message code maps to one adapter notification or visibility change.
     */
    private static class UIHandler extends Handler{
        public static final int updateSpecificItem = 1;
        public static final int updateWholeList = 2;
        public static final int removeSpecificItem = 3;
        public static final int SHOW_MAIN_VIEW = 4;
        public static final int HIDE_MAIN_VIEW = 5;
        public static final int SHOW_REFRESH_BTN = 6;
        public static final int HIDE_REFRESH_BTN = 7;
        WeakReference<DyncListFragment> fragmentRef;

        UIHandler(DyncListFragment dyncListFragment){
            fragmentRef = new WeakReference<>(dyncListFragment);
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case updateSpecificItem:
                    // The payload makes the adapter redraw only part of the row; the item animator
                    // below keeps the same holder for such updates.
                    fragmentRef.get().mDyncRecyclerAdapter.notifyItemChanged(fragmentRef.get().flag_praised_item_pos,updateSpecificItem);
                    break;
                case updateWholeList:
                    fragmentRef.get().mDyncRecyclerAdapter.notifyDataSetChanged();
                    break;
                case removeSpecificItem:
                    // The row was already removed from the list before this message was sent, so
                    // the adapter count and the list agree.
                    fragmentRef.get().mDyncRecyclerAdapter.notifyItemRemoved(fragmentRef.get().delete_poi);
                    break;
                case SHOW_MAIN_VIEW:
                    fragmentRef.get().showMainView();
                    break;
                case HIDE_MAIN_VIEW:
                    fragmentRef.get().hideMainView();
                    break;
                case SHOW_REFRESH_BTN:
                    fragmentRef.get().refreshBtn.setVisibility(View.VISIBLE);
                    break;
                case HIDE_REFRESH_BTN:
                    fragmentRef.get().refreshBtn.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    private TextView noDataSign;
    private Button refreshBtn;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be created with an arguments Bundle holding the type. A missing type
        // reads as 0, which matches no case in doHttpGetDyncList.
        Bundle b = getArguments();
        mType =b.getInt(TYPE_TAG);
        isNeedLazy = b.getBoolean("isNeedLazy");
        uiHandler = new UIHandler(this);
        // The saved customer's user id is sent in every request this fragment makes.
        mCustomerInfo = MyApplication.PreferencesUtil.getObject("customerInfo", CustomerInfo.class);
        View view = inflater.inflate(R.layout.fragment_dync_list, container, false);
        mRefreshView = (PullToRefreshLayout) view.findViewById(R.id.list_view);
        mRefreshView.setOnPullListener(this);
        // Loading more comes from the adapter's scroll callback, not from a pull-up gesture.
        mRefreshView.setPullUpEnable(false);
        mRefreshView.setPullDownEnable(true);

        refreshBtn = (Button) view.findViewById(R.id.dync_list_refresh_btn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the retry button and asks the layout to refresh, the same as a pull-down.
                refreshBtn.setVisibility(View.GONE);
                mRefreshView.autoRefresh();
            }
        });
        noDataSign = (TextView) view.findViewById(R.id.dync_list_no_data);
        mDyncRecyclerAdapter = new DyncRecyclerAdapter(this, mType);
        mDyncRecyclerAdapter.setArrayList(mDyncList);

        mRecycler = (PullableRecyclerView) mRefreshView.getPullableView();
        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecycler.setAdapter(mDyncRecyclerAdapter);
        // Always reusing the holder means changes notified with a payload rebind the same view
        // instead of cross-fading between two copies.
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator(){
            @Override
            public boolean canReuseUpdatedViewHolder(@NonNull RecyclerView.ViewHolder viewHolder) {
                return true;
            }
        };
        mRecycler.setItemAnimator(defaultItemAnimator);

        mDyncRecyclerAdapter.setOnItemClickListener(new DyncRecyclerAdapter.OnDyncItemClickListener() {
            @Override
            public void onItemClick(View view, UserDyncInfo item) {
                Intent intent = new Intent(getActivity(), DyncDetailActivity.class);
                intent.putExtra("dyncId", item.getId());
                // The row index travels to the detail screen and comes back as dyncPos, so
                // onActivityResult can update that same row. indexOf gives -1 if the item is gone.
                intent.putExtra("dyncPos", mDyncList.indexOf(item));
                intent.putExtra("dyncDistance", item.getDistance());
                startActivityForResult(intent,INTENT_DYNC_DETAIL_REQUEST_CODE);
            }
        });

        mDyncRecyclerAdapter.setOnDyncScrollListener(new DyncRecyclerAdapter.OnDyncScrollListener() {
            @Override
            public void onScroll(int pos, int total) {
                // Loads when the bound position is within the last four rows. For example, with
                // total 10, position 6 triggers (6 > 5) but position 5 does not. It is blocked
                // while a request is pending or after the last page.
                if (pos > total - 5 && flag_processing==false && flag_end == false){
                    Log.d("DyncListFragment","triggered auto loading");
                    doHttpGetDyncList(LOAD);
                }
            }
        });
        INTENT_REQ_HISTORY_FLAG = true;
        /**获取地理位置*/
        mapLocationUtil = new MapLocationUtil(getActivity(), new MapLocationListener() {
            @Override
            public void locationSuccess(MapLocation mapLocation) {
                // A zero longitude or an empty city is treated as no fix, and the last good
                // location saved in preferences is used instead. With none saved, the refresh ends
                // as a failure.
                if (mapLocation.getLon() != 0.0 && !mapLocation.getCity().equals("")) {
                    location = mapLocation;
                    MyApplication.PreferencesUtil.setObject("mapLocation", location);
                } else
                    location = MyApplication.PreferencesUtil.getObject("mapLocation", MapLocation.class);
                if (location == null) {
                    locationFailure("定位失败");
                    return;
                }
                Log.d(getClass().getSimpleName(), location.getCity() + ":" + location.getLon() + " " + location.getLat());
                // Only reached with a non-null location, which the nearby request reads for lon
                // and lat.
                doHttpGetDyncList(REFRESH);
            }

            @Override
            public void locationFailure(String errorInfo) {
                // Ends the refresh animation even though no request was sent. The retry button
                // appears only when there are no rows to show.
                mRefreshView.onRefreshFinish(PullToRefreshLayout.SUCCEED);
                toast(errorInfo);
                if (mDyncList.size()>0){
                    refreshBtn.setVisibility(View.GONE);
                }
                else{
                    refreshBtn.setVisibility(View.VISIBLE);
                }
            }
        });
        // A non-lazy fragment loads as soon as its view exists; a lazy one waits for the callback
        // below.
        if(!isNeedLazy){
            mRefreshView.autoRefresh();
        }

        return view;
    }

    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();
        if(isNeedLazy){
            mRefreshView.autoRefresh();
        }
    }

    /**
     * 获取动态列表Json
     *
     * @param isRefresh true为刷新，false为加载
     */
    public void doHttpGetDyncList(boolean isRefresh) {
        String url = getResources().getString(R.string.base_url_v8);
        JSONObject json = new JSONObject();
        String lastId = "";
        if (!isRefresh) {
            // A load takes the cursor from the last row in the list.
            lastId = mDyncRecyclerAdapter.getItem(mDyncList.size() - 1).getId();
            lastFlag = 1;
        } else {
            lastFlag = 0;
            pageNo = 0;
        }
        switch (mType) {
            case TYPE_NEARBY:
                try {
                    json.put("userId", mCustomerInfo.getUserId());
                    // location is set only by locationSuccess, so a nearby request must follow a
                    // successful or saved fix.
                    json.put("lon", location.getLon());
                    json.put("lat", location.getLat());
                    json.put("pageNo", pageNo);
                    json.put("pageSize", pageSize);
                    getHttpJSON01(url + "dync/nearList", TYPE_NEARBY, json);
                    flag_processing = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case TYPE_FRIENDS:
                try {
                    json.put("userId", mCustomerInfo.getUserId());
                    json.put("lastId", lastId);
                    json.put("limit", pageSize);
                    getHttpJSON01(url + "friDync/friDyncList", TYPE_FRIENDS, json);
                    flag_processing = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case TYPE_PERSONAL:
                try {
                    json.put("userId", mCustomerInfo.getUserId());
                    json.put("lastId", lastId);
                    json.put("limit", pageSize);
                    // Personal posts use a different base URL from the other two list types.
                    getHttpJSON01(getResources().getString(R.string.base_url_v5) + "selfDync/selfDyncList", TYPE_PERSONAL, json);
                    flag_processing = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAfterHttpRequest(final int requestCode,final Object result) {
        // Runs on the main thread through uiHandler, so the list and its adapter change on the
        // thread that lays them out; the view changes below are posted through uiHandler too.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Praise, delete and follow replies are handled first; any other code is a list
                // reply whose code equals the list type.
                if (requestCode == DO_PRAISE) {
                    if (result != null) {
                        JSONObject json = (JSONObject) result;
                        String state = json.optString("state");
                        String msg = json.optString("msg");

                        if (state.equals("1")) {
                            // The row captured at request time is toggled locally, and its count
                            // moves with it. For example, not praised with count 3 becomes praised
                            // with count 4.
                            UserDyncInfo info = mDyncRecyclerAdapter.getItem(flag_praised_item_pos);
                            if (info==null) throw new NullPointerException();
                            info.setPraised(!info.getPraised());
                            if (info.getPraised()) info.setPraiseNum(info.getPraiseNum() + 1);
                            else info.setPraiseNum(info.getPraiseNum() - 1);
                            uiHandler.sendEmptyMessage(UIHandler.updateSpecificItem);
                        }
                        else {
                            toast(msg);
                        }
                    } else {
                        toast("网络不给力");
                    }
                    // Cleared on every outcome, so the next tap can send a new praise.
                    flag_praising = false;
                }
                else if (requestCode == DELETE_DYNC) {
                    if (result != null) {
                        JSONObject json = (JSONObject) result;
                        String state = json.optString("state");
                        String msg = json.optString("msg");

                        if (state.equals("1")) {
                            // Removal happens before the notify message so that the adapter count
                            // already matches when notifyItemRemoved runs.
                            mDyncRecyclerAdapter.getArrayList().remove(delete_poi);
                            uiHandler.sendEmptyMessage(UIHandler.removeSpecificItem);
                        } else {
                            toast(msg);
                        }
                    } else {
                        toast("网络不给力");
                    }

                }
                else if (requestCode == DO_FOLLOW) {
                    // Cleared before the reply is examined, so a failed follow can be retried.
                    flag_following = false;
                    if (result != null) {
                        JSONObject json = (JSONObject) result;
                        String state = json.optString("state");
                        String msg = json.optString("msg");
                        // Only state "-1" counts as failure. Any other value, including a missing
                        // state (read as ""), marks the user as followed.
                        if ("-1".equals(state)) {
                            toast(msg);
                        } else {
                            UserDyncInfo followInfo = mDyncRecyclerAdapter.getItem(flag_follow_item_pos);
                            // mDyncList追加关注效果
                            for (UserDyncInfo info : mDyncList) {
                                // Every post by the followed user is marked, not only the tapped
                                // row, and the whole list is then redrawn.
                                if (info.getUserDetail().getUserId().equals(followInfo.getUserDetail().getUserId())) {
                                    info.setFollowed(true);
                                }
                            }
                            uiHandler.sendEmptyMessage(UIHandler.updateWholeList);
                            // 本地db中某个人被关注的状态存储
                            new MessageDb(getActivity()).updateFollowed(mCustomerInfo.getUserId(), followInfo.getUserDetail().getUserId(), "true");
                        }
                    } else {
                        toast("网络不给力");
                    }
                }
                else {
                    if(result!=null){
                        JSONObject json = (JSONObject) result;
                        JSONArray dyncArray = new JSONArray();
                        String state = json.optString("state");
                        String msg = json.optString("msg");
                        if (state.equals("1")) {
                            // Brings the list back if it was hidden or the no-data sign is
                            // showing.
                            if(mRefreshView.getVisibility()!=View.VISIBLE || noDataSign.getVisibility()==View.VISIBLE){
                                uiHandler.sendEmptyMessage(UIHandler.SHOW_MAIN_VIEW);
                            }
                            switch (requestCode){
                                case TYPE_NEARBY:
                                    dyncArray = json.optJSONArray("list");
                                    // Nearby pages by number, so no element of its reply is
                                    // skipped.
                                    lastFlag = 0;
                                    break;
                                case TYPE_FRIENDS:
                                    dyncArray = json.optJSONArray("dyncList");
                                    break;
                                case TYPE_PERSONAL:
                                    dyncArray = json.optJSONArray("dyncList");
                                    break;
                                default:
                                    break;
                            }

                            // The reply must hold more than lastFlag elements to add anything. For
                            // example, a friends load with lastFlag 1 that returns one element
                            // appends nothing.
                            if (dyncArray!=null && dyncArray.length() > lastFlag) {
                                // pageNo is 0 only after a refresh or before any page of more than
                                // five items, so that reply replaces the list instead of extending
                                // it.
                                if (pageNo == 0){
                                    mDyncList.clear();
                                }
                                for (int i = lastFlag; i < dyncArray.length(); i++) {
                                    UserDyncInfo tmpUserDyncInfo = new Gson().fromJson(dyncArray.opt(i).toString(), UserDyncInfo.class);
                                    mDyncList.add(tmpUserDyncInfo);
                                }
                                uiHandler.sendEmptyMessage(UIHandler.updateWholeList);
                                // More than five items means more may follow. With pageSize 10, a
                                // full page of 10 sets pageNo to 1 and enables scroll loading; 4
                                // items mark the end.
                                if (dyncArray.length()>5) {
                                    flag_end = false;
                                    pageNo ++;
                                } else {
                                    flag_end = true;
                                }
                            } else if (pageNo == 0){
                                mDyncList.clear();
                                uiHandler.sendEmptyMessage(UIHandler.updateWholeList);
                            }

                            // With no rows, hideMainView shows the no-data sign; it leaves the
                            // list view visible.
                            if (mDyncRecyclerAdapter.getArrayList().size()==0){
                                uiHandler.sendEmptyMessage(UIHandler.HIDE_MAIN_VIEW);
                            }

                        } else {
                            toast(msg);
                            // On failure the retry button appears only when there is nothing else
                            // on screen.
                            if (mDyncRecyclerAdapter.getArrayList().size()>0){
                                uiHandler.sendEmptyMessage(UIHandler.HIDE_REFRESH_BTN);
                            }else {
                                uiHandler.sendEmptyMessage(UIHandler.SHOW_REFRESH_BTN);
                            }

                        }
                    }else{
                        if (mDyncRecyclerAdapter.getArrayList().size()>0){
                            uiHandler.sendEmptyMessage(UIHandler.HIDE_REFRESH_BTN);
                        }else {
                            uiHandler.sendEmptyMessage(UIHandler.SHOW_REFRESH_BTN);
                        }
                    }
                    // 2: still refreshing
                    if (mRefreshView.getState()== PullToRefreshLayout.REFRESHING){
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mRefreshView.onRefreshFinish(PullToRefreshLayout.SUCCEED);
                            }
                        });
                    }
                    // Cleared last, after the list is updated, so the scroll trigger sees the new
                    // size before it may load again.
                    flag_processing = false;
                }
            }
        });
    }

    /**
     * Undoes both possible hidden states: the no-data sign and a hidden list view.
     */
    private void showMainView(){
        noDataSign.setVisibility(View.GONE);
        mRefreshView.setVisibility(View.VISIBLE);
    }

    private void hideMainView(){
        noDataSign.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data!=null){
            getActivity().setIntent(data);
            // A detail result with code 1 copies the comment and praise state into the existing
            // row object and redraws that row with a payload.
            if (resultCode == 1 && requestCode == INTENT_DYNC_DETAIL_REQUEST_CODE) {
                int position = data.getIntExtra("dyncPos", -1);
                if (position != -1) {
                    UserDyncInfo oldDync = mDyncRecyclerAdapter.getItem(position);
                    UserDyncInfo newData = data.getParcelableExtra("userDyncInfo");
                    oldDync.setCommentNum(newData.getCommentNum());
                    oldDync.setPraised(newData.getPraised());
                    oldDync.setPraiseNum(newData.getPraiseNum());
                    oldDync.setPraiseNum(newData.getPraiseNum());
                    oldDync.setCommentInfo(newData.getCommentInfo());
                    mDyncRecyclerAdapter.notifyItemChanged(position,INTENT_DYNC_DETAIL_REQUEST_CODE);
                } else{
                    Log.w(LOG_TAG,"onActivityResult receive wrong data");
                }
            }
            else if (requestCode == INTENT_PERSONINFO_REQUEST_CODE){
                for (UserDyncInfo info:mDyncList){
                    if (info.getUserDetail().getUserId().equals(data.getStringExtra("followedUserId"))){
                        info.setFollowed(data.getBooleanExtra("isFollowed",true));
                    }
                }
                uiHandler.sendEmptyMessage(UIHandler.updateWholeList);
            }
        }
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Only one praise is in flight at a time, and taps are ignored until the reply clears
     * flag_praising. The praise value goes to the server unchanged as "option".
     */
    public void doGetPraiseOption(int praise, UserDyncInfo item) {
        if (!flag_praising) {
            flag_praising = true;
            flag_praised_item_pos = mDyncList.indexOf(item);
            String Url = getResources().getString(R.string.base_url_v3) + "dync/praiseOption";
            JSONObject json = new JSONObject();
            try {
                json.put("option", praise);
                json.put("userId", mCustomerInfo.getUserId());
                json.put("dyncId", item.getId());
                getHttpJSON01(Url, DO_PRAISE, json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The flag is set only after the request is issued, so a JSON error leaves following enabled.
     */
    public void doFollowOption(final UserDyncInfo item) {
        if (!flag_following) {
            flag_follow_item_pos = mDyncList.indexOf(item);
            try {
                JSONObject json = new JSONObject();
                json.put("followingUserId", mCustomerInfo.getUserId());
                json.put("followedUserId", item.getUserDetail().getUserId());
                json.put("followedUserNickName", item.getUserDetail().getNickName());
                String url = getResources().getString(R.string.base_url_v6) + "follow/doFollowingOption";
                json.put("followType", 1); //1代表动态关注
                getHttpJSON01(url, DO_FOLLOW, json);
                flag_following = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The started screen's reply carries followedUserId and isFollowed back through
     * onActivityResult with INTENT_PERSONINFO_REQUEST_CODE.
     */
    public void openPersonInfo(UserDyncInfo item) {
        Intent personalInfoIntent = new Intent(getActivity(), PersonalInfoActivity.class);
        personalInfoIntent.putExtra("infoID", item.getUserDetail().getUserId());
        personalInfoIntent.putExtra("followType","1");
        personalInfoIntent.putExtra("from", "dyncList");
        startActivityForResult(personalInfoIntent, INTENT_PERSONINFO_REQUEST_CODE);
    }

    /**
     * Records the row index first, then asks for confirmation in a bottom sheet; the delete
     * request is sent only on confirm.
     */
    public void deleteDync(final UserDyncInfo dync) {

        delete_poi = mDyncRecyclerAdapter.getArrayList().indexOf(dync);

        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        Window window = alertDialog.getWindow();
        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own layout when first shown and would overwrite content set earlier.
        alertDialog.show();
        window.setContentView(R.layout.dialog_delete_dync);
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.popwin_anim_style); // 添加动画
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();

        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // Makes the sheet span the full display width.
        lp.width = width; // 设置宽度
        window.setAttributes(lp);
        TextView delete_tv = (TextView) window.findViewById(R.id.delete_tv);
        TextView cancle_tv = (TextView) window.findViewById(R.id.cancle_tv);
        delete_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String Url = getResources().getString(R.string.base_url_v7) + "dync/deleteDync";
                JSONObject json = new JSONObject();
                try {
                    json.put("userId", mCustomerInfo.getUserId());
                    json.put("dyncId", dync.getId());
                    getHttpJSON01(Url, DELETE_DYNC, json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dismisses right after sending, without waiting for the reply; the row disappears
                // only when the reply reports success.
                alertDialog.dismiss();
            }
        });
        cancle_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * The nearby list needs a fresh location first, and its request is sent from locationSuccess;
     * the other types request at once.
     */
    public void refreshList(){
        if (mType ==TYPE_NEARBY){
            mapLocationUtil.startLocation();
        }else{
            doHttpGetDyncList(REFRESH);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        refreshList();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Pull-up is disabled in onCreateView, so loads normally come from the adapter's scroll
        // callback instead.
        doHttpGetDyncList(LOAD);
    }
}
