/*
 * Shows a pull-to-refresh list of articles for the user's current position. Location drives every
 * reload: startLocation runs on first visibility, on a pull-down, on the retry button, and when
 * the detail screen returns RESULT_OK. A fix then calls doHttpGetArticleList, whose JSON reply
 * arrives in onAfterHttpRequest, which fills mArray and notifies the adapter. The last usable
 * location is stored in preferences under "mapLocation" and reused when a new fix has no city. The
 * flags flag_refresh, flag_processing and flag_end carry state from a request to its response.
 */
package com.ralvador.photogenic.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.Gson;
import com.example.tdrjsdk.view.PullToRefreshLayout;
import com.example.tdrjsdk.view.PullableRecyclerView;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.activity.ArticleDetailActivity;
import com.ralvador.photogenic.activity.MyApplication;
import com.ralvador.photogenic.adapter.ArticleRecyclerAdapter;
import com.ralvador.photogenic.info.ArticleInfo;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.location.MapLocation;
import com.ralvador.photogenic.location.MapLocationListener;
import com.ralvador.photogenic.location.MapLocationUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleListFragment extends BaseLazyFragment implements PullToRefreshLayout.OnPullListener{

    private static final String LOG_TAG = "ArticleListFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * These name the boolean passed to doHttpGetArticleList: true replaces the list, false appends
     * a page after the last shown article.
     */
    private static final boolean REFRESH = true;
    private static final boolean LOAD = false;

    /**
     * Passed with the request and matched again in onAfterHttpRequest to pick the parsing branch.
     */
    private static final int HTTP_REQUEST_GET_ARTICLE = 140;

    private String mParam1;
    private String mParam2;
    private String mUserId;

    private OnFragmentInteractionListener mListener;
    private Button refreshBtn;
    private PullToRefreshLayout mRefreshLayout;
    public PullableRecyclerView mRecycler;
    private MapLocationUtil mapLocationUtil;
    private MapLocation mLocation;
    ArrayList<ArticleInfo> mArray = new ArrayList<>();
    private ArticleRecyclerAdapter mAdapter;
    private Dialog mLoadingProgress;
    /**
     * True when the last response added no items. It starts true, so the scroll check does nothing
     * until a page with content has arrived.
     */
    private boolean flag_end = true;
    /**
     * Set once a request has been dispatched and cleared as soon as any response arrives, whether
     * it succeeded or failed.
     */
    private boolean flag_processing = false;
    /**
     * Remembers the mode of the pending request, because onAfterHttpRequest receives only the
     * request code.
     */
    private boolean flag_refresh;

    public ArticleListFragment() {
        // Required empty public constructor
    }

    public static ArticleListFragment newInstance(String param1, String param2) {
        ArticleListFragment fragment = new ArticleListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_article, container, false);
        // Blocking progress dialog. It is shown on first visibility and by the retry button, and
        // dismissed on any HTTP response or a location failure.
        mLoadingProgress = new Dialog(getContext(),R.style.loading_progress_dialog);
        mLoadingProgress.setContentView(R.layout.loading_dialog);
        // The retry button hides itself and restarts location. onAfterHttpRequest shows it again
        // only when a request fails and the list is still empty.
        refreshBtn = (Button) rootView.findViewById(R.id.article_refresh_btn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingProgress.show();
                refreshBtn.setVisibility(View.GONE);
                mapLocationUtil.startLocation();
            }
        });
        mRefreshLayout = (PullToRefreshLayout)rootView.findViewById(R.id.article_refresh_view);
        mRecycler = (PullableRecyclerView)mRefreshLayout.getPullableView();
        mRefreshLayout.setOnPullListener(this);
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecycler.setTOP(0);

        mAdapter = new ArticleRecyclerAdapter(this);
        mRecycler.setAdapter(mAdapter);
        mRefreshLayout.setPullUpEnable(false);

        // The cached location is loaded before the locator is created, so locationSuccess can fall
        // back on it when a new fix has no city.
        mLocation = MyApplication.PreferencesUtil.getObject("mapLocation", MapLocation.class);
        mapLocationUtil = new MapLocationUtil(getActivity(), new MapLocationListener() {
            @Override
            public void locationSuccess(MapLocation mapLocation) {
                // A fix with a city replaces and persists the cached location, then refreshes. A
                // fix without a city still refreshes if an older location is cached. Otherwise
                // only the pull spinner is stopped and a toast is shown.
                if(mapLocation.getCity()!= null){
                    mLocation = mapLocation;
                    MyApplication.PreferencesUtil.setObject("mapLocation", mapLocation);
                    doHttpGetArticleList(REFRESH);
                }else if(mLocation!=null){
                    doHttpGetArticleList(REFRESH);
                }else {
                    mRefreshLayout.onRefreshFinish(PullToRefreshLayout.SUCCEED);
                    toast("定位失敗");
                }

            }
            @Override
            public void locationFailure(String errorInfo) {
                mLoadingProgress.dismiss();
                mRefreshLayout.onRefreshFinish(PullToRefreshLayout.SUCCEED);
                toast(errorInfo);
            }
        });

        mAdapter.setOnItemClickListener(new ArticleRecyclerAdapter.OnDyncItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                // pos indexes mArray, the same list instance the adapter displays.
                intent.putExtra("article", mArray.get(pos));
                // Request code 1 is checked in onActivityResult to reload after the detail screen
                // closes.
                startActivityForResult(intent,1);
            }
        });

        mAdapter.setOnScrollListener(new ArticleRecyclerAdapter.OnScrollListener() {

            @Override
            public void onScroll(int pos, int total) {
                // This fires within the last few rows. For example, with total 20 it fires at pos
                // 16 and above, since 16 > 15. It only logs; it does not load.
                if (pos > total - 5) {
                    if (!flag_end&&!flag_processing){
                        Log.d(LOG_TAG,"Loading action hasn't been implemented");
                    }
                }
            }
        });

        // A CustomerInfo must already be stored under "customerInfo", because getUserId is called
        // on the result directly.
        mUserId = MyApplication.PreferencesUtil.getObject("customerInfo", CustomerInfo.class).getUserId();
        return rootView;
    }

    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();
        // Starting location is the first step in the chain; the article fetch happens only from
        // the location callback.
        mapLocationUtil.startLocation();
        mLoadingProgress.show();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener, otherwise attaching
        // throws.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // A pull-down re-locates instead of fetching directly, so each refresh queries with a
        // fresh position.
        mapLocationUtil.startLocation();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        doHttpGetArticleList(LOAD);
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Sends userId, city, lon, lat and lastId as one JSON param. lastId is empty for a refresh,
     * and for a load it is the articleId of the adapter's last item. mLocation must be non-null
     * here.
     */
    public void doHttpGetArticleList(boolean refresh){
        String url = getResources().getString(R.string.base_url_v4) + "postArticle/articleList";
        String last_id = "";
        flag_refresh = refresh;
        if (!refresh){
            last_id = mAdapter.getItem(mAdapter.getItemCount()-1).getArticleId();
        }
        JSONObject json = new JSONObject();
        try {
            json.putOpt("userId",mUserId);
            json.putOpt("cityName",mLocation.getCity());
            json.putOpt("lon",mLocation.getLon());
            json.putOpt("lat",mLocation.getLat());
            json.putOpt("lastId",last_id);
            // flag_processing is set only after dispatch. If a JSONException occurs, no request is
            // sent and the flag stays unchanged.
            getHttpJSON01(url,HTTP_REQUEST_GET_ARTICLE,json);
            flag_processing = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAfterHttpRequest(int requestCode, Object result) {
        // Every response, good or bad, ends the loading state.
        mLoadingProgress.dismiss();
        flag_processing = false;
        // A null result means the request failed. The retry button appears only when nothing is
        // listed yet, so existing articles stay visible without it.
        if (result == null) {
            if (mArray.size() > 0) {
                refreshBtn.setVisibility(View.GONE);
            } else {
                refreshBtn.setVisibility(View.VISIBLE);
            }
            mRefreshLayout.onRefreshFinish(PullToRefreshLayout.SUCCEED);
        } else {
            JSONObject jsonResult = (JSONObject) result;
            String state = jsonResult.optString("state");
            String msg = jsonResult.optString("msg");

            if (!"1".equals(state)) {
                toast(msg);
                if (mArray.size() > 0) {
                    refreshBtn.setVisibility(View.GONE);
                } else {
                    refreshBtn.setVisibility(View.VISIBLE);
                }
                mRefreshLayout.onRefreshFinish(PullToRefreshLayout.SUCCEED);
            } else {
                refreshBtn.setVisibility(View.GONE);
                switch (requestCode) {
                    case HTTP_REQUEST_GET_ARTICLE:
                        JSONArray jsonArray = jsonResult.optJSONArray("articleList");
                        // For a refresh, every element 0..n-1 is added after clearing. For a load,
                        // indices 1..n-2 are appended. For example, with 5 returned entries a
                        // refresh adds 0–4 and a load adds 1–3.
                        int start = 1;
                        int length = jsonArray.length() - 1;
                        if (flag_refresh) {
                            mArray.clear();
                            start = 0;
                            length++;
                        }
                        // flag_end is reset to true and cleared by the first added item, so a page
                        // that adds nothing marks the end.
                        flag_end = true;
                        for (int i = start; i < length; i++) {
                            ArticleInfo item =new Gson().fromJson(jsonArray.opt(i).toString(), ArticleInfo.class);
                            mArray.add(item);
                            flag_end=false;
                        }
                        // mArray is changed in place, so after the adapter holds this instance,
                        // notifyDataSetChanged is enough. setList runs only when the adapter has a
                        // different list.
                        if (mAdapter.getmList() != mArray) {
                            mAdapter.setList(mArray);
                        }
                        mAdapter.notifyDataSetChanged();
                        break;
                }
                mRefreshLayout.onRefreshFinish(PullToRefreshLayout.SUCCEED);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the detail screen's RESULT_OK triggers a reload, and it goes through location like
        // every other refresh.
        if (requestCode == 1){
            if (resultCode == Activity.RESULT_OK){
                mapLocationUtil.startLocation();
            }
        }
    }
}
