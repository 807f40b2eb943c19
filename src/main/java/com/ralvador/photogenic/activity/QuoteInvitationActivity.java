/*
 * Shows an invitation to add a quote to a post, as a centred window with a transparent background
 * that is 85% of the screen wide. Each time it starts or receives a new intent, it reads the post
 * id, clears the push notification whose id came with the intent, and queries the invitation. Gson
 * parses the reply into an InvitationInfo: its first attachment becomes the picture and the
 * sender's nickname fills the message text. The add button opens DyncDetailActivity for the post
 * and closes this window, and the close button only closes it.
 */
package com.ralvador.photogenic.activity;

import android.content.Intent;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.info.InvitationInfo;
import com.ralvador.photogenic.oss.OSSURL;
import com.ralvador.photogenic.utils.BaseActivity;
import com.ralvador.photogenic.utils.ImageLoaderUtil;
import com.ralvador.photogenic.utils.MySharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class QuoteInvitationActivity extends BaseActivity {

    private InvitationInfo invitationInfo;
    private ImageView imageView;
    private TextView contentTv;
    /**
     * Replaced on each new intent, so the buttons always act on the latest invitation.
     */
    private String dyncId="";
    @Override
    public int setContentViewId() {
        return R.layout.activity_quote_invitation;
    }

    @Override
    public void initViews() {
        MyApplication.isShowIntent=false;
        // set dialog style
        final Window window = getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setGravity(Gravity.CENTER);

        //set window size;
        WindowManager windowManager = window.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 85% of the display width: a 1080 px display gives 918 px.
        lp.width = (int) (display.getWidth() * 0.85);
        window.setAttributes(lp);

        //init views;
        imageView = (ImageView) findViewById(R.id.invite_img);
        contentTv = (TextView) findViewById(R.id.invite_content);

        //init data;
        invitationInfo = new InvitationInfo();
        dyncId = getIntent().getStringExtra("dyncId");
        // 0 when the intent carries no notification id.
        int notificationId=getIntent().getIntExtra("notificationId",0);
        JPushInterface.clearNotificationById(this,notificationId);
        qryInvitation();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The running window is reused for a newer invitation, so the post id and the content are
        // refreshed here.
        super.onNewIntent(intent);
        MyApplication.isShowIntent=false;
        dyncId = intent.getStringExtra("dyncId");
        int notificationId=intent.getIntExtra("notificationId",0);
        JPushInterface.clearNotificationById(this,notificationId);
        qryInvitation();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.invite_add_quote:
                Intent intent = new Intent(this, DyncDetailActivity.class);
                // The "invitation" value tells the detail screen where it was opened from.
                intent.putExtra("from", "invitation");
                intent.putExtra("dyncId", dyncId);
                startActivity(intent);
                finish();
                break;
            case R.id.invite_close:
                finish();
                break;
        }
    }

    private void qryInvitation() {
        CustomerInfo customerInfo = new MySharedPreferencesUtil(this).getObject("customerInfo", CustomerInfo.class);
        // Without a stored customer no query is sent, and the window stays empty.
        if (customerInfo != null) {
            String url = getResources().getString(R.string.base_url_v5) + "cmtInvitation/qryInvitation";
            JSONObject obj = new JSONObject();
            try {
                obj.put("dyncId", dyncId);
                obj.put("userId", customerInfo.getUserId());
                // onAfterHttpRequest does not check the request code, so 111 only labels the call.
                getHttpJSON01(url, 111, obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAfterHttpRequest(int requestCode, Object result) {
        if (result != null) {
            JSONObject json = (JSONObject) result;
            String msg = json.optString("msg");
            if (json.optString("state").equals("1")) {
                //parse data;
                JSONObject jsonObject = json.optJSONObject("dyncInfo");
                // A successful reply without dyncInfo shows a notice and leaves the window as it
                // is.
                if (jsonObject == null) {
                    toast("数据已被删除");
                    return;
                }
                invitationInfo = new Gson().fromJson(jsonObject.toString(), InvitationInfo.class);
                // The picture loads only when there is at least one attachment and the window is
                // not finishing.
                if (invitationInfo.getBsUserDyncAttachList() != null && invitationInfo.getBsUserDyncAttachList().size() > 0) {
                    if (!isFinishing()){
                        ImageLoaderUtil.displayImageByGlide(Glide.with(this), OSSURL.transferURL(invitationInfo.getBsUserDyncAttachList().get(0).getAttachUrl(), "@720w_720h_1e_1c_0l_1pr_1_1o.jpg"), imageView, ImageLoaderUtil.Type.CUSTOM);
                    }
                }
                // The sender's nickname is inserted into the invitation text resource.
                String content = String.format(getString(R.string.quote_invitation_content), invitationInfo.getFromUser().getNickName());
                contentTv.setText(content);
            } else toast(msg);
        }
    }

}
