/*
 * Shows another user's profile card and lets the signed-in viewer follow, unfollow or rename that
 * user. onCreate reads the card owner's id from the intent and the viewer's id from shared
 * preferences, then posts a card query. Each request goes out through getHttpJSON01 with its own
 * request code, and onAfterHttpRequest switches on that code to bind the card, flip the follow
 * state or apply a new remark. mPersonalInfo stays null until the card response arrives, yet the
 * click handlers and loadMoreImage read it. Follow changes are written to MessageDb and, on back,
 * returned to the caller in the result intent.
 */
package com.ralvador.photogenic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.adapter.ImagePresentPagerAdapter;
import com.ralvador.photogenic.adapter.PersonalInfoGridAdapter;
import com.ralvador.photogenic.db.MessageDb;
import com.ralvador.photogenic.dialog.RemarkEditDialog;
import com.ralvador.photogenic.fragment.ImagePresentFragment;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.info.ImageInfo;
import com.ralvador.photogenic.info.PersonalCardInfo;
import com.ralvador.photogenic.utils.BaseActivity;
import com.ralvador.photogenic.utils.ImageLoaderUtil;
import com.ralvador.photogenic.utils.MySharedPreferencesUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoActivity extends BaseActivity {

    private static final String LOG_TAG = "PersonalInfoActivity";

    /**
     * Request codes are passed to getHttpJSON01 and matched again in onAfterHttpRequest. Each must
     * be distinct so every response reaches its own branch.
     */
    private static final int HTTP_REQUEST_GET_MORE = 300;
    private final int HTTP_REQUEST_USER_CARD_INFO = 130;
    private final int HTTP_REQUEST_USER_CARD_FOLLOW = 131;
    private final int HTTP_REQUEST_USER_CARD_UNFOLLOW = 132;
    private final int HTTP_REQUEST_USER_CARD_REMARK_CHANGE = 133;
    private String mUrl;

    private ImageView avatarImg;
    private ImageView followedImgBtn;
    private ImageView followedRemarkEditImgBtn;
    private ImageView followedUndoImgBtn;
    private TextView nickName;
    private TextView remarkName;
    private ImageView genderImg;
    private TextView photoNum;
    private TextView friendsNum;
    private TextView praisedNum;
    private TextView titleTv;
    private PersonalInfoGridAdapter gridAdapter;
    private RelativeLayout rootView;
    /**
     * Parsed card of the viewed user. It is null until a card-info response with state "1"
     * arrives, so code that can run earlier must not dereference it.
     */
    public PersonalCardInfo mPersonalInfo;

    public static final String INFO_ID = "infoID";
    public static final String FOLLOW_TYPE = "followType";

    public static final String SOURCE_NEARBY = "1";
    public static final int PAGE_SIZE = 10;

    /**
     * Id of the user whose card is shown, taken from the INFO_ID extra.
     */
    public String userFollowedId = "";
    /**
     * Id of the signed-in viewer, read from the stored customerInfo. It stays empty when no
     * customer is stored.
     */
    private String userFollowingId = "";

    /**
     * Show and hide scale the two extra buttons about their centre. The rotations turn the follow
     * button 90 degrees and back.
     */
    private ScaleAnimation mButtonShow, mButtonHide;
    private RotateAnimation mButtonRotate, mButtonRotateHide;
    /**
     * Follow source sent with follow requests. It defaults to "1" when the intent gives none.
     */
    private String followType = "";

    /**
     * True while the remark-edit and unfollow buttons are expanded beside a followed user's follow
     * button.
     */
    private boolean followBtnHasMore = false;



    /**
     * Remark name sent by doUpdateRemark. It is shown only after the server confirms the change.
     */
    private String remarkCache;
    /**
     * Extra naming the launching screen. When it is present, onBackPressed may return a result.
     */
    private String from = "";

    /**
     * Set after a successful follow or unfollow so that onBackPressed reports the new state.
     */
    private boolean isRefreshDync = false;

    @Override
    public int setContentViewId() {
        return R.layout.activity_personal_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = (RelativeLayout) this.findViewById(R.id.personal_info_root);
        avatarImg = (ImageView) this.findViewById(R.id.personal_info_avatar);
        followedImgBtn = (ImageView) this.findViewById(R.id.personal_info_follow_btn);
        followedRemarkEditImgBtn = (ImageView) this.findViewById(R.id.personal_info_remark_edit);
        followedUndoImgBtn = (ImageView) this.findViewById(R.id.personal_info_followed_undo);
        titleTv = (TextView) this.findViewById(R.id.personal_info_bar_title);
        nickName = (TextView) this.findViewById(R.id.personal_info_nickname);
        remarkName = (TextView) this.findViewById(R.id.personal_info_remark_name);
        genderImg = (ImageView) this.findViewById(R.id.personal_info_gender);
        photoNum = (TextView) this.findViewById(R.id.personal_info_photo_num);
        friendsNum = (TextView) this.findViewById(R.id.personal_info_friends_num);
        praisedNum = (TextView) this.findViewById(R.id.personal_info_praised_num);
        GridView photoGrid = (GridView) this.findViewById(R.id.personal_info_photo_grid);
        gridAdapter = new PersonalInfoGridAdapter(this);
        photoGrid.setAdapter(gridAdapter);

        // A pivot of 0.5 RELATIVE_TO_SELF on both axes grows the view from its centre over 300 ms.
        // setFillAfter keeps the final scale, so a hidden button stays at size zero instead of
        // snapping back.
        mButtonShow = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mButtonShow.setFillAfter(true);
        mButtonShow.setDuration(300);

        mButtonHide = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mButtonHide.setFillAfter(true);
        mButtonHide.setDuration(300);

        mButtonRotate = new RotateAnimation(0.0f, 90.0f,
                Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mButtonRotate.setFillAfter(true);
        mButtonRotate.setDuration(300);

        mButtonRotateHide = new RotateAnimation(90.0f, 0.0f,
                Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mButtonRotateHide.setFillAfter(true);
        mButtonRotateHide.setDuration(300);


        Intent intent = getIntent();
        from = intent.getStringExtra("from");
        userFollowedId = intent.getStringExtra(INFO_ID);
        followType = intent.getStringExtra(FOLLOW_TYPE);//get follow source type from intent

        // An absent or empty source becomes "1", the same value as SOURCE_NEARBY.
        if (followType == null || "".equals(followType)) {
            followType = "1";
        }

        MySharedPreferencesUtil sp = new MySharedPreferencesUtil(this);
        CustomerInfo customerInfo = sp.getObject("customerInfo", CustomerInfo.class);
        if (customerInfo != null) {
            userFollowingId = customerInfo.getUserId();
        }
        // The card query is sent at once. The root view is made visible only when the response
        // reports state "1".
        String url = getResources().getString(R.string.base_url_v6) + "user/qryUserCardInfo";
        JSONObject JsonObject = new JSONObject();
        try {
            JsonObject.put("followingUserId", userFollowingId);
            JsonObject.put("followedUserId", userFollowedId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getHttpJSON01(url, HTTP_REQUEST_USER_CARD_INFO, JsonObject);
        // On the viewer's own card there is nothing to follow, so the follow button is removed.
        // With no stored user, userFollowingId is empty and matches only an empty INFO_ID.
        if (userFollowingId.equals(userFollowedId)) {
            followedImgBtn.setVisibility(View.GONE);
        }
    }


    @Override
    public void initViews() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Records whether the expanded follow menu must collapse once the click has been handled.
        boolean reset = false;
        switch (v.getId()) {
            case R.id.personal_info_bar_return_btn:
                this.onBackPressed();
                break;
            case R.id.personal_info_follow_btn:
                // For a followed user the button toggles a small menu. The first tap reveals
                // remark-edit and unfollow with a rotation. The second tap sets reset so the block
                // below collapses the menu.
                if (mPersonalInfo.isFollowed) {
                    if (!followBtnHasMore) {
                        followBtnHasMore = true;
                        followedUndoImgBtn.setClickable(true);
                        followedRemarkEditImgBtn.setClickable(true);
                        followedRemarkEditImgBtn.setVisibility(View.VISIBLE);
                        followedUndoImgBtn.setVisibility(View.VISIBLE);
                        followedRemarkEditImgBtn.startAnimation(mButtonShow);
                        followedUndoImgBtn.startAnimation(mButtonShow);
                        followedImgBtn.startAnimation(mButtonRotate);
                    } else {
                        followBtnHasMore = false;
                        reset = true;
                        followedImgBtn.startAnimation(mButtonRotateHide);
                    }
                } else {
                    // The button stays disabled until the follow response arrives, so repeated
                    // taps cannot queue several follow requests. onAfterHttpRequest enables it
                    // again.
                    this.followedImgBtn.setEnabled(false);
                    try {
                        String url = getResources().getString(R.string.base_url_v6) + "follow/doFollowingOption";
                        JSONObject JsonObject = new JSONObject();
                        JsonObject.put("followingUserId", userFollowingId);
                        JsonObject.put("followedUserId", userFollowedId);
                        JsonObject.put("followedUserNickName", mPersonalInfo.nickName);
                        JsonObject.putOpt("followType", this.followType);
                        getHttpJSON01(url, HTTP_REQUEST_USER_CARD_FOLLOW, JsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.personal_info_avatar:
                // There is no preview for an empty avatar url or before the card has loaded. The
                // avatar's on-screen position and size are passed to ImagePresentFragment along
                // with its url.
                if (mPersonalInfo == null || "".equals(mPersonalInfo.avatar))
                    return;
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                ImagePresentFragment imgPresent = ImagePresentFragment.newInstance(mPersonalInfo.avatar, location, v.getWidth(), v.getHeight(), false);
                openGalleryPresentation(imgPresent);
                break;
            case R.id.personal_info_remark_edit:
                // Choosing either menu item also collapses the menu.
                reset = true;
                RemarkEditDialog dg = new RemarkEditDialog(this);
                dg.show();
                break;
            case R.id.personal_info_followed_undo:
                reset = true;
                try {
                    // Unfollow is posted to the base_url_v3 endpoint, while follow uses
                    // base_url_v6. The local state changes only after the response arrives.
                    String url = getResources().getString(R.string.base_url_v3) + "follow/doUnfollowOption";
                    JSONObject JsonObject = new JSONObject();
                    JsonObject.put("followingUserId", userFollowingId);
                    JsonObject.put("followedUserId", userFollowedId);
                    getHttpJSON01(url, HTTP_REQUEST_USER_CARD_UNFOLLOW, JsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        // Collapsing also turns off clicks on the hidden buttons. setFillAfter leaves them in the
        // layout at zero scale with VISIBLE still set, so they would otherwise still take taps.
        if (reset) {
            this.followBtnHasMore = false;
           followedImgBtn.startAnimation(mButtonRotateHide);
           followedRemarkEditImgBtn.startAnimation(mButtonHide);
           followedUndoImgBtn.startAnimation(mButtonHide);
           followedRemarkEditImgBtn.setClickable(false);
           followedUndoImgBtn.setClickable(false);
        }
    }

    @Override
    public void onBackPressed() {
        // A result is returned only when a "from" extra was given and the follow state changed
        // here. The launching intent is reused as the result data, carrying the card id and the
        // final isFollowed.
        if (from != null && !"".equals(from)) {
            if (isRefreshDync) {
                Intent data = this.getIntent();
                data.putExtra("followedUserId", userFollowedId);
                data.putExtra("isFollowed", mPersonalInfo.isFollowed);
                this.setResult(RESULT_OK, data);
            }
        }
        super.onBackPressed();
    }

    private boolean flag_loading = false;

    /**
     * Requests the next page of this user's photos for the pager in imagePresentFragment.
     * flag_loading blocks further calls until the GET_MORE response clears it. The page number is
     * totalLoaded / PAGE_SIZE using integer division, so 20 loaded gives page 2 and 25 loaded also
     * gives page 2.
     */
    public synchronized void loadMoreImage(final int totalLoaded) {
        if (this.flag_loading == true)
            return;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The adapter check runs on the worker thread. With no pager adapter, nothing is
                // requested.
                ImagePresentPagerAdapter listAdpater = imagePresentFragment.getViewPagerAdapter();
                if (listAdpater == null) {
                    Log.w(LOG_TAG, "mistake on trigger");
                    return;
                }
                int pageNo = (totalLoaded / PAGE_SIZE);
                String Url = getResources().getString(R.string.base_url_v3) + "user/photoList";
                JSONObject json = new JSONObject();
                try {
                    json.put("userId", mPersonalInfo.userId);
                    json.put("pageNo", pageNo);
                    json.put("pageSize", PAGE_SIZE);
                    getHttpJSON01(Url, HTTP_REQUEST_GET_MORE, json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
        // The flag is set on the calling thread right after the thread starts, not by the worker.
        this.flag_loading = true;
    }

    @Override
    public void onAfterHttpRequest(int requestCode, Object result) {
        // A null result skips every branch but still reaches the flag and button resets at the
        // end.
        if (result != null) {
            JSONObject resultJSON = (JSONObject) result;
            String state = resultJSON.optString("state");
            String msg = resultJSON.optString("msg");
            switch (requestCode) {
                case HTTP_REQUEST_USER_CARD_INFO:
                    if (state.equals("1")) {
                        if (rootView.getVisibility() != View.VISIBLE)
                            rootView.setVisibility(View.VISIBLE);
                        JSONObject userCardInfoJson = resultJSON.optJSONObject("userCardInfo");
                        // Gson maps the userCardInfo object onto the fields of PersonalCardInfo.
                        mPersonalInfo = (new Gson()).fromJson(userCardInfoJson.toString(), PersonalCardInfo.class);
                        if (mPersonalInfo.avatar != null && !mPersonalInfo.avatar.equals("")) {
                            // Glide.with throws IllegalArgumentException for an activity that is
                            // being destroyed. If the activity is finishing, binding simply stops;
                            // otherwise the exception is rethrown.
                            try {
                                ImageLoaderUtil.displayImageByGlide(Glide.with(this), mPersonalInfo.avatar, avatarImg, ImageLoaderUtil.Type.AVATAR);
                            } catch (IllegalArgumentException e) {
                                if (!this.isFinishing()) {
                                    throw e;
                                }
                                return;
                            }
                        } else {
                            avatarImg.setImageResource(R.drawable.default_avatar);
                        }
                        nickName.setText(String.format("昵称:%s", mPersonalInfo.nickName));
                        // When the remark is empty or equal to the nickname, the nickname alone is
                        // used as the main name and title, and the separate nickname line is
                        // hidden. For example, nickname "Amy" with remark "Amy" shows "Amy" once,
                        // while remark "Boss" shows "Boss" plus the nickname line.
                        if (mPersonalInfo.remarkName.equals(mPersonalInfo.nickName) || mPersonalInfo.remarkName.equals("")) {
                            remarkName.setText(mPersonalInfo.nickName);
                            titleTv.setText(mPersonalInfo.nickName + "的名片");
                            nickName.setVisibility(View.INVISIBLE);
                        } else {
                            remarkName.setText(mPersonalInfo.remarkName);
                            titleTv.setText(mPersonalInfo.remarkName + "的名片");
                            nickName.setVisibility(View.VISIBLE);
                        }
                        // Both images use level-list drawables. sex picks the gender icon, and the
                        // follow icon uses level 1 for followed and 2 for not followed.
                        genderImg.setImageLevel(mPersonalInfo.sex);
                        followedImgBtn.setImageLevel(mPersonalInfo.isFollowed ? 1 : 2);
                        // The listener is registered only here, after mPersonalInfo has been
                        // filled.
                        followedImgBtn.setOnClickListener(this);
                        // photoNum arrives as text, and a non-numeric value makes parseInt throw
                        // NumberFormatException.
                        gridAdapter.setTotalNum(Integer.parseInt(mPersonalInfo.photoNum));
                        photoNum.setText(mPersonalInfo.photoNum);
                        friendsNum.setText(mPersonalInfo.friendNum);
                        praisedNum.setText(mPersonalInfo.praisedNum);
                        // An empty first page shows the no-photo marker and leaves the grid
                        // adapter unchanged.
                        if (mPersonalInfo.photoList.size() == 0) {
                            findViewById(R.id.no_photo_sign).setVisibility(View.VISIBLE);
                        } else {
                            gridAdapter.setListObj(mPersonalInfo.photoList);
                            gridAdapter.notifyDataSetChanged();
                        }
                    } else {
                        toast(msg);
                    }
                    break;
                case HTTP_REQUEST_USER_CARD_FOLLOW:
                    this.followedImgBtn.setEnabled(true);
                    if (state.equals("1")) {
                        isRefreshDync = true;
                        // Updating the local card means the next tap on the button opens the menu
                        // instead of following again. The message database gets the same id pair
                        // marked as followed.
                        mPersonalInfo.isFollowed = true;
                        toast("关注成功");
                        followedImgBtn.setImageLevel(1);
                        followedImgBtn.startAnimation(mButtonShow);
                        MessageDb db = new MessageDb(this);
                        db.updateFollowed(userFollowingId, userFollowedId, "true");
                    } else {
                        toast(msg);
                    }
                    break;
                case HTTP_REQUEST_USER_CARD_UNFOLLOW:
                    if (state.equals("1")) {
                        isRefreshDync = true;
                        // Once unfollowed, the next tap on the follow button sends a new follow
                        // request instead of opening the menu.
                        mPersonalInfo.isFollowed = false;
                        followedImgBtn.setImageLevel(2);
                        followedImgBtn.startAnimation(mButtonShow);
                        toast("取消关注");
                        MessageDb db = new MessageDb(this);
                        db.updateFollowed(userFollowingId, userFollowedId, "false");
                    } else {
                        toast(msg);
                    }
                    break;
                case HTTP_REQUEST_USER_CARD_REMARK_CHANGE:
                    if (state.equals("1")) {
                        // The confirmed remark replaces the main name and the nickname line
                        // becomes visible. The title bar keeps its earlier text.
                        remarkName.setText(remarkCache);
                        nickName.setVisibility(View.VISIBLE);
                        toast("修改成功");
                    } else {
                        toast(msg);
                    }
                    break;
                case HTTP_REQUEST_GET_MORE:
                    if (state.equals("1")) {
                        // Each photoList entry is read as a string and wrapped in an ImageInfo. A
                        // missing array gives an empty list, which the size check below treats as
                        // the last page.
                        ArrayList<ImageInfo> list = new ArrayList<>();
                        JSONArray array = resultJSON.optJSONArray("photoList");
                        for (int i = 0; array != null && i < array.length(); i++) {
                            String tmp = array.optString(i);
                            list.add(new ImageInfo(tmp));
                        }

                        ImagePresentPagerAdapter adapter = null;
                        if (imagePresentFragment != null)
                            adapter = imagePresentFragment.getViewPagerAdapter();
                        // New photos go only to the pager adapter of the open preview, not to the
                        // grid.
                        if (adapter != null) {
                            adapter.addData(list);
                            adapter.notifyDataSetChanged();
                        }
                        // last page reached: leave flag_loading set so no further pages are requested
                        if (list.size() < PAGE_SIZE) {
                            Log.d(LOG_TAG, "no more");
                            return;
                        }

                    } else {
                        toast(msg);
                    }
                    break;
            }
        }
        // This line is reached for failed, null and full-page responses, so loading can be retried
        // or continued. The last-page return above skips it.
        if (requestCode == HTTP_REQUEST_GET_MORE) {
            this.flag_loading = false;
        }
        // Re-enables the follow button even when the result is null, a case the branch above does
        // not cover.
        if (requestCode == HTTP_REQUEST_USER_CARD_FOLLOW) {
            this.followedImgBtn.setEnabled(true);
        }

    }

    /**
     * An empty name is rejected with a toast. Otherwise the name is stored in remarkCache and the
     * change is posted, and its response is applied in the REMARK_CHANGE branch of
     * onAfterHttpRequest.
     */
    public void doUpdateRemark(String strName) {
        if (strName.equals("")) {
            toast("不能为空");
        } else {
            remarkCache = strName;
            try {
                String url = getResources().getString(R.string.base_url_v3) + "follow/updateRemarkName";
                JSONObject JsonObject = new JSONObject();
                JsonObject.put("followingUserId", userFollowingId);
                JsonObject.put("followedUserId", userFollowedId);
                JsonObject.putOpt("remarkName", strName);
                getHttpJSON01(url, HTTP_REQUEST_USER_CARD_REMARK_CHANGE, JsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
