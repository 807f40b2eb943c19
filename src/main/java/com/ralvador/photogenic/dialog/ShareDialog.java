/*
 * Shows a full-width share sheet anchored to the bottom of the screen. Tapping one of three
 * targets dismisses the sheet and passes the ShareObject to a UMShareUtil. That UMShareUtil is
 * built in onCreate and reports completion to the listener given to the constructor. The host must
 * forward its onActivityResult to this dialog, which relays it to the same UMShareUtil. Both
 * onClick and onActivityResult use umShareUtil, so neither can work before onCreate has run,
 * because the field is null until then.
 */
package com.ralvador.photogenic.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ralvador.photogenic.R;
import com.ralvador.photogenic.share.ShareObject;
import com.ralvador.photogenic.share.UMShareUtil;

public class ShareDialog extends AlertDialog implements View.OnClickListener {
    /**
     * Kept because onCreate casts it to Activity for UMShareUtil, so a dialog created with a
     * non-Activity context throws ClassCastException when it is first shown.
     */
    private Context context;
    private UMShareUtil.ShareCmplListener listener;
    private ShareObject shareObject;
    private UMShareUtil umShareUtil;

    public ShareDialog(Context context, ShareObject shareObject, UMShareUtil.ShareCmplListener listener) {
        super(context);
        this.context = context;
        this.shareObject = shareObject;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
        Window window = getWindow();
        // A transparent window background lets the layout's own drawing show. The bottom gravity
        // and the animation style make the sheet slide in from the lower edge.
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.popwin_anim_style);
        WindowManager m = window.getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        // Setting the window width to the display's width makes the sheet span the screen instead
        // of using the narrower default dialog width.
        p.width = d.getWidth();
        window.setAttributes(p);

        // Built only after the window is set up. Every share action and the activity-result relay
        // go through this one instance.
        umShareUtil = new UMShareUtil((Activity) context, listener);
        initView();
    }

    private void initView() {
        findViewById(R.id.share_wx).setOnClickListener(this);
        findViewById(R.id.share_qzone).setOnClickListener(this);
        findViewById(R.id.share_sina).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_wx:
                // Each branch closes the sheet before it starts the share, so the sheet is already
                // gone when the share flow begins.
                dismiss();
                // With a bitmap set, doShareWxCircleImage is used; otherwise doShareWxCircle.
                if (shareObject.getBitmap() != null) {
                    umShareUtil.doShareWxCircleImage(shareObject);
                } else {
                    umShareUtil.doShareWxCircle(shareObject);
                }
                break;
            case R.id.share_qzone:
                dismiss();
                umShareUtil.doShareQzone(shareObject);
                break;
            case R.id.share_sina:
                dismiss();
                umShareUtil.doShareSina(shareObject);
                break;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        umShareUtil.onActivityResultCallback(requestCode, resultCode, data);
    }
}
