package com.ralvador.photogenic.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ralvador.photogenic.R;
import com.ralvador.photogenic.activity.FindFreeActivity;
import com.ralvador.photogenic.activity.MessageListActivity;
import com.ralvador.photogenic.activity.MyApplication;
import com.ralvador.photogenic.activity.RootViewActivity;
import com.ralvador.photogenic.adapter.MessageListAdapter;
import com.ralvador.photogenic.db.MessageDb;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.info.MessageInfo;
import com.ralvador.photogenic.utils.DensityUtil;
import com.ralvador.swipemenuListView.SwipeMenu;
import com.ralvador.swipemenuListView.SwipeMenuCreator;
import com.ralvador.swipemenuListView.SwipeMenuItem;
import com.ralvador.swipemenuListView.SwipeMenuListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListFragment extends BaseSupportFragment {

	private View view;
	private SwipeMenuListView listView;
	private MessageListAdapter adapter;
	private MessageDb messageDb;
	private ArrayList<MessageInfo> list = new ArrayList<MessageInfo>();
	private ArrayList<String> msgidList = new ArrayList<String>();
	
	private View headView;
	private RelativeLayout invitationRl,commentRl,replyRl,praiseRl,followRl;
	private TextView invitationNumTv,commentNumTv,replyNumTv,praiseNumTv,followNumTv;
	private View dividerView;
	private String loginUserId = "";
	
	public static final String MESSAGE_RECEIVED_ACTION = "com.ralvador.photogenic.MESSAGE_RECEIVED_ACTION";
	public static boolean isNewMessage = false;
	private boolean isHidden = false;
	private MessageReceiver mMessageReceiver;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_message_list, container, false);
		registerMessageReceiver();
		initViews();
		return view;
	}
	
	
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	public void initViews(){
		initHeadView();
		listView = (SwipeMenuListView)view.findViewById(R.id.message_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the header view
				if (position == 0) {
					
				}else {
					int poi = position - 1;
					String url = list.get(poi).getFileUrl();
					String title = list.get(poi).getMessageTitle();
					Intent systemIntent = new Intent(getActivity(), FindFreeActivity.class);
					systemIntent.putExtra("discTitle", title);
					systemIntent.putExtra("discUrl", url);
					startActivity(systemIntent);
				}				
			}
		});
		messageDb = new  MessageDb(getActivity());
		
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,0x3F,0x25)));
				deleteItem.setWidth(DensityUtil.dip2px(getActivity(), 70));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				messageDb.deleteMessage(list.get(position).getMessageId());
				list.remove(position);
				adapter.notifyChanged(list);
				return true;
			}
		});
		
		listView.addHeaderView(headView);
		
		adapter = new MessageListAdapter(getActivity(), list, "'system'");
		listView.setAdapter(adapter);
		CustomerInfo customerInfo = MyApplication.PreferencesUtil.getObject(
				"customerInfo", CustomerInfo.class); 
		if (customerInfo != null) {
			loginUserId = customerInfo.getUserId();
		}
		getSystemMessage();
		getMessageList();
		
	}

	
	private void initHeadView(){
		headView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_message_main_item, null,false);
		invitationRl = (RelativeLayout)headView.findViewById(R.id.message_invitation_rl);
		commentRl = (RelativeLayout)headView.findViewById(R.id.message_comment_rl);
		replyRl = (RelativeLayout)headView.findViewById(R.id.message_reply_rl);
		praiseRl = (RelativeLayout)headView.findViewById(R.id.message_praise_rl);
		followRl = (RelativeLayout)headView.findViewById(R.id.message_follow_rl);
		
		invitationNumTv = (TextView)headView.findViewById(R.id.message_invitation_num);
		commentNumTv = (TextView)headView.findViewById(R.id.message_comment_num);
		replyNumTv = (TextView)headView.findViewById(R.id.message_reply_num);
		praiseNumTv = (TextView)headView.findViewById(R.id.message_praise_num);
		followNumTv = (TextView)headView.findViewById(R.id.message_follow_num);
		dividerView = headView.findViewById(R.id.message_divider_view);
		
		invitationRl.setOnClickListener(this);
		commentRl.setOnClickListener(this);
		replyRl.setOnClickListener(this);
		praiseRl.setOnClickListener(this);
		followRl.setOnClickListener(this);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		isHidden = hidden;
		if (!hidden) {
			if (isNewMessage) {
				isNewMessage = false;
				getSystemMessage();
				getMessageList();
			}
		}
	}
	
	public void getSystemMessage(){
		String Url = getResources().getString(R.string.system_message_url);
		doGetHttpRequest(Url, 222);
	}
	
	public void getMessageList(){
		String Url = getResources().getString(R.string.base_url_v3)+"userMessage/unReadableList";
		JSONObject json = new JSONObject();
		try {
			json.put("userId", loginUserId);
			getHttpJSON01(Url, 123, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void getUnReadNum(){
		if (messageDb.haveUnReaded(loginUserId)) {
			RootViewActivity.msgnewImg.setVisibility(View.VISIBLE);
		}else {
			RootViewActivity.msgnewImg.setVisibility(View.GONE);
		}
		int invitationNum = messageDb.getUnReadNum(loginUserId, "'invitation'");
		int commentNum = messageDb.getUnReadNum(loginUserId, "'comment'");
		int replyNum = messageDb.getUnReadNum(loginUserId, "'articleComment','dyncCmtReply'");
		int praiseNum = messageDb.getUnReadNum(loginUserId, "'praise'");
		int followNum = messageDb.getUnReadNum(loginUserId, "'follow'");
		if (invitationNum > 0) {
			invitationNumTv.setVisibility(View.VISIBLE);
			invitationNumTv.setText(String.valueOf(invitationNum));
		}else {
			invitationNumTv.setVisibility(View.GONE);
		}
		if (commentNum > 0) {
			commentNumTv.setVisibility(View.VISIBLE);
			commentNumTv.setText(String.valueOf(commentNum));
		}else {
			commentNumTv.setVisibility(View.GONE);
		}
		if (replyNum > 0) {
			replyNumTv.setVisibility(View.VISIBLE);
			replyNumTv.setText(String.valueOf(replyNum));
		}else {
			replyNumTv.setVisibility(View.GONE);
		}
		if (praiseNum > 0) {
			praiseNumTv.setVisibility(View.VISIBLE);
			praiseNumTv.setText(String.valueOf(praiseNum));
		}else {
			praiseNumTv.setVisibility(View.GONE);
		}
		if (followNum > 0) {
			followNumTv.setVisibility(View.VISIBLE);
			followNumTv.setText(String.valueOf(followNum));
		}else {
			followNumTv.setVisibility(View.GONE);
		}	
	}
	
	private void markReaded(){
		msgidList = messageDb.getUnReaded(loginUserId, "'system'");
		if (msgidList != null && msgidList.size() >0) {
			String Url = getResources().getString(R.string.base_url_v3)+"userMessage/markReaded";
			try {
				JSONObject json = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				for (String  msgId: msgidList) {
					jsonArray.put(msgId);
				}
				json.put("msgId", jsonArray);
				getHttpJSON01(Url, 111, json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getActivity(),MessageListActivity.class);
		switch (v.getId()) {
		case R.id.message_invitation_rl://约拍信息
			invitationNumTv.setVisibility(View.GONE);
			intent.putExtra("type", "'invitation'");
			intent.putExtra("title", getString(R.string.message_invitation));
			break;
			
		case R.id.message_comment_rl://评论
			commentNumTv.setVisibility(View.GONE);
			intent.putExtra("type", "'comment'");
			intent.putExtra("title", getString(R.string.message_comment));
			break;
			
		case R.id.message_reply_rl://回复 文章回复 + 发现新帖回复
			replyNumTv.setVisibility(View.GONE);
			intent.putExtra("type", "'articleComment','dyncCmtReply'");
			intent.putExtra("title", getString(R.string.message_reply));
			break;
			
		case R.id.message_praise_rl: //点赞
			praiseNumTv.setVisibility(View.GONE);
			intent.putExtra("type", "'praise'");
			intent.putExtra("title", getString(R.string.message_praise));
			break;
			
		case R.id.message_follow_rl://关注
			followNumTv.setVisibility(View.GONE);
			intent.putExtra("type", "'follow'");
			intent.putExtra("title", getString(R.string.message_follow));
			break;
		}
		startActivity(intent);
		
	    
	}
	
	@Override
	public void onAfterHttpRequest(int requestCode, Object result) {
		if (requestCode == 123) { //获取未读消息
			if (result != null) {
				JPushInterface.clearAllNotifications(getActivity().getApplicationContext()); //清除已推送的消息
				ArrayList<MessageInfo> unReadedList = parserJson(result, loginUserId);				
				for (MessageInfo messageInfo : unReadedList) {					
					if (!messageDb.isExist(messageInfo.getMessageId())) {
						messageDb.insertMessageInfo(messageInfo);
					}
				}
				markReaded();
			}
			getUnReadNum();
		}else if (requestCode == 111) { //标记已读
			if (result != null) {
				JSONObject json = (JSONObject) result;
				if (json.optString("state").equals("1")) {
					for (String  msgId: msgidList) {
						messageDb.updateReaded(msgId);
					}
					getUnReadNum();
				}
			}
			
		}else if (requestCode == 222) { //获取系统消息
			if (result != null) {
				JPushInterface.clearAllNotifications(getActivity().getApplicationContext()); //清除已推送的消息
				JSONArray jsonArray = (JSONArray) result;
				list.clear();
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.optJSONObject(i);
						MessageInfo messageInfo = new MessageInfo();
						messageInfo.setLoginUserId(loginUserId);
						messageInfo.setIsReaded(1);
						messageInfo.setType("system");
						messageInfo.setMessageId(jsonObject.optString("id", ""));//ID
						messageInfo.setMessageTitle(jsonObject.optString("pushTitle", ""));//标题
						messageInfo.setCreateTime(jsonObject.optString("createTime", ""));//时间
						messageInfo.setFileUrl(jsonObject.optString("linkUrl", ""));//url
						list.add(messageInfo);
						adapter.notifyChanged(list);
						if (list.size() > 0) {
							dividerView.setVisibility(View.VISIBLE);
						}else {
							dividerView.setVisibility(View.GONE);
						}
						
						
					}
				}										
			}
			
		}
		
		
	}
	
	
	public static ArrayList<MessageInfo> parserJson(Object json,String loginUserId) {
		ArrayList<MessageInfo> list = new ArrayList<MessageInfo>();
		JSONObject jsonObject = (JSONObject) json;
		if (jsonObject.optString("state").equals("1")) {
			JSONArray jsonArray = jsonObject.optJSONArray("list");
			if (jsonArray != null && jsonArray.length() >0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject messageObject =  jsonArray.optJSONObject(i);
					MessageInfo messageInfo = new MessageInfo();
					messageInfo.setLoginUserId(loginUserId);
					messageInfo.setIsReaded(0);
					messageInfo.setMessageId(messageObject.optString("id", ""));//ID
					messageInfo.setMessageTitle(messageObject.optString("messageTitle", ""));//标题
					messageInfo.setCreateTime(messageObject.optString("createTime", ""));//时间
					
					JSONObject textJsonObject = messageObject.optJSONObject("messageText");
					if (textJsonObject != null) {
						messageInfo.setType(textJsonObject.optString("type", ""));//消息类型
						messageInfo.setIfFollowed(textJsonObject.optString("ifFollowed", ""));//是否关注过此人
						messageInfo.setFollowType(textJsonObject.optString("followType", ""));//关注类型
						messageInfo.setReplyId(textJsonObject.optString("replyId", ""));
						messageInfo.setCommentId(textJsonObject.optString("commentId", ""));
						if ("invitation".equals(messageInfo.getType())) { //约拍消息
							messageInfo.setDyncId(textJsonObject.optString("dyncId", ""));
						}
						if ("praise".equals(messageInfo.getType())) {//点赞
							JSONObject userJsonObject = textJsonObject.optJSONObject("lastPraiseUser");
							if (userJsonObject != null) {
								messageInfo.setUserId(userJsonObject.optString("id", ""));
								messageInfo.setAvatar(userJsonObject.optString("imageUrl", ""));
								messageInfo.setNickName(userJsonObject.optString("nickName", ""));
								messageInfo.setSex(userJsonObject.optInt("sex",1));
							}
						}else {
							JSONObject userJsonObject = textJsonObject.optJSONObject("userInfo");
							if (userJsonObject != null) {
								messageInfo.setUserId(userJsonObject.optString("userId", ""));
								messageInfo.setAvatar(userJsonObject.optString("avatar", ""));
								messageInfo.setNickName(userJsonObject.optString("nickName", ""));
								messageInfo.setSex(userJsonObject.optInt("sex",1));
							}
						}
						JSONObject dyncObject = textJsonObject.optJSONObject("dyncInfo");
						if (dyncObject != null) {
							messageInfo.setDyncId(dyncObject.optString("id", ""));
							JSONArray attachArray = dyncObject.optJSONArray("bsUserDyncAttachList");
							if (attachArray != null && attachArray.length() > 0) {
								messageInfo.setAttachUrl(attachArray.optJSONObject(0).optString("attachUrl", ""));
							}
						}
						JSONObject articleObject = textJsonObject.optJSONObject("articleInfo");
						if (articleObject != null) {
							messageInfo.setArticleId(articleObject.optString("articleId", ""));
							messageInfo.setArticleTitle(articleObject.optString("articleTitle", ""));
							messageInfo.setFileUrl(articleObject.optString("fileUrl", ""));
							messageInfo.setFrontCoverUrl(articleObject.optString("frontCoverUrl", ""));
						}
						
						if ("system".equals(messageInfo.getType())) {
							messageInfo.setFileUrl(textJsonObject.optString("url"));
						}
						
					}
					list.add(messageInfo);
				}				
			}
		}
		return list;
	}
	
	public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        getActivity().registerReceiver(mMessageReceiver, filter);
    }
	
	public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        	
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				RootViewActivity.msgnewImg.setVisibility(View.VISIBLE);
            	if (!isHidden) {
					isNewMessage = false;
					getSystemMessage();
					getMessageList();
            	}else {
            		isNewMessage = true;
				}
            }
        }
    }

	

}
