/*
 * Shows the logged-in user's card: avatar, nickname, a gender icon and a QR code that encodes the
 * user's id. The user data comes from the CustomerInfo object stored in preferences under
 * "customerInfo". onCreate sizes the window first and then calls initView, which fills the views
 * from that object.
 */
package com.ralvador.photogenic.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.zxing.WriterException;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.activity.MyApplication;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.utils.ImageLoaderUtil;
import com.yo.libs.dimenscode.QRCodeFactory;

public class QRCodeDialog extends AlertDialog {

    public QRCodeDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_qr_code);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setBackgroundDrawableResource(R.drawable.qrcode_bg);
        WindowManager wm = window.getWindowManager();
        Display display = wm.getDefaultDisplay();

        WindowManager.LayoutParams lp = window.getAttributes();

        // The window is 75% of the display width, e.g. 810 px on a 1080 px wide screen; the height
        // is left as the layout gives it.
        lp.width = (int) (display.getWidth() * 0.75);
        window.setAttributes(lp);
        initView();
    }


    private void initView() {
        ImageView avatarImg = (ImageView) findViewById(R.id.user_avatar_img);
        EmojiconTextView nickNameTv = (EmojiconTextView) findViewById(R.id.user_nickname_tv);
        ImageView genderImg = (ImageView) findViewById(R.id.user_gender_img);
        ImageView qrcodeImg = (ImageView) findViewById(R.id.user_qrcode_img);
        CustomerInfo customerInfo = MyApplication.PreferencesUtil.getObject("customerInfo", CustomerInfo.class);
        ImageLoaderUtil.displayImageByGlide(Glide.with(getContext()), customerInfo.getImageUrl(), avatarImg, ImageLoaderUtil.Type.AVATAR);
        String sex = customerInfo.getSex();
        // Sex "1" selects image level 1 and "2" selects level 2; any other value leaves the
        // drawable at its default level.
        if ("1".equals(sex)) {
            genderImg.setImageLevel(1);
        }
        if ("2".equals(sex)) {
            genderImg.setImageLevel(2);
        }
        nickNameTv.setText(customerInfo.getNickName());
        try {
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            // The QR bitmap is square with sides of 52% of the screen width, e.g. 561 px on a 1080
            // px screen (561.6 truncated), which is narrower than the 810 px window.
            int qrcodeImgHeight = (int) (dm.widthPixels * 0.52);
            Bitmap qrcodeBitmap = QRCodeFactory.createQRCode(customerInfo.getUserId(), qrcodeImgHeight, qrcodeImgHeight, false);
            qrcodeImg.setImageBitmap(qrcodeBitmap);
        } catch (WriterException e) {
            // If encoding fails, the error is printed and the QR view stays empty while the rest
            // of the card is still shown.
            e.printStackTrace();
        }

    }

}
