/*
 * Shows the logged-in user's locally stored messages of one type, read from MessageDb, with
 * swipe-to-delete and tap navigation chosen by each message's type. The "type" and "title" extras
 * decide the list. "'follow'" lists are loaded in onResume and other types once in getMessageList.
 * Each load sends the unread ids to markReaded, and a successful reply marks them read in the
 * database. For "'invitation'" messages without an attach URL, one request per message fetches its
 * dynamic info, and the reply's first attachment URL is stored in the list and the database.
 * doFollowOption sends follow or unfollow requests whose codes encode the action in their parity,
 * and poiArray maps each code back to a row.
 */
package com.ralvador.photogenic.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvador.photogenic.R;
import com.ralvador.photogenic.adapter.MessageListAdapter;
import com.ralvador.photogenic.db.MessageDb;
import com.ralvador.photogenic.info.ArticleInfo;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.info.MessageInfo;
import com.ralvador.photogenic.utils.BaseActivity;
import com.ralvador.photogenic.utils.DensityUtil;
import com.ralvador.photogenic.utils.MySharedPreferencesUtil;
import com.ralvador.swipemenuListView.SwipeMenu;
import com.ralvador.swipemenuListView.SwipeMenuCreator;
import com.ralvador.swipemenuListView.SwipeMenuItem;
import com.ralvador.swipemenuListView.SwipeMenuListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListActivity extends BaseActivity {

	private SwipeMenuListView listView;
	private MessageListAdapter adapter;
	private MessageDb messageDb;
	/**
	 * Invitation requests use this base plus the row index, so a reply's code minus 233 gives the
	 * row to update.
	 */
	private final static int HTTP_REQUEST_DYNC_INFO_START = 233;
	/**
	 * Outstanding invitation requests; the adapter is refreshed when this count drops back to
	 * zero.
	 */
	private int invitationMsgNum=0;
	/**
	 * Upper bound (exclusive) of invitation codes, leaving 100 slots, 233 through 332.
	 */
	private final static int HTTP_REQUEST_DYNC_INFO_END = HTTP_REQUEST_DYNC_INFO_START + 100;

	private ArrayList<MessageInfo> list = new ArrayList<MessageInfo>();
	/**
	 * Ids last sent to markReaded; a successful reply marks whatever this list holds at that
	 * moment.
	 */
	private ArrayList<String> msgidList = new ArrayList<String>();
	private String loginUserId = "";
	private String type = "";
	/**
	 * Follow codes are even, starting at 600, and unfollow codes are odd, starting at 601; each
	 * step of 2 keeps the parity. Example: the first follow uses 600 and the second 602, the first
	 * unfollow 601.
	 */
	private	int followingKey=600;
	private	int unFollowingKey=601;
	/**
	 * Request code to row position, looked up when a follow or unfollow reply arrives.
	 */
	private SparseArray<Integer> poiArray = new SparseArray<>();
	@Override
	public int setContentViewId() {
		return R.layout.fragment_message_list;
	}

	@Override
	public void initViews() {
		ImageView backBtn = (ImageView) findViewById(R.id.back_btn);
		backBtn.setVisibility(View.VISIBLE);
		TextView titleTv = (TextView) findViewById(R.id.title_tv);
		listView = (SwipeMenuListView) findViewById(R.id.message_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
				// The row's own type, without the quotes that the field type carries, picks the
				// screen to open.
				String type = list.get(pos).getType();

				if ("follow".equals(type)) {
					Intent intent = new Intent(MessageListActivity.this, PersonalInfoActivity.class);

					intent.putExtra("infoID", list.get(pos).getUserId());
					startActivity(intent);
				    return;
				} else if ("dyncCmtReply".equals(type)) {
	
					Intent replyIntent = new Intent(MessageListActivity.this, QuoteReplyActivity.class);
					replyIntent.putExtra("from", "message");
					replyIntent.putExtra("commentId", list.get(pos).getCommentId());
					replyIntent.putExtra("replyId", list.get(pos).getReplyId());
					startActivity(replyIntent);
					return;
				} else if ("articleComment".equals(type)) {
					MessageInfo messageInfo = list.get(pos);
					ArticleInfo articleInfo = new ArticleInfo();
					articleInfo.setArticleId(messageInfo.getArticleId());
					articleInfo.setArticleTitle(messageInfo.getArticleTitle());
					articleInfo.setFileUrl(messageInfo.getFileUrl());
					articleInfo.setFrontCoverUrl(messageInfo.getFrontCoverUrl());
					Intent articleIntent = new Intent(MessageListActivity.this,ArticleDetailActivity.class);
					articleIntent.putExtra("article",articleInfo);
					articleIntent.putExtra("from","messagelist");
					startActivity(articleIntent);
					return;
				} else {

					// Any type not matched above opens the dynamic detail screen for the row's
					// dynamic and comment.
					Intent i = new Intent(MessageListActivity.this, DyncDetailActivity.class);
					i.putExtra("from", "messagelist");
					i.putExtra("commentId", list.get(pos).getCommentId());
					i.putExtra("dyncId", list.get(pos).getDyncId());
					startActivity(i);
					return;
				}


			}
		});


		messageDb = new MessageDb(this);
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem delete_Item = new SwipeMenuItem(
						MessageListActivity.this);
				delete_Item.setBackground(new ColorDrawable(Color.rgb(249, 63,
						37)));
				// Delete button 70dp wide, converted to pixels for this screen's density.
				delete_Item.setWidth(DensityUtil.dip2px(MessageListActivity.this, 70));
				delete_Item.setTitle("删除");
				delete_Item.setTitleSize(18);
				delete_Item.setTitleColor(Color.WHITE);
				menu.addMenuItem(delete_Item);
			}
		};
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int pos, SwipeMenu menu, int index)
			{
				// Removes the message from the database first, then from the shown list at the
				// same position.
				messageDb.deleteMessage(list.get(pos).getMessageId());
				list.remove(pos);
				adapter.notifyChanged(list);
				return true;
			}
		});
		// The type extra is compared with quotes embedded, such as "'follow'" and "'invitation'".
		type = getIntent().getStringExtra("type");
		titleTv.setText(getIntent().getStringExtra("title"));
		// Falls back to a new MySharedPreferencesUtil when the application's copy is null;
		// loginUserId stays "" if no customer is stored.
		CustomerInfo customerInfo = (MyApplication.PreferencesUtil != null ? MyApplication.PreferencesUtil : new MySharedPreferencesUtil(this)).getObject("customerInfo", CustomerInfo.class);
		if(customerInfo!=null){
			loginUserId=customerInfo.getUserId();

		}

		// For "'follow'" this does nothing, and onResume loads the list instead.
		getMessageList();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.back_btn:
				onBackPressed();
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads follow messages and builds a new adapter on every resume, so changes made on
		// other screens show up.
		if ("'follow'".equals(type)) {
			this.list = messageDb.getFollowFriends(loginUserId);
			this.adapter = new MessageListAdapter(MessageListActivity.this,
					list, type);
			listView.setAdapter(adapter);
			markReaded();
		}
	}

	/**
	 * 消息
	 */
	public void getMessageList() {
		if (!"'follow'".equals(type)) {
			this.list = messageDb.getMessageInfo(loginUserId, type);
			adapter = new MessageListAdapter(MessageListActivity.this, list,
					type);
			listView.setAdapter(adapter);
			markReaded();

			if("'invitation'".equals(type)){
				String url = getResources().getString(R.string.base_url_v5)
						+ "cmtInvitation/qryInvitation";
				for(int i=0;i<list.size();i++){
					MessageInfo messageInfo = list.get(i);
					// Only rows with a null or empty attach URL are requested, and replies are
					// matched back only for rows below index 100.
					if(messageInfo.getAttachUrl()==null || messageInfo.getAttachUrl().equals("")){
						JSONObject json = new JSONObject();
						try {
							json.put("dyncId",messageInfo.getDyncId());
							json.put("userId",loginUserId);
							getHttpJSON01(url, i+HTTP_REQUEST_DYNC_INFO_START, json);
							// Counted only after the request is issued, so a JSON failure does not
							// leave the count waiting for a reply.
							invitationMsgNum++;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * 标记已读
	 */
	private void markReaded() {
		this.msgidList = messageDb.getUnReaded(loginUserId, type);
		if (msgidList != null && msgidList.size() > 0) {
			String Url = getResources().getString(R.string.base_url_v3)
					+ "userMessage/markReaded";
			try {
				JSONObject json = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				for (String msgId : msgidList) {
					jsonArray.put(msgId);
				}
				json.put("msgId", jsonArray);
				// Request code 111 marks the markReaded reply.
				getHttpJSON01(Url, 111, json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}



	/**
	 * 处理关注、取关
	 */
	public void doFollowOption(int position) {
		try {
			JSONObject json = new JSONObject();
			json.put("followingUserId", loginUserId);
			json.put("followedUserId", list.get(position).getUserId());
			json.put("followedUserNickName",
					list.get(position).getNickName());
			// Only the string "false" means not followed; any other value sends an unfollow.
			if ("false".equals(list.get(position).getIfFollowed())) {
//					如果未关注则添加关注
				poiArray.put(followingKey, position);
				String url = getResources().getString(R.string.base_url_v6)
						+ "follow/doFollowingOption";
				json.put("followType", -1);
				getHttpJSON01(url, this.followingKey, json);
				this.followingKey += 2;
			} else {
				//				如果已关注则取关
				poiArray.put(unFollowingKey, position);
				String url = getResources().getString(R.string.base_url_v3)
						+ "follow/doUnfollowOption";
				getHttpJSON01(url, this.unFollowingKey, json);
				this.unFollowingKey += 2;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onAfterHttpRequest(int requestCode, Object result) {
		if (result != null) {
			JSONObject json = (JSONObject) result;
			String state = json.optString("state");
			if (requestCode == 111) {
				if (state.equals("1")) {
					for (String msgId : msgidList) {
						messageDb.updateReaded(msgId);
					}
				}
			}else if(requestCode >= HTTP_REQUEST_DYNC_INFO_START && requestCode < HTTP_REQUEST_DYNC_INFO_END){
				if(state.equals("1")){
					try {
						// A missing dyncInfo, attach list or first attachment throws
						// NullPointerException, which is caught; the count is then not decreased,
						// so the final adapter refresh does not happen.
						JSONObject dyncInfo = json.optJSONObject("dyncInfo");
						JSONArray attachList = dyncInfo.optJSONArray("bsUserDyncAttachList");
						JSONObject attach = (JSONObject) attachList.opt(0);
						String attachUrl = attach.optString("attachUrl");
						// Request code minus the base recovers the row index this reply belongs
						// to.
						list.get(requestCode-HTTP_REQUEST_DYNC_INFO_START).setAttachUrl(attachUrl);
						messageDb.updateAttachUrl(list.get(requestCode-HTTP_REQUEST_DYNC_INFO_START).getMessageId(),attachUrl);
						invitationMsgNum--;
						if(invitationMsgNum==0){
							adapter.notifyDataSetChanged();
						}
					}catch (NullPointerException e){
						e.printStackTrace();
					}
				}

			}else if(requestCode>=600 && poiArray.get(requestCode)!=null && state.equals("1")) {
				// Even codes came from follow requests and odd ones from unfollow requests, so
				// parity decides the new flag for both the row and the database.
				if(requestCode%2==0){
					list.get(poiArray.get(requestCode)).setIfFollowed("true");
					adapter.notifyDataSetChanged();
					messageDb.updateFollowed(loginUserId, list.get(poiArray.get(requestCode)).getUserId(), "true");

				}else {
					list.get(poiArray.get(requestCode)).setIfFollowed("false");
					adapter.notifyDataSetChanged();
					messageDb.updateFollowed(loginUserId, list.get(poiArray.get(requestCode)).getUserId(), "false");

				}
			}

		}
	}
}
