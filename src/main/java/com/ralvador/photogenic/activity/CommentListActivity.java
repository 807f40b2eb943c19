/*
 * Shows a photographer's comments a page at a time, with pull-to-refresh and load-more through
 * XListView. Refresh asks for page 0 and replaces the list. Load-more asks for pageNo + 1 and
 * appends to commentList. The two request codes tell the response handler which of these to do.
 * pageNo advances only after a successful load-more, so a failed one asks for the same page again.
 */
package com.ralvador.photogenic.activity;

import android.os.Handler;

import com.example.tdrjsdk.activity.BaseActivity;
import com.google.gson.Gson;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.adapter.CommentListAdapter;
import com.ralvador.photogenic.info.CommentInfo;
import com.ralvador.xListView.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部评论页
 */
public class CommentListActivity extends BaseActivity implements XListView.IXListViewListener{

    private Handler mHandler = new Handler();

    private XListView mListView;
    /**
     * Every request asks for 10 comments. The value is static and shared by all instances.
     */
    private static int pageSize = 10;
    /**
     * Index of the last page loaded successfully.
     */
    private int pageNo = 0; 
    private CommentListAdapter mAdapter;
	String photographerId;
	
	private ArrayList<CommentInfo> commentList = new ArrayList<CommentInfo>();
	
	/**
	 * Request codes for appending a page and for replacing the list. The response handler branches
	 * on them.
	 */
	static final Integer HTTP_REQ_COMMENT_LIST_ADD = 100;
	static final Integer HTTP_REQ_COMMENT_LIST_REFRESH = 200;
		
	@Override
	public int setContentViewId() {
		return R.layout.activity_comment_list;
	}
	
	@Override
	public void initViews() {
		photographerId = getIntent().getStringExtra("photographerId");
		mListView = (XListView) findViewById(R.id.comment_list_view);
		mListView.setPullLoadEnable(true);
		mAdapter = new CommentListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		// The first load uses the refresh code, so it replaces whatever the adapter holds.
		loadComment(0, pageSize, HTTP_REQ_COMMENT_LIST_REFRESH);
	}
	
	public void loadComment(int pageNo, int pageSize, int requestFlag){
		String Url = getResources().getString(R.string.base_url) + "comment/commentList";
		JSONObject json = new JSONObject();
		try {
			json.put("photographerId", photographerId);
			json.put("pageNo", pageNo);
			json.put("pageSize", pageSize);
			getHttpJSON01(Url, requestFlag, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }
    @Override
    public void onRefresh() {
        // The request is sent after a 2000 ms delay. onLoad then stops the indicators right away,
        // before the response arrives.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	loadComment(0, pageSize, HTTP_REQ_COMMENT_LIST_REFRESH);
                onLoad();
            }
        }, 2000);
    }
    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	loadComment(pageNo+1, pageSize, HTTP_REQ_COMMENT_LIST_ADD);
                onLoad();
            }
        }, 2000);
    }


	@Override
	public void onAfterHttpRequest(int requestCode, Object result) {
		super.onAfterHttpRequest(requestCode,result);
		if(requestCode == HTTP_REQ_COMMENT_LIST_REFRESH){
			if (result != null) {
				// The reset happens before the state check, so even a failed refresh puts paging
				// back at page 0.
				pageNo = 0;
				JSONObject json = (JSONObject) result;
				String state = json.optString("state");
				String msg = json.optString("msg");
				if (state.equals("1")) {
					ArrayList<CommentInfo>  commentList = new ArrayList<CommentInfo>();
					JSONArray array = json.optJSONArray("commentList");
					// A missing commentList array yields an empty list, which clears the view.
					for(int i=0; array!=null&&i<array.length();i++){
						JSONObject obj = array.optJSONObject(i);
						CommentInfo commentInfo = new Gson().fromJson(obj.toString(), CommentInfo.class);
						commentList.add(commentInfo);
					}
					// Load-more appends to this field.
					this.commentList = commentList;
					mAdapter.setListObj(commentList);
					mAdapter.notifyDataSetChanged();
				} else {
					// Any state other than 1 shows this fixed message instead of the server's msg.
					toast("没有更多评论了，亲身体验一次吧！");
				}
			} else {
				toast("哎呀，摄影师的评论迷路了！");
			}
		}else if(requestCode == HTTP_REQ_COMMENT_LIST_ADD){
			if (result != null) {
				JSONObject json = (JSONObject) result;
				String state = json.optString("state");
				String msg = json.optString("msg");
				if (state.equals("1")) {
					// For example, after a refresh pageNo is 0. A load-more asks for page 1, and
					// success sets pageNo to 1, so the next load-more asks for page 2.
					pageNo ++;
					ArrayList<CommentInfo>  commentList = new ArrayList<CommentInfo>();
					JSONArray array = json.optJSONArray("commentList");
					for(int i=0; array!=null&&i<array.length();i++){
						JSONObject obj = array.optJSONObject(i);
						CommentInfo commentInfo = new Gson().fromJson(obj.toString(), CommentInfo.class);
						commentList.add(commentInfo);
					}
					this.commentList.addAll(commentList);
					mAdapter.setListObj(this.commentList);
					mAdapter.notifyDataSetChanged();
				} else {
					toast("没有更多评论了，亲身体验一次吧！");
				}
			} else {
				toast("哎呀，摄影师的评论迷路了！");
			}
		}
	}
}
