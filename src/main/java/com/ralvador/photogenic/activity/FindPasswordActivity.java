/*
 * Lets a user reset a password by phone number. One button asks the server to send a verification
 * code and starts a 60-second countdown on that button, and the finish button sends the phone
 * number, code and new password. Both requests go through getHttpJSON01, and their answers come
 * back to onAfterHttpRequest, where the request codes tell them apart. The countdown runs on a
 * background thread that posts a message each second to a handler made in initViews. That handler
 * updates the button on the main thread and re-enables it at the end, and time and flag are the
 * state the two share.
 */
package com.ralvador.photogenic.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvador.photogenic.R;
import com.ralvador.photogenic.utils.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordActivity extends BaseActivity{
    private EditText phonenumbei_edt_find;
    private EditText checkoutma_edt_find;
    private EditText newpasseword_edt_find;
    private TextView getcheckma_bt_find;
    private String phomeNumber;
    private String checkMa;
    private String password;

    /**
     * Request codes passed to getHttpJSON01 and checked again in onAfterHttpRequest: 1 for the
     * send-code request, 2 for the reset request.
     */
    private static final int CHECKOUTMA_CODE1_FIND = 1;
    private static final int CHECKOUTMA_CODE2_FIND = 2;
    private String checkOutma_url;   //获取验证码的URL
    private String check_url;        //立即完成按钮的URL

    /**
     * Message what values for the countdown handler; they reuse the numbers of the request codes
     * above but travel through the handler, not the HTTP callback, so they do not clash.
     */
    private static final int HANDLE_CODE_FIND = 1;
    private static final int HANDLE_STOP_TIMER = 2;
    private Handler handler;
    private Message message;

    /**
     * Seconds left in the countdown; the timer thread lowers it and the handler sets it back to 60
     * when the countdown stops.
     */
    private int time = 60;
    /**
     * Keeps the timer loop running; the loop itself sets it false once time reaches 0.
     */
    private Boolean flag = true;

    @Override
    public int setContentViewId() {
        return R.layout.activity_findpassword;
    }

    @Override
    public void initViews() {

        phonenumbei_edt_find = (EditText) findViewById(R.id.phonenumber_edt_find);
        checkoutma_edt_find = (EditText) findViewById(R.id.checkoutma_edt_find);
        newpasseword_edt_find = (EditText) findViewById(R.id.newPasseword_edt_find);

        getcheckma_bt_find = (TextView) findViewById(R.id.getcheckma_bt_find);
        // Created here, on the main thread, so its messages run on the main thread and the timer
        // thread can change the button only through them.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case HANDLE_CODE_FIND:
                        // arg1 holds the value of time when the message was built, so the label
                        // steps 59, 58 ... 0.
                        getcheckma_bt_find.setText("等待"+msg.arg1+"s");
                        break;
                    case HANDLE_STOP_TIMER:
                        // Resetting time here, after the loop has ended, makes the next press
                        // count down from 60 again.
                        time=60;
                        getcheckma_bt_find.setText("获取验证码");
                        getcheckma_bt_find.setClickable(true);
                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {


            case R.id.getcheckma_bt_find:
                phomeNumber = phonenumbei_edt_find.getText().toString();
                // An empty number only shows a toast and sends nothing; no other check of the
                // number is made.
                if (!phomeNumber.equals("")) {
                    checkOutma_url = getResources().getString(R.string.base_url) + "cust/sendResetPasswordMsg";
                    JSONObject json =new JSONObject();
                    try {
                        json.put("phoneNum", phomeNumber);
                        // The button is made unclickable before the thread starts, so no second
                        // countdown can start during the wait; only HANDLE_STOP_TIMER makes it
                        // clickable again.
                        getcheckma_bt_find.setText(String.format("等待%ds",time));
                        getcheckma_bt_find.setClickable(false);
                        flag = true;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Trace: from 60, each pass sleeps one second, lowers time and
                                // posts it; after 60 passes time is 0, flag turns false, the stop
                                // message is posted and the loop exits.
                                while (flag){
                                    try {
                                        Thread.sleep(1000);
                                        time--;
                                        message=handler.obtainMessage();
                                        message.what=HANDLE_CODE_FIND;
                                        message.arg1=time;
                                        handler.sendMessage(message);
                                        if(time==0) {
                                            flag=false;
                                            message=handler.obtainMessage();
                                            message.what=HANDLE_STOP_TIMER;
                                            handler.sendMessage(message);
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).start();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The send-code request goes out after the countdown has already started,
                    // whatever the server answers.
                    getHttpJSON01(checkOutma_url, CHECKOUTMA_CODE1_FIND, json);
                }

                else {
                    Toast.makeText(this,"请先输入手机号",Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.back_bt_find:
                finish();
                break;

            case R.id.finish_bt:
                // The three fields are read as they are, with no empty check here; the server's
                // answer decides whether the reset succeeds.
                phomeNumber = phonenumbei_edt_find.getText().toString();
                checkMa = checkoutma_edt_find.getText().toString();
                password = newpasseword_edt_find.getText().toString();
                check_url = getResources().getString(R.string.base_url)+"cust/resetPassword";
                //将手机号，验证码，密码封装到jsonObject中
                JSONObject json =new JSONObject();
                try {
                    json.put("phoneNum",phomeNumber);
                    json.put("code",checkMa);
                    json.put("newPassword",password);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getHttpJSON01(check_url,CHECKOUTMA_CODE2_FIND, json);
                break;
        }
    }

    @Override
    public void onAfterHttpRequest(int requestCode,Object result) {
        // Both branches read state and msg: state "1" is success, and any other value shows the
        // server's msg. A null result or any other request code does nothing.
        if (result != null && requestCode == CHECKOUTMA_CODE1_FIND) {
            JSONObject jsonObject = (JSONObject) result;
            try {
                String state = jsonObject.getString("state");
                String msg = jsonObject.getString("msg");
                if (state.equals("1")) {
                    Toast.makeText(this,"验证码已发送您手机上",Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this,msg,Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (result != null && requestCode == CHECKOUTMA_CODE2_FIND) {
            JSONObject jsonObject = (JSONObject) result;
            try {
                String state = jsonObject.getString("state");
                String msg = jsonObject.getString("msg");
                if (state.equals("1")) {
                    Toast.makeText(this,"密码修改成功，请重新登录",Toast.LENGTH_LONG).show();
                    // On success the login screen is started; this activity is not finished here.
                    Intent intent = new Intent(FindPasswordActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(this,msg,Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
