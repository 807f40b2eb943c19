/*
 * Drives the account and profile screens under Robolectric against the HTTP server at BASE. Static
 * helpers call that server directly to create users and to check what it stored, while the tests
 * click views. The tests take each started intent with open or next, and poll with waitFor and
 * waitForToast until asynchronous replies land. The tests share state through the stored customer
 * that me() reads, the "response" log entries, the latest toast and the latest dialog. Each test
 * that registers a user uses its own phone number, so users created on the shared server don't
 * collide.
 */
package com.ralvador.photogenic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvador.photogenic.activity.AboutUsActivity;
import com.ralvador.photogenic.activity.ChangeEmailActivity;
import com.ralvador.photogenic.activity.ChangeNameActivity;
import com.ralvador.photogenic.activity.ChangePasswordActivity;
import com.ralvador.photogenic.activity.CouponListActivity;
import com.ralvador.photogenic.activity.GeneralSettingActivity;
import com.ralvador.photogenic.activity.JingXiuZhuYiActivity;
import com.ralvador.photogenic.activity.MobileBindingActivity;
import com.ralvador.photogenic.activity.OrderActivity;
import com.ralvador.photogenic.activity.PaiSheTieShiActivity;
import com.ralvador.photogenic.activity.PersonCenterActivity;
import com.ralvador.photogenic.activity.ChangeSchoolActivity;
import com.ralvador.photogenic.activity.FindPasswordActivity;
import com.ralvador.photogenic.activity.LoginActivity;
import com.ralvador.photogenic.activity.MyApplication;
import com.ralvador.photogenic.activity.MyDyncListActivity;
import com.ralvador.photogenic.activity.PersonSettingActivity;
import com.ralvador.photogenic.activity.PersonalInfoActivity;
import com.ralvador.photogenic.adapter.ImagePresentPagerAdapter;
import com.ralvador.photogenic.activity.RegistActivity;
import com.ralvador.photogenic.activity.RegistSettingActivity;
import com.ralvador.photogenic.activity.RootViewActivity;
import com.ralvador.photogenic.activity.TouSuActivity;
import com.ralvador.photogenic.activity.ZhaoMuActivity;
import com.ralvador.photogenic.dialog.QRCodeDialog;
import com.ralvador.photogenic.dialog.TextShowDialog;
import com.ralvador.photogenic.fragment.GerenFragment;
import com.ralvador.photogenic.fragment.PersonalCenterFragment;
import com.ralvador.photogenic.fragment.PersonalSettingFragment;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.utils.MySharedPreferencesUtil;

import com.ralvador.datepicker.wheelview.WheelView;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account and profile jobs: register, find password, log out, and the profile editor. */
public class UserAreaTest extends AppTestBase {

    /**
     * Address of the local server; call and fetch prepend it, and the avatar test expects uploaded
     * image URLs to start with it.
     */
    static final String BASE = "http://127.0.0.1:18765/";

    /** Calls the server stand-in directly (to set up or check its state): GET base+path?param=json. */
    static JSONObject call(String path, String json) throws Exception {
        // The JSON goes URL-encoded into one param query value, and the reply body is read as
        // UTF-8 and parsed as a JSON object. For example, path "cust/login" gives BASE +
        // "cust/login?param=%7BphoneNum..."; a body that is not a JSON object throws
        // JSONException.
        return new JSONObject(new String(fetch(BASE + path + "?param=" + URLEncoder.encode(json, "UTF-8")), "UTF-8"));
    }

    static byte[] fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, c.getResponseCode());
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies in 4096-byte chunks until read returns -1.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Registers a user through the server stand-in and returns its id. */
    static String newUser(String phone) throws Exception {
        // Asks the server to send a code and takes the code out of its reply text, then registers
        // with password 123456. The profile test relies on that password as the correct old one.
        String msg = call("cust/sendValidateMsg", "{phoneNum:'" + phone + "'}").getString("msg");
        String code = sixDigits(msg);
        return call("cust/register", "{phoneNum:'" + phone + "',code:'" + code + "',password:'123456'}")
                .getJSONObject("custInfo").getString("id");
    }

    static String sixDigits(String s) {
        // Returns the first run of six digits anywhere in the text. For "code 482913 sent" it
        // returns "482913", and a seven-digit run yields its first six. With no match, the
        // assertion fails and shows the whole text.
        Matcher m = Pattern.compile("\\d{6}").matcher(s);
        assertTrue(s, m.find());
        return m.group();
    }

    /** The verification code the server sent in its last reply to the app (the SMS stand-in). */
    static String codeSentToApp() throws Exception {
        // Scans log entries tagged "response" from newest to oldest and takes the first one that
        // starts with "{" and contains the escaped marker. The match is on the raw escape sequence
        // as it appears in the logged JSON text.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("response");
        for (int k = logs.size() - 1; k >= 0; k--) {
            String text = logs.get(k).msg;
            if (text.startsWith("{") && text.contains("\\u5df2\\u53d1\\u9001")) {
                return sixDigits(new JSONObject(text).getString("msg"));
            }
        }
        // Reached only when no logged reply matched, for example when the send request never got
        // an answer.
        throw new AssertionError("no code sent");
    }

    /**
     * Fails with ClassCastException if the id is not an EditText.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The customer stored under key customerInfo; null means no one is logged in, which several
     * tests assert.
     */
    static CustomerInfo me() {
        return MyApplication.PreferencesUtil.getObject("customerInfo", CustomerInfo.class);
    }

    /**
     * Takes the next intent `from` started and asserts its target class. It then builds that
     * activity with the same intent and runs it through setup, so the intent's extras reach it. If
     * nothing was started, the dereference throws NullPointerException.
     */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Polls until finish() has been called on the activity.
     */
    static void waitFinished(final Activity a) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    @Test
    public void registerFromLoginWithCountdownTermsAndCode() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.login_regist_tv).performClick();
        final RegistActivity regist = open(login, RegistActivity.class);

        regist.findViewById(R.id.shengming_tv).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms instanceof TextShowDialog && terms.isShowing());
        terms.dismiss();

        // With the phone field still empty, the expected toast shows at once, without a server
        // call.
        regist.findViewById(R.id.getcheckma_bt).performClick();
        assertEquals("请先输入手机号", ShadowToast.getTextOfLatestToast());

        type(regist, R.id.phonenumber_edt_regist, "13911110001");
        regist.findViewById(R.id.getcheckma_bt).performClick();
        // The countdown label and the disabled state are set during the click itself, before any
        // reply.
        assertEquals("等待60s", text(regist, R.id.getcheckma_bt));
        assertFalse(regist.findViewById(R.id.getcheckma_bt).isClickable());
        waitForToast("验证码已发送您手机上");
        // Waiting for the label to reach 59s shows that the countdown timer is ticking.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(regist, R.id.getcheckma_bt).equals("等待59s");
            }
        });

        // The code 000000 is rejected by the server, and no customer is stored.
        type(regist, R.id.checkoutma_edt_regist, "000000");
        type(regist, R.id.passeword_edt_regist, "abc123");
        regist.findViewById(R.id.registandload_bt).performClick();
        waitForToast("验证码错误");
        assertNull(me());

        // Uses the code the server put in its reply to the app.
        type(regist, R.id.checkoutma_edt_regist, codeSentToApp());
        regist.findViewById(R.id.registandload_bt).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return me() != null;
            }
        });
        assertEquals("13911110001", me().getTelephone());
        assertEquals("0", MyApplication.PreferencesUtil.getString(MySharedPreferencesUtil.LOGIN_TYPE));
        // Logging in with abc123 proves that the password typed in the form is the one that was
        // registered.
        assertEquals("1", call("cust/login", "{phoneNum:'13911110001',password:'abc123'}").getString("state"));
        assertEquals(RegistSettingActivity.class.getName(), shadowOf(regist).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void findPasswordFromLoginResetsIt() throws Exception {
        // The user exists on the server only; the app is not logged in for this flow.
        newUser("13911110002");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.login_find_password_tv).performClick();
        FindPasswordActivity find = open(login, FindPasswordActivity.class);

        type(find, R.id.phonenumber_edt_find, "13911110002");
        find.findViewById(R.id.getcheckma_bt_find).performClick();
        assertEquals("等待60s", text(find, R.id.getcheckma_bt_find));
        waitForToast("验证码已发送您手机上");

        type(find, R.id.checkoutma_edt_find, "000000");
        type(find, R.id.newPasseword_edt_find, "newpass");
        find.findViewById(R.id.finish_bt).performClick();
        waitForToast("验证码错误");

        type(find, R.id.checkoutma_edt_find, codeSentToApp());
        find.findViewById(R.id.finish_bt).performClick();
        waitForToast("密码修改成功，请重新登录");
        // A successful reset sends the user back to LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(find).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", call("cust/login", "{phoneNum:'13911110002',password:'newpass'}").getString("state"));
    }

    @Test
    public void logoutClearsTheUserAndOpensLogin() throws Exception {
        logIn(newUser("13911110003"));
        PersonSettingActivity setting = Robolectric.setupActivity(PersonSettingActivity.class);
        setting.findViewById(R.id.exit_bt_personsetting).performClick();
        assertNull(me());
        assertTrue(setting.isFinishing());
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // assertEquals on the whole flag set means no other flags may be present.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void profileEditsReachTheServer() throws Exception {
        final String id = newUser("13911110004");
        logIn(id);
        // The controller is kept so that pause and resume can be driven later to refresh the shown
        // fields.
        ActivityController<PersonSettingActivity> controller = Robolectric.buildActivity(PersonSettingActivity.class).setup();
        PersonSettingActivity setting = controller.get();

        setting.findViewById(R.id.nickname_rl_personsetting).performClick();
        ChangeNameActivity name = open(setting, ChangeNameActivity.class);
        name.findViewById(R.id.confirm_bt_changename).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        // The typed text contains a surrogate pair; the read-back assert shows that the field
        // drops it.
        type(name, R.id.setname_edt_changename, "小\uD83D\uDE00雨点");
        assertEquals("小雨点", text(name, R.id.setname_edt_changename));
        name.findViewById(R.id.confirm_bt_changename).performClick();
        waitFinished(name);

        setting.findViewById(R.id.school_rl_personsetting).performClick();
        ChangeSchoolActivity school = open(setting, ChangeSchoolActivity.class);
        school.findViewById(R.id.confirm_bt_changeschool).performClick();
        assertEquals("请输入院校名称", ShadowToast.getTextOfLatestToast());
        type(school, R.id.setschool_edt_changeschool, "东南大学");
        school.findViewById(R.id.confirm_bt_changeschool).performClick();
        waitFinished(school);

        setting.findViewById(R.id.email_rl_personsetting).performClick();
        ChangeEmailActivity email = open(setting, ChangeEmailActivity.class);
        type(email, R.id.setemail_edt_changeemail, "yudian@");
        email.findViewById(R.id.confirm_bt_changeemail).performClick();
        assertEquals("请正确填写邮箱", ShadowToast.getTextOfLatestToast());
        type(email, R.id.setemail_edt_changeemail, "yudian@example.com");
        email.findViewById(R.id.confirm_bt_changeemail).performClick();
        waitFinished(email);

        setting.findViewById(R.id.changepassword_rl_personsetting).performClick();
        ChangePasswordActivity password = open(setting, ChangePasswordActivity.class);
        // 654321 differs from the 123456 that newUser registered, so the server rejects it as the
        // old password.
        type(password, R.id.oldpw_edt_changepassword, "654321");
        type(password, R.id.newpw_edt_changepassword, "abcdef");
        password.findViewById(R.id.confirm_bt_changepassword).performClick();
        waitForToast("原密码错误");
        type(password, R.id.oldpw_edt_changepassword, "123456");
        password.findViewById(R.id.confirm_bt_changepassword).performClick();
        waitFinished(password);

        setting.findViewById(R.id.sex_rl_personsetting).performClick();
        // Picks the woman option in the sex dialog; the server later reports sex as "2".
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.woman_tv_pw).performClick();
        waitForToast("修改成功");

        setting.findViewById(R.id.birthday_rl_personsetting).performClick();
        // The wheel indexes are zero-based. The year wheel index 1996-1950 = 46 assumes it starts
        // at 1950, month index 1 is February, and day index 28 is the 29th, giving the leap day
        // 1996-02-29.
        Window wheels = ShadowDialog.getLatestDialog().getWindow();
        ((WheelView) wheels.findViewById(R.id.year)).setCurrentItem(1996 - 1950);
        ((WheelView) wheels.findViewById(R.id.month)).setCurrentItem(1);
        ((WheelView) wheels.findViewById(R.id.day)).setCurrentItem(28);
        // The sex change already showed the same success toast, so the toasts are cleared so that
        // the wait below only passes on a new one.
        ShadowToast.reset();
        wheels.findViewById(R.id.date_sure).performClick();
        waitForToast("修改成功");

        // Pausing and resuming makes the settings screen show the stored values again.
        controller.pause().resume();
        assertEquals("小雨点", text(setting, R.id.nickname_tv_personsetting));
        assertEquals("东南大学", text(setting, R.id.school_tv_personsetting));
        assertEquals("yudian@example.com", text(setting, R.id.email_tv_personsetting));
        assertEquals("女", text(setting, R.id.sex_tv_personsetting));
        assertEquals("1996-02-29", text(setting, R.id.birthday_tv_personsetting));
        JSONObject cust = call("cust/custInfo", "{userId:'" + id + "'}").getJSONObject("custInfo");
        // Joining the five server fields into one string checks them all in a single assert;
        // optString returns "" instead of throwing if school is missing.
        assertEquals("小雨点|东南大学|yudian@example.com|2|1996-02-29", cust.getString("nickName") + "|" + cust.optString("school")
                + "|" + cust.getString("email") + "|" + cust.getString("sex") + "|" + cust.getString("birthday"));
        assertEquals("1", call("cust/login", "{phoneNum:'13911110004',password:'abcdef'}").getString("state"));
    }

    @Test
    public void avatarFromGalleryIsCroppedUploadedAndServed() throws Exception {
        final String id = newUser("13911110005");
        logIn(id);
        PersonSettingActivity setting = Robolectric.setupActivity(PersonSettingActivity.class);
        setting.findViewById(R.id.touxiang_rl_personsetting).performClick();
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.xiangce_tv_pwctx).performClick();
        // Choosing the gallery option starts an ACTION_PICK for a result.
        ShadowActivity.IntentForResult pick = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // A 20x20 PNG in the cache dir stands in as the chosen picture and is returned as the
        // pick's data URI.
        File picked = new File(setting.getCacheDir(), "picked.png");
        writeImage(picked);
        shadowOf(setting).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The pick result makes the app start UCropActivity with UCrop.REQUEST_CROP.
        ShadowActivity.IntentForResult crop = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);

        // uCrop writes the square crop to the output it was given and returns that Uri
        Uri out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The output directory is created first, because writeImage fails if the parent doesn't
        // exist.
        new File(out.getPath()).getParentFile().mkdirs();
        writeImage(new File(out.getPath()));
        // Returning the output URI with RESULT_OK leads to the upload and to the expected success
        // toast.
        shadowOf(setting).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        waitForToast("修改成功");

        String url = me().getImageUrl();
        // The uploaded image URL sits under files/sjavatar/<userId>/ on the server, and the
        // server's custInfo reports the same URL.
        assertTrue(url, url.startsWith(BASE + "files/sjavatar/" + id + "/"));
        assertEquals(url, call("cust/custInfo", "{userId:'" + id + "'}").getJSONObject("custInfo").getString("imageUrl"));
        assertTrue(fetch(url).length > 0);
    }

    static void writeImage(File f) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        // A 20x20 ARGB_8888 bitmap with all pixels zero; the quality 100 is ignored for PNG, which
        // is lossless.
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * Opens the card with extras infoID, followType "1" and from "dyncList". It returns only after
     * the root view becomes visible, which happens once the card content has been shown.
     */
    static PersonalInfoActivity openCard(String userId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalInfoActivity.class);
        intent.putExtra("infoID", userId);
        intent.putExtra("followType", "1");
        intent.putExtra("from", "dyncList");
        final PersonalInfoActivity card = Robolectric.buildActivity(PersonalInfoActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return card.findViewById(R.id.personal_info_root).getVisibility() == View.VISIBLE;
            }
        });
        return card;
    }

    static int level(Activity a, int id) {
        // Reads the drawable level; these tests assert 2 on the follow button before following and
        // after unfollowing, and 1 while followed.
        return ((ImageView) a.findViewById(id)).getDrawable().getLevel();
    }

    @Test
    public void cardFollowRemarkUnfollow() throws Exception {
        String viewer = newUser("13911110006");
        String target = newUser("13911110007");
        logIn(viewer);
        final PersonalInfoActivity card = openCard(target);
        // The title shows the default nickname, which carries the last four digits of phone
        // 13911110007.
        assertEquals("镜友0007的名片", text(card, R.id.personal_info_bar_title));
        assertEquals(View.VISIBLE, card.findViewById(R.id.no_photo_sign).getVisibility());
        assertEquals(2, level(card, R.id.personal_info_follow_btn));

        card.findViewById(R.id.personal_info_follow_btn).performClick();
        waitForToast("关注成功");
        assertEquals(1, level(card, R.id.personal_info_follow_btn));

        card.findViewById(R.id.personal_info_follow_btn).performClick();
        // While followed, the remark edit is visible after the follow button is clicked.
        assertEquals(View.VISIBLE, card.findViewById(R.id.personal_info_remark_edit).getVisibility());
        card.findViewById(R.id.personal_info_remark_edit).performClick();
        Dialog remark = ShadowDialog.getLatestDialog();
        remark.findViewById(R.id.dialog_remark_edit_sure).performClick();
        // An empty remark is refused with a toast and is not sent.
        assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
        card.findViewById(R.id.personal_info_follow_btn).performClick();
        card.findViewById(R.id.personal_info_remark_edit).performClick();
        remark = ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(R.id.dialog_remark_edit_text)).setText("七号");
        remark.findViewById(R.id.dialog_remark_edit_sure).performClick();
        waitForToast("修改成功");
        assertEquals("七号", text(card, R.id.personal_info_remark_name));
        // Checks on the server that the remark is stored for this viewer and target pair.
        JSONObject seen = call("v6/user/qryUserCardInfo", "{followingUserId:'" + viewer + "',followedUserId:'" + target + "'}")
                .getJSONObject("userCardInfo");
        assertEquals("七号", seen.getString("remarkName"));

        card.findViewById(R.id.personal_info_follow_btn).performClick();
        card.findViewById(R.id.personal_info_followed_undo).performClick();
        waitForToast("取消关注");
        assertEquals(2, level(card, R.id.personal_info_follow_btn));
        card.onBackPressed();
        // Going back returns RESULT_OK with the target id and isFollowed. The default of true
        // makes the assert fail if the extra is missing.
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        assertEquals(target, shadowOf(card).getResultIntent().getStringExtra("followedUserId"));
        assertFalse(shadowOf(card).getResultIntent().getBooleanExtra("isFollowed", true));
        assertFalse(call("v6/user/qryUserCardInfo", "{followingUserId:'" + viewer + "',followedUserId:'" + target + "'}")
                .getJSONObject("userCardInfo").getBoolean("isFollowed"));
    }

    @Test
    public void ownCardHidesFollowAndPhotoWallPagesInMore() throws Exception {
        String owner = newUser("13911110008");
        // Posts twelve items, each with one image attachment (wall1 to wall12).
        for (int k = 1; k <= 12; k++) {
            call("dync/release", "{userId:'" + owner + "',content:'第" + k + "张',attachment:[{url:'" + BASE + "img/wall" + k + ".png',type:1}]}");
        }
        logIn(owner);
        final PersonalInfoActivity card = openCard(owner);
        assertEquals(View.GONE, card.findViewById(R.id.personal_info_follow_btn).getVisibility());
        assertEquals("12", text(card, R.id.personal_info_photo_num));
        GridView grid = (GridView) card.findViewById(R.id.personal_info_photo_grid);
        // Running queued main-thread work lets the grid create its child views before
        // getChildAt(0).
        shadowOf(Looper.getMainLooper()).idle();
        // Clicks the fifth cell of the first row; the pager then opens at index 4.
        grid.getChildAt(0).findViewById(R.id.personal_info_gird_5).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        final ImagePresentPagerAdapter pages = card.imagePresentFragment.getViewPagerAdapter();
        // Only the first 10 photos are loaded at first.
        assertEquals(10, pages.getCount());
        ViewPager pager = (ViewPager) card.imagePresentFragment.getView();
        assertEquals(4, pager.getCurrentItem());
        // Moving to the last loaded page, index 9, makes the adapter load the remaining photos
        // until it holds 12.
        pager.setCurrentItem(9);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pages.getCount() == 12;
            }
        });
        // Returns true here, with the gallery open.
        assertTrue(card.closeGalleryPresentation());
    }

    static String next(Activity a) {
        // Takes the next started intent and returns its target class name; if nothing was started,
        // this throws NullPointerException.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void personalCentreTabRowsReachTheirScreens() throws Exception {
        CustomerInfo info = new CustomerInfo();
        info.setUserId(newUser("13911110009"));
        info.setNickName("镜友0009");
        info.setSex("2");
        logIn(info.getUserId());
        // Stores this hand-built customer, with nickname and sex "2", under the key me() reads.
        MyApplication.PreferencesUtil.setObject("customerInfo", info);
        RootViewActivity root = Robolectric.setupActivity(RootViewActivity.class);
        root.findViewById(R.id.root_menu_personal_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View page = null;
        // Takes the visible PersonalCenterFragment; if there is none, page stays null and the next
        // assert throws NullPointerException.
        for (Fragment f : root.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonalCenterFragment && f.isVisible()) page = f.getView();
        }
        assertEquals("镜友0009", ((TextView) page.findViewById(R.id.personal_center_nickname)).getText().toString());
        // Gender level 2 corresponds to the stored sex "2".
        assertEquals(2, ((ImageView) page.findViewById(R.id.personal_center_gender)).getDrawable().getLevel());

        page.findViewById(R.id.personal_setting_mydync).performClick();
        open(root, MyDyncListActivity.class);
        page.findViewById(R.id.personal_setting_helpphone).performClick();
        Intent dial = shadowOf(root).getNextStartedActivity();
        // Action and number are joined so that one assert checks both.
        assertEquals(Intent.ACTION_DIAL + " tel:01000000000", dial.getAction() + " " + dial.getData());
        page.findViewById(R.id.personal_setting_about).performClick();
        assertEquals(AboutUsActivity.class.getName(), next(root));
        page.findViewById(R.id.personal_center_header_edit).performClick();
        assertEquals(PersonSettingActivity.class.getName(), next(root));

        page.findViewById(R.id.personal_center_header_qr).performClick();
        Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr instanceof QRCodeDialog && qr.isShowing());
        assertEquals("镜友0009", ((TextView) qr.findViewById(R.id.user_nickname_tv)).getText().toString());
        assertTrue(((ImageView) qr.findViewById(R.id.user_qrcode_img)).getDrawable() != null);
        qr.dismiss();

        File cached = new File(root.getCacheDir(), "big.bin");
        FileOutputStream out = new FileOutputStream(cached);
        // Writes 3 * 1024 * 1024 = 3145728 zero bytes, which the clear-cache toast reports as 3MB.
        out.write(new byte[3 * 1024 * 1024]);
        out.close();
        page.findViewById(R.id.personal_setting_clear_cache).performClick();
        waitForToast("已释放3MB");
        assertFalse(cached.exists());

        page.findViewById(R.id.personal_setting_advic_callback).performClick();
        TouSuActivity advice = open(root, TouSuActivity.class);
        advice.findViewById(R.id.advice_submit_btn).performClick();
        // An empty submission keeps the advice screen open.
        assertFalse(advice.isFinishing());
        type(advice, R.id.advice_content, "希望能按城市筛选摄影师");
        advice.findViewById(R.id.advice_submit_btn).performClick();
        waitForToast("小镜子收到您的建议啦，谢谢支持！");
        assertTrue(advice.isFinishing());
    }

    @Test
    public void oldCentreScreensWorkWhenStarted() throws Exception {
        // Logs in as the existing id u3, whose profile the server returns with the nickname and
        // email asserted below.
        logIn("u3");
        final PersonCenterActivity centre = Robolectric.setupActivity(PersonCenterActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(centre, R.id.nickname_tv).equals("小雨");
            }
        });
        assertEquals(View.GONE, centre.findViewById(R.id.pleaseLogin_tv).getVisibility());
        assertEquals("xiaoyu@example.com", text(centre, R.id.email_tv));
        centre.findViewById(R.id.personCenter_coupon).performClick();
        Intent coupons = shadowOf(centre).getNextStartedActivity();
        // The coupon list is opened with activityType 2.
        assertEquals(CouponListActivity.class.getName() + " 2", coupons.getComponent().getClassName() + " " + coupons.getIntExtra("activityType", 0));
        centre.findViewById(R.id.paishetieshi_rl_pc).performClick();
        open(centre, PaiSheTieShiActivity.class);
        centre.findViewById(R.id.jumpLogin_rv).performClick();
        assertEquals(PersonSettingActivity.class.getName(), next(centre));
        centre.findViewById(R.id.personCenter_tel).performClick();
        assertEquals("tel:01234567890", shadowOf(centre).getNextStartedActivity().getDataString());

        centre.findViewById(R.id.generalsetting_rl_pc).performClick();
        GeneralSettingActivity general = open(centre, GeneralSettingActivity.class);
        general.findViewById(R.id.zhaomu_rl_generalsetting).performClick();
        open(general, ZhaoMuActivity.class);
        general.findViewById(R.id.tousu_rl_generalsetting).performClick();
        assertEquals(TouSuActivity.class.getName(), next(general));
        general.findViewById(R.id.newvresion_rl_generalsetting).performClick();
        // Only checks that this screen can be set up on its own.
        Robolectric.setupActivity(JingXiuZhuYiActivity.class);

        logIn("u3");
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        GerenFragment geren = new GerenFragment();
        // GerenFragment goes through the framework fragment manager and PersonalSettingFragment
        // through the support one. commitNow attaches each one synchronously, so getView is
        // non-null right away.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, geren).commitNow();
        final View gerenView = geren.getView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) gerenView.findViewById(R.id.nickname_tv)).getText().toString().equals("小雨");
            }
        });
        gerenView.findViewById(R.id.geren_myorder_btn).performClick();
        assertEquals(OrderActivity.class.getName(), next(host));
        // Removes GerenFragment before the settings fragment is added to the same container.
        host.getFragmentManager().beginTransaction().remove(geren).commitNow();

        PersonalSettingFragment settings = new PersonalSettingFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        settings.getView().findViewById(R.id.personal_setting_mobile_verify).performClick();
        MobileBindingActivity binding = open(host, MobileBindingActivity.class);
        // Binding checks its fields in order: phone first, then code, each with its own toast.
        binding.findViewById(R.id.confirm_btn).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(binding, R.id.phonenumber_edt_bind, "13800000002");
        binding.findViewById(R.id.confirm_btn).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        // Clearing the stored customer gives the logged-out state.
        MyApplication.PreferencesUtil.setObject("customerInfo", null);
        PersonCenterActivity loggedOut = Robolectric.setupActivity(PersonCenterActivity.class);
        assertEquals(View.VISIBLE, loggedOut.findViewById(R.id.pleaseLogin_tv).getVisibility());
        loggedOut.findViewById(R.id.jumpLogin_rv).performClick();
        // When logged out, the login row starts an intent with target 3.
        assertEquals(3, shadowOf(loggedOut).getNextStartedActivity().getIntExtra("target", 0));
    }
}
