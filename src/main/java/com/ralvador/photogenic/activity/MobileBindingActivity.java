/*
 * Phone-binding screen with a phone number field and a verification code field; confirm trims both
 * and shows a prompt for the first one that is empty.
 */
package com.ralvador.photogenic.activity;

import android.view.View;
import android.widget.EditText;

import com.ralvador.photogenic.R;
import com.ralvador.photogenic.utils.BaseActivity;

/**
 * 这个类主要实现用户绑定手机的功能
 */
public class MobileBindingActivity extends BaseActivity {

    /**
     * Phone number and verification code inputs, read and trimmed when confirm is pressed.
     */
    private EditText phoneNUmEdt, checkoutmaEdt;

    @Override
    public int setContentViewId() {
        return R.layout.activity_mobile_binding;
    }

    @Override
    public void initViews() {

        phoneNUmEdt = (EditText) findViewById(R.id.phonenumber_edt_bind);
        checkoutmaEdt = (EditText) findViewById(R.id.checkoutma_edt_bind);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.confirm_btn:
                String phoneNum = phoneNUmEdt.getText().toString().trim();
                String checkoutma = checkoutmaEdt.getText().toString().trim();
                // The phone is checked first, so with both fields empty only the phone prompt
                // shows.
                if ("".equals(phoneNum)) {
                    toast("请输入手机号");
                    break;
                }
                if ("".equals(checkoutma)) {
                    toast("请输入验证码");
                    break;
                }
                break;
        }
    }


    /**
     * No requests are handled here.
     */
    @Override
    public void onAfterHttpRequest(int requestCode, Object result) {

    }


}
