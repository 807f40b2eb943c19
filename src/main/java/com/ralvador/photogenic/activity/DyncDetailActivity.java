/*
 * Shows one dync item with its latest praise avatars and its comment list in a single
 * RecyclerView, filled by three requests that run at the same time. initViews and onNewIntent read
 * the target ids from the intent and send the detail, praise-list and comment-list requests. Each
 * reply reaches onAfterHttpRequest, fills a field and posts a ready message to UIHandler.
 * UIHandler keeps one flag per request, cleared when that request is sent, and calls updateView
 * only when all three are set, so the adapter never gets a partial data set. Praise toggles for
 * the dync or for a comment go out one at a time. Opening from a notification also marks the
 * matching message as read.
 */
package com.ralvador.photogenic.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.google.gson.Gson;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.adapter.DyncDetailAdapter;
import com.ralvador.photogenic.db.MessageDb;
import com.ralvador.photogenic.fragment.MessageListFragment;
import com.ralvador.photogenic.info.CommentListInfo;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.info.MessageInfo;
import com.ralvador.photogenic.info.UserDetail;
import com.ralvador.photogenic.info.UserDyncInfo;
import com.ralvador.photogenic.utils.BaseActivity;
import com.ralvador.photogenic.utils.MySharedPreferencesUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DyncDetailActivity extends BaseActivity {

	/**
	 * Request codes passed to getHttpJSON01 and handed back to onAfterHttpRequest to tell the
	 * replies apart; 123 and 456 are used inline for the message calls, so all of these must stay
	 * distinct.
	 */
	private final int DYNC_DETAIL = 111;
	private final int DYNC_PRAISE_LIST = 222;
	private final int DYNC_COMMENT_LIST = 333;
	private final int DYNC_DO_PRAISE = 555;
	private final int DO_QUOTE_PRAISE = 701;

	/**
	 * Message.what values posted to UIHandler, one for each readiness flag it tracks.
	 */
	private static final int MESSAGE_DYNC_READY = 20;
	private static final int MESSAGE_QUOTE_READY = 21;
	private static final int MESSAGE_PRAISE_READY = 22;
	private static final int MESSAGE_SORT_READY = 23;

	private String from = "";
	public static final int REQUEST_CODE = 66;
	/**
	 * Used with startActivityForResult for the comment editor; a RESULT_OK reply for it makes the
	 * next refresh scroll to the bottom.
	 */
	public static final int REQUEST_EDIT = 88;
	private int dyncPos;//动态的位置
	private String dyncId = "";//动态Id
	private String commentId = "";//动态的某条评论的ID

	private View guideImg;
	private String msgId = "";
	private String loginUserId = "";
	/**
	 * Set from the matched unread message in onAfterHttpRequest; being static, it is shared by all
	 * instances and outlives this activity.
	 */
	public static String createTime = "" ;//该动态对应的消息的时间
	/**
	 * Read from the intent with default 0 and copied onto each parsed detail object.
	 */
	private double dyncDistance;//动态距离

	/**
	 * One past the list index of the comment whose id equals commentId: a match at index 2 gives
	 * 3, and updateView then scrolls to adapter position 4.
	 */
	private int scrollToPoi;//需要滑动到置顶的位置
	private boolean flag_scroll_to_bottom = false;//是否滑动到底部
	/**
	 * Makes the jump to commentId happen once; onNewIntent resets it so a new target can scroll
	 * again.
	 */
	private boolean flag_scrolled = false;//是否已经跳转到置顶的位置了

	private HandlerThread handlerThread;//后台线程
	private DyncDetailAdapter mAdapter;
	private UIHandler mUIHandler;//用于更新UI的handler
	private RecyclerView mDetailRecycler;
	private MessageDb messageDb;

	private UserDyncInfo mDyncInfo;//动态详情实体类
	private ArrayList<UserDetail> mPraiseList;//最新点赞列表
	private ArrayList<CommentListInfo> mQuoteList;//评论列表

	/**
	 * Set while a praise request is in flight to block a second one; both are cleared in
	 * onAfterHttpRequest when the reply arrives, even if it is null.
	 */
	private boolean flag_quote_praising = false;
	private boolean flag_dync_praising = false;

	@Override public int setContentViewId() {
		return R.layout.activity_dync_detail;
	}

	/**
	 * Runs when this activity instance is reused with a new intent: it re-reads the ids and
	 * reloads all three data sets, but keeps the earlier dyncDistance and flag_scroll_to_bottom.
	 */
	@Override protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		from = intent.getStringExtra("from");
		msgId = intent.getStringExtra("msgId");
		dyncPos = intent.getIntExtra("dyncPos", -1);
		dyncId = intent.getStringExtra("dyncId");
		commentId = intent.getStringExtra("commentId");
		if (from != null && "notification".equals(from)) {//获取消息列表
			getMessageList();
		}

		flag_scrolled = false;
		getDyncDetail();//获取动态详情
		getPraiseList();//获取最新点赞头像
		getCommentList();//获取评论列表
	}

	@Override public void initViews() {
		mAdapter = new DyncDetailAdapter(this);

		mDetailRecycler = (RecyclerView) findViewById(R.id.dync_detail_quote_list);
		// Returning true lets partial updates such as notifyItemChanged(pos, 2) rebind the
		// existing holder instead of animating a copy.
		mDetailRecycler.setItemAnimator(new DefaultItemAnimator() {
			@Override public boolean canReuseUpdatedViewHolder(@NonNull RecyclerView.ViewHolder viewHolder) {
				return true;
			}
		});

		// The guide is shown only the first time; the preference is set right away, so it does not
		// come back even if the user never taps it away.
		if (!MyApplication.PreferencesUtil.getBoolean("dyncDetailGuide")) {
			guideImg = findViewById(R.id.guide);
			guideImg.setVisibility(View.VISIBLE);
			MyApplication.PreferencesUtil.setBoolean("dyncDetailGuide", true);
		}

		// With no stored customer, loginUserId stays "" and is sent as the userId in every
		// request.
		CustomerInfo customerInfo = new MySharedPreferencesUtil(this).getObject("customerInfo", CustomerInfo.class);
		if (customerInfo != null)
			loginUserId = customerInfo.getUserId();

		handlerThread = new HandlerThread("QuoteSequence");
		handlerThread.start();
		// mUIHandler must exist before getDyncDetail and the other loaders run, because each of
		// them resets one of its flags.
		mUIHandler = new UIHandler(this);

		messageDb = new MessageDb(this);
		from = getIntent().getStringExtra("from");
		msgId = getIntent().getStringExtra("msgId");
		dyncPos = getIntent().getIntExtra("dyncPos", -1);
		dyncId = getIntent().getStringExtra("dyncId");
		commentId = getIntent().getStringExtra("commentId");
		dyncDistance = getIntent().getDoubleExtra("dyncDistance", 0);
		if (from != null && "notification".equals(from)) {//获取消息列表
			getMessageList();
		}
		// Coming from the editor, the first full refresh scrolls to the last comment.
		if (from != null && "edit".equals(from))
			flag_scroll_to_bottom = true;

		mDetailRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		mDetailRecycler.setAdapter(mAdapter);

		getDyncDetail();//获取动态详情
		getPraiseList();//获取最新点赞头像
		getCommentList();//获取评论列表
	}

	@Override public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.back_btn:
				onBackPressed();
				break;
			case R.id.make_quote_btn://发布评论
				// Ignored until the detail reply has filled mDyncInfo, because its id goes to the
				// editor.
				if (mDyncInfo != null) {
					Intent intent = new Intent(DyncDetailActivity.this, QuoteEditActivity.class);
					intent.putExtra("dync", mDyncInfo.getId());
					intent.putExtra("dyncPos", dyncPos);
					intent.putExtra("from", "detail");
					startActivityForResult(intent, REQUEST_EDIT);
				}
				break;

			case R.id.guide_img_3:
				TranslateAnimation animation = (TranslateAnimation) AnimationUtils.loadAnimation(DyncDetailActivity.this, R.anim.slide_our_from_bottom);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override public void onAnimationStart(Animation animation) {
						guideImg.setVisibility(View.GONE);
					}

					@Override public void onAnimationEnd(Animation animation) {
						guideImg.destroyDrawingCache();
					}

					@Override public void onAnimationRepeat(Animation animation) {

					}
				});
				guideImg.startAnimation(animation);
				break;
			case R.id.dync_detail_praise://动态点赞
				// Sends option 1 only when the dync isn't praised yet; flag_dync_praising blocks
				// repeat taps while a request is out.
				if (!flag_dync_praising) {
					flag_dync_praising = true;
					if (!mDyncInfo.getPraised())
						doGetPraiseOption(1);
				}
				break;
		}
	}

	/**
	 * When closeGalleryPresentation returns true, the back press stops there. Otherwise, callers
	 * opened from a notification or a message go to RootViewActivity with the stack above it
	 * cleared. Other callers get result code 1 with the updated dync and its position, but only
	 * once all three data sets have loaded.
	 */
	@Override public void onBackPressed() {
		if (!closeGalleryPresentation()) {
			if (from != null && ("notification".equals(from) || "message".equals(from))) {
				Intent intent = new Intent(DyncDetailActivity.this, RootViewActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else if (mDyncInfo != null && mQuoteList != null && mPraiseList != null) {
				// The comment and praise counts come from the sizes of the fetched lists, and the
				// first comment becomes the preview.
				mDyncInfo.setCommentNum(mQuoteList.size());
				mDyncInfo.setPraiseNum(mPraiseList.size());
				if (mQuoteList.size() > 0)
				mDyncInfo.setCommentInfo(mQuoteList.get(0).getCommentInfo());

				Intent intent = getIntent();
				intent.putExtra("userDyncInfo", mDyncInfo);
				intent.putExtra("dyncPos", dyncPos);

				setResult(1, intent);
			}
			finish();
		}
	}

	@Override protected void onDestroy() {
		handlerThread.quit();
		super.onDestroy();
	}

	/**
	 * Any RESULT_OK reloads only the praise and comment lists; isDyncReady stays true, so
	 * updateView runs as soon as both replies arrive.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_EDIT:
					flag_scroll_to_bottom = true;
					break;
			}
			getPraiseList();//获取最新点赞头像
			getCommentList();//获取评论列表
		}
	}

	/**
	 * 获取消息列表
	 */
	public void getMessageList() {
		// The reply comes back under code 123 and is searched for msgId.
		String Url = getResources().getString(R.string.base_url_v3) + "userMessage/unReadableList";
		JSONObject json = new JSONObject();
		try {
			json.put("userId", loginUserId);
			getHttpJSON01(Url, 123, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 消息已读
	 */
	private void markReaded() {
		// Sends msgId as a one-element array; the reply comes back under code 456.
		String Url = getResources().getString(R.string.base_url_v3) + "userMessage/markReaded";
		try {
			JSONObject json = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(msgId);
			json.put("msgId", jsonArray);
			getHttpJSON01(Url, 456, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取动态详情
	 */
	private void getDyncDetail() {
		// Clearing the flag before sending makes updateView wait for this fresh reply rather than
		// using stale readiness.
		mUIHandler.isDyncReady = false;
		String Url = getResources().getString(R.string.base_url_v5) + "dync/detailInfo";
		JSONObject json = new JSONObject();
		try {
			json.put("userId", loginUserId);
			json.put("dyncId", dyncId);
			getHttpJSON01(Url, DYNC_DETAIL, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取最新点赞头像列表
	 */
	private void getPraiseList() {
		mUIHandler.isPraiseReady = false;
		String Url = getResources().getString(R.string.base_url_v3) + "dync/praiseList";
		JSONObject json = new JSONObject();
		try {
			json.put("dyncId", dyncId);
			// At most 20 entries are asked for, so the praise list, and any count taken from its
			// size, tops out at 20.
			json.put("limit", 20);
			getHttpJSON01(Url, DYNC_PRAISE_LIST, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取评论列表
	 */
	private void getCommentList() {
		mUIHandler.isQuoteReady = false;
		String Url = getResources().getString(R.string.base_url_v6) + "dyncComment/qryCommentList";
		JSONObject json = new JSONObject();
		try {
			json.put("dyncId", dyncId);
			json.put("userId", loginUserId);
			json.put("version", 8);
			getHttpJSON01(Url, DYNC_COMMENT_LIST, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 点赞 or 取消点赞
	 *
	 * @param praise 1:点赞
	 */
	public void doGetPraiseOption(int praise) {
		String Url = getResources().getString(R.string.base_url_v3) + "dync/praiseOption";
		JSONObject json = new JSONObject();
		try {
			json.put("option", praise);
			json.put("userId", loginUserId);
			json.put("dyncId", dyncId);
			getHttpJSON01(Url, DYNC_DO_PRAISE, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 对评论点赞 or 取消点赞
	 *
	 * @param quoteId     评论id
	 * @param position    点赞的评论的位置
	 * @param praisedFlag 点赞 or 取消点赞
	 */
	public void doQuotePraise(String quoteId, Integer position, boolean praisedFlag) {
		if (!flag_quote_praising) {
			flag_quote_praising = true;
			// Remembered for the reply handler; only one comment praise can be in flight, so it
			// cannot be overwritten first.
			savedPos = position;
			String url = getResources().getString(R.string.base_url_v5) + "dyncComment/praise";
			JSONObject json = new JSONObject();
			try {
				json.put("commentId", quoteId);
				json.put("userId", loginUserId);
				// A false praisedFlag is sent as -1 and a true one as 1.
				json.put("praiseFlag", !praisedFlag ? -1 : 1);
				getHttpJSON01(url, DO_QUOTE_PRAISE, json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private int savedPos;

	/**
	 * Sorts each reply by its request code and updates fields. A null result changes no data, but
	 * the two praise cases still clear their in-flight flag.
	 */
	@Override public void onAfterHttpRequest(int requestCode, Object result) {
		switch (requestCode) {
			case 123:
				if (result != null) {
					ArrayList<MessageInfo> unReadList = MessageListFragment.parserJson(result, loginUserId);
					for (MessageInfo messageInfo : unReadList) {
						if (msgId.equals(messageInfo.getMessageId())) {
							// Only the first unread message with the same id is used: its time is
							// kept, it is inserted into the local db only if it is absent there,
							// and then it is marked read.
							createTime = messageInfo.getCreateTime();
							if (!messageDb.isExist(messageInfo.getMessageId()))
								messageDb.insertMessageInfo(messageInfo);
							markReaded();
							break;
						}
					}
				}
				break;
			case 456:
				if (result != null) {
					JSONObject json = (JSONObject) result;
					String state = json.optString("state");
					// Only a state of "1" clears the global new-message flag and marks the local
					// row read.
					if (state.equals("1")) {
						MessageListFragment.isNewMessage = false;
						messageDb.updateReaded(msgId);
					}
				}
				break;
			case DYNC_DETAIL:
				if (result != null) {
					JSONObject json = (JSONObject) result;
					String state = json.optString("state");
					String msg = json.optString("msg");
					JSONObject jsonObject = json.optJSONObject("dyncDetail");
					if (state.equals("1") && jsonObject != null) {
						// On success the dync gets the passed-in distance, the list is shown and
						// readiness is posted. If the detail object is missing or the state is not
						// "1", the list is hidden and a toast is shown.
						mDyncInfo = new Gson().fromJson(jsonObject.toString(), UserDyncInfo.class);
						mDyncInfo.setDistance(dyncDistance);
						mDetailRecycler.setVisibility(View.VISIBLE);
						mUIHandler.sendEmptyMessage(MESSAGE_DYNC_READY);
					} else {
						mDetailRecycler.setVisibility(View.GONE);
						if (jsonObject == null)
							toast("\u8be5\u6761\u52a8\u6001\u5df2\u88ab\u5220\u9664");
						else
							toast(msg);
					}
				}
				break;
			case DYNC_PRAISE_LIST:
				if (result != null) {
					JSONObject json = (JSONObject) result;
					String state = json.optString("state");
					String msg = json.optString("msg");
					if (state.equals("1")) {
						JSONArray jsonArray = json.optJSONArray("praiseList");
						if (mPraiseList == null)
							mPraiseList = new ArrayList<>();
						else
							mPraiseList.clear();
						if (jsonArray != null && jsonArray.length() > 0) {
							// Walks the reply backwards, so a reply of [A, B, C] is stored as [C,
							// B, A]; the list is cleared first, so a refresh replaces it.
							for (int i = jsonArray.length() - 1; i >= 0; i--) {
								UserDetail userDetail = new Gson().fromJson(jsonArray.opt(i).toString(), UserDetail.class);
								if (userDetail != null)
									mPraiseList.add(userDetail);
							}
						}
						// Posted even when the array is empty, so an empty praise list still
						// counts as ready.
						mUIHandler.sendEmptyMessage(MESSAGE_PRAISE_READY);
					} else {
						toast(msg);
					}
				}
				break;
			case DYNC_COMMENT_LIST:
				if (result != null) {
					JSONObject json = (JSONObject) result;
					String state = json.optString("state");
					String msg = json.optString("msg");
					if (state.equals("1")) {
						JSONArray jsonArray = json.optJSONArray("commentList");
						if (mQuoteList == null)
							mQuoteList = new ArrayList<>();
						else
							mQuoteList.clear();
						if (jsonArray != null && jsonArray.length() > 0) {
							// Comments keep the reply order; each one is normalised with
							// convertToStandard before it is stored.
							for (int i = 0 ; i < jsonArray.length(); i++) {
								CommentListInfo commentListInfo = new Gson().fromJson(jsonArray.opt(i).toString(), CommentListInfo.class);
								commentListInfo.convertToStandard();
								if (commentId != null && commentId.equals(commentListInfo.getCommentId()))
									scrollToPoi = i + 1;
								mQuoteList.add(commentListInfo);
							}
						}
						mUIHandler.sendEmptyMessage(MESSAGE_QUOTE_READY);
					} else {
						toast(msg);
					}
				}
				break;
			case DYNC_DO_PRAISE:
				if (result != null) {
					JSONObject json = (JSONObject) result;
					String state = json.optString("state");
					String msg = json.optString("msg");
					if (state.equals("1")) {
						// On success the praised state flips locally and only the praise list is
						// reloaded; isPraiseUpdateOnly makes the next updateView refresh just the
						// praise section.
						mDyncInfo.setPraised(!mDyncInfo.getPraised());
						mUIHandler.isPraiseUpdateOnly = true;
						getPraiseList();
					} else {
						toast(msg);
					}
				}
				flag_dync_praising = false;
				break;
			case DO_QUOTE_PRAISE:
				if (result != null) {
					JSONObject json = (JSONObject) result;
					if (json.optString("state").equals("1")) {
						// Flips the stored flag and moves the count by one toward the new state:
						// unpraised with 4 becomes praised with 5. The adapter position is one
						// past the list index, and payload 2 asks for a partial rebind.
						CommentListInfo info = mQuoteList.get(savedPos);
						info.setPraisedFlag(!info.isPraisedFlag());
						info.setPraiseNum(info.getPraiseNum() + (info.isPraisedFlag() ? 1 : -1));
						mAdapter.notifyItemChanged(savedPos + 1, 2);
					} else
						toast(json.optString("msg"));
				}
				flag_quote_praising = false;
				break;
		}
	}

	/**
	 * Pushes all three data sets into the adapter and syncs the praise count to the list size. It
	 * then runs a praise-only or a full refresh and schedules any pending scroll 500 ms later,
	 * after the new rows are laid out.
	 */
	private void updateView(boolean isPraiseUpdateOnly) {
		mAdapter.setUserDyncInfo(mDyncInfo);
		mAdapter.setQuoteList(mQuoteList);
		mAdapter.setDyncPraiseList(mPraiseList);
		mDyncInfo.setPraiseNum(mPraiseList.size());

		if (isPraiseUpdateOnly) {
			mUIHandler.isPraiseUpdateOnly = false;
			mAdapter.notifyPraiseListChange();
		} else
			mAdapter.notifyWholeListChange();

		// The jump to the target comment happens once per intent; flag_scrolled is set at once, so
		// later refreshes skip it.
		if (commentId != null && !"".equals(commentId) && !flag_scrolled) {
			mDetailRecycler.postDelayed(new Runnable() {
				@Override public void run() {
					// If the target is the first comment, it scrolls to position 1; otherwise it
					// scrolls to scrollToPoi + 1.
					if (!mQuoteList.isEmpty() && mQuoteList.get(0).getCommentId().equals(commentId))
						mDetailRecycler.smoothScrollToPosition(1);//滚动到指定位置
					else
						mDetailRecycler.smoothScrollToPosition(scrollToPoi + 1);//滚动到指定位置
				}
			}, 500);
			flag_scrolled = true;
		}

		// Scrolls to position mQuoteList.size(), which is the last comment because adapter
		// positions are one past list indices; the flag is cleared, so it happens once.
		if (flag_scroll_to_bottom) {
			mDetailRecycler.postDelayed(new Runnable() {
				@Override public void run() {
					mDetailRecycler.smoothScrollToPosition(mQuoteList.size());
				}
			}, 500);
			flag_scroll_to_bottom = false;
		}
	}

	/**
	 * Static, and holding the activity only weakly, so queued messages do not keep a finished
	 * activity reachable. Its flags are read and written from the activity as well as here.
	 */
	private static class UIHandler extends Handler {
		boolean isDyncReady = false;
		boolean isQuoteReady = false;
		boolean isPraiseReady = false;
		/**
		 * Set before a praise-only reload and cleared in updateView once used.
		 */
		boolean isPraiseUpdateOnly = false;

		WeakReference<DyncDetailActivity> activity;

		UIHandler(DyncDetailActivity activity) {
			this.activity = new WeakReference<>(activity);
		}

		@Override public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MESSAGE_DYNC_READY:
					isDyncReady = true;
					check();
					break;
				case MESSAGE_QUOTE_READY:
					isQuoteReady = true;
					check();
					break;
				case MESSAGE_PRAISE_READY:
					isPraiseReady = true;
					check();
					break;
			}
		}

		/**
		 * Fires only when all three flags are true; the loaders clear their own flag before each
		 * request.
		 */
		void check() {
			if (isDyncReady && isPraiseReady && isQuoteReady)
				activity.get().updateView(isPraiseUpdateOnly);
		}
	}
}
