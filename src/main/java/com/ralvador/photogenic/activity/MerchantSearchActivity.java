/*
 * Lets the user search nearby merchants by name and hands the chosen one back to the screen that
 * opened it. Startup, typing and pull-down each start a location fix through MapLocationUtil, and
 * its success callback calls doGetMerchantList, which posts longitude, latitude, name, page number
 * and page size to the qryNearby endpoint. onAfterHttpRequest parses the reply and either replaces
 * or appends rows depending on pageNo, then advances pageNo when a full page came back. Scrolling
 * near the end fetches the next page without a new fix. isLoading keeps requests from overlapping,
 * and flag_end stops scroll paging after a short or empty page.
 */
package com.ralvador.photogenic.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.example.tdrjsdk.view.PullToRefreshLayout;
import com.example.tdrjsdk.view.PullableRecyclerView;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.adapter.MerchantSearchListAdapter;
import com.ralvador.photogenic.info.MerchantNearInfo;
import com.ralvador.photogenic.location.MapLocation;
import com.ralvador.photogenic.location.MapLocationListener;
import com.ralvador.photogenic.location.MapLocationUtil;
import com.ralvador.photogenic.utils.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家搜索
 */
public class MerchantSearchActivity extends BaseActivity implements
        PullToRefreshLayout.OnPullListener {

    /**
     * Result code given to setResult when a merchant is tapped, so the caller can tell this result
     * apart.
     */
    static final int INTENT_SEARCH_MERCHANT_RES = 301;

    /**
     * Request code that onAfterHttpRequest uses to recognise the reply from the nearby-merchant
     * request.
     */
    static final int HTTP_REQ_MERCHANT_NEAR = 100;

    EditText searchText;

    public PullableRecyclerView mRecycler;
    public PullToRefreshLayout mRefreshView;

    MerchantSearchListAdapter adapter;

    /**
     * Starts from the cached "mapLocation" preference and is overwritten by each non-null fix;
     * doGetMerchantList reads its longitude and latitude.
     */
    MapLocation location;

    private MapLocationUtil mapLocationUtil;

    /**
     * Page 0 replaces the shown list and any other page appends (see onAfterHttpRequest). Typing
     * and pull-down reset it to 0.
     */
    int pageNo = 0;
    /**
     * A reply holding exactly this many items means another page may exist.
     */
    int pageSize = 15;

    /**
     * Trimmed text of the last search; afterTextChanged compares against it so edits that only add
     * surrounding spaces do not search again.
     */
    String oldText = "";

    String merchantName;

    /**
     * Set when a request is sent and cleared when the reply is handled or building the JSON fails,
     * so a call made in between is dropped rather than queued.
     */
    boolean isLoading = false;

    /**
     * Starts true, so scroll paging stays off until a full first page arrives.
     */
    private boolean flag_end = true;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.merchant_search_clear_btn:
                // Clearing the field fires afterTextChanged, which searches again with an empty
                // name if the previous text was not empty.
                searchText.setText("");
                break;
        }
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_merchant_search;
    }

    @Override
    public void initViews() {

        searchText = (EditText) findViewById(R.id.merchant_search_input_textview);

        mRefreshView = (PullToRefreshLayout) findViewById(R.id.list_view);
        mRefreshView.setOnPullListener(this);
        // Pull-up is off; further pages come from the adapter's scroll listener instead.
        mRefreshView.setPullUpEnable(false);
        mRefreshView.setPullDownEnable(true);

        mRecycler = (PullableRecyclerView) mRefreshView.getPullableView();
        mRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecycler.setTOP(0);

        adapter = new MerchantSearchListAdapter(MerchantSearchActivity.this);
        mRecycler.setAdapter(adapter);

        //添加文字改变监听
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Searches again only when the trimmed text differs from the last searched text,
                // so deleting characters or clearing the field searches too.
                if (!oldText.equals(s.toString().trim())) {
                    oldText = s.toString().trim();
                    pageNo = 0;
                    // The search runs after the fix arrives, because locationSuccess is what calls
                    // doGetMerchantList.
                    mapLocationUtil.startLocation();

                }

            }
        });

        location = MyApplication.PreferencesUtil.getObject("mapLocation", MapLocation.class);
        mapLocationUtil = new MapLocationUtil(this, new MapLocationListener() {
            @Override
            public void locationSuccess(MapLocation mapLocation) {
                // A null fix keeps the previous location, and the search still runs.
                if (mapLocation != null) {
                    location = mapLocation;
                }

                doGetMerchantList();
            }

            @Override
            public void locationFailure(String errorInfo) {
                toast(errorInfo);
            }
        });

        adapter.setOnItemClickListener(new MerchantSearchListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                MerchantNearInfo merchantNearInfo = adapter.getItem(pos);


                // Reuses the launching intent, so any extras it carried go back to the caller
                // together with "merchant".
                Intent intent = getIntent();
                intent.putExtra("merchant", merchantNearInfo);
                setResult(INTENT_SEARCH_MERCHANT_RES, intent);
                finish();


            }
        });

        adapter.setOnScrollListener(new MerchantSearchListAdapter.OnScrollListener() {

            @Override
            public void onScroll(int firstVisibleItem, int visibleItemCount) {

                // Compares the first visible index with the visible count, not with the total.
                // Example: 10 rows visible and the first visible at index 6 gives 6 > 5, so the
                // next page loads if idle and not at the end.
                if (firstVisibleItem > visibleItemCount - 5 && !isLoading && !flag_end) {

                    doGetMerchantList();
                }

            }
        });

        // First search once the initial fix arrives, with whatever the field holds, empty at
        // start.
        mapLocationUtil.startLocation();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location updates so no callback reaches this activity after it is gone.
        mapLocationUtil.destroyLocation();
    }

    public synchronized void doGetMerchantList() {

        if (!isLoading) {

            isLoading = true;

            try {

                // The name is read when the request is sent, so text typed while waiting for the
                // fix is included.
                merchantName = searchText.getEditableText().toString();

                String Url = getResources().getString(R.string.base_url_v5)
                        + "merchant/qryNearby";
                JSONObject json = new JSONObject();
                json.put("lon", location.getLon());
                json.put("lat", location.getLat());
                json.put("merchantName", merchantName == null ? "" : merchantName.trim());
                json.put("pageNo", pageNo);
                json.put("pageSize", pageSize);

                getHttpJSON01(Url, HTTP_REQ_MERCHANT_NEAR, json);

            } catch (JSONException e) {
                e.printStackTrace();
                isLoading = false;
            }

        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Pull-down starts again at page 0, which replaces the list.
        pageNo = 0;
        mapLocationUtil.startLocation();
    }
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        doGetMerchantList();
    }
    @Override
    public void onAfterHttpRequest(int requestCode, Object result) {
        // The refresh indicator is ended as a success even when the result is null or reports
        // failure.
        mRefreshView.onRefreshFinish(PullToRefreshLayout.SUCCEED);

        if (result != null) {
            try {
                if (requestCode == HTTP_REQ_MERCHANT_NEAR) {

                    JSONObject json = (JSONObject) result;

                    String state = json.optString("state");
                    String msg = json.optString("msg");
                    // Only state "1" counts as success; any other state shows the server's msg and
                    // leaves the list unchanged.
                    if (state.equals("1")) {
                        JSONArray merchantArray = json.optJSONArray("list");
                        MerchantNearInfo merchantNearInfo = null;
                        if (merchantArray != null && merchantArray.length() > 0) {
                            ArrayList<MerchantNearInfo> tmpMerchantList = new ArrayList<>();
                            for (int i = 0; i < merchantArray.length(); i++) {

                                merchantNearInfo = new Gson().fromJson(merchantArray.optJSONObject(i).toString(), MerchantNearInfo.class);
                                if (merchantNearInfo != null) {
                                    tmpMerchantList.add(merchantNearInfo);
                                }

                            }

                            // Page 0 replaces the list and any later page appends, so a new search
                            // never mixes with old rows.
                            if (pageNo == 0) {
                                adapter.setList(tmpMerchantList);
                            } else {
                                adapter.addList(tmpMerchantList);
                            }

                            adapter.notifyDataSetChanged();

                            // Example: 15 items on page 0 clears flag_end and sets pageNo to 1 for
                            // the next scroll load; 9 items sets flag_end and paging stops.
                            if (tmpMerchantList.size() == pageSize) {

                                flag_end = false;
                                pageNo++;

                            } else {
                                flag_end = true;
                            }

                        } else {
                            // With no items, the list is replaced by one default-constructed
                            // MerchantNearInfo whatever pageNo is, and paging stops.
                            flag_end = true;
                            ArrayList<MerchantNearInfo> tmpMerchantList = new ArrayList<>();
                            tmpMerchantList.add(new MerchantNearInfo());
                            adapter.setList(tmpMerchantList);
                            adapter.notifyDataSetChanged();

                        }

                    } else {

                        toast(msg);

                    }

                    // Cleared here, or in the catch below when parsing throws.
                    isLoading = false;

                }
            } catch (Exception e) {
                e.printStackTrace();
                isLoading = false;
            }

        } else {

            // A null result also clears isLoading, so a later scroll or search can try again.
            isLoading = false;
            toast("网络不稳定，请重试");

        }


    }
}
