/*
 * Hosts the main signed-in screen. onCreate looks for a stored customer with a non-empty user ID.
 * Without one it opens LoginActivity and finishes. With one it runs the online-config update check
 * and registers a receiver for quote broadcasts. It then takes a cached or fresh location and
 * sends it, with device details, to the startup endpoint. Last it builds five fragments keyed 1 to
 * 5, which the bottom menu switches between. The static isShow flag is set per page and cleared on
 * pause, and it decides whether a quote broadcast opens QuoteInvitationActivity. Back presses
 * first close an open gallery, then need a second press within two seconds to kill the process.
 */
package com.ralvador.photogenic.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.db.MessageDb;
import com.ralvador.photogenic.fragment.ArticleListFragment;
import com.ralvador.photogenic.fragment.DyncEditFragment;
import com.ralvador.photogenic.fragment.DyncFragment;
import com.ralvador.photogenic.fragment.FindFragment;
import com.ralvador.photogenic.fragment.ImagePresentFragment;
import com.ralvador.photogenic.fragment.MessageListFragment;
import com.ralvador.photogenic.fragment.PersonalCenterFragment;
import com.ralvador.photogenic.image.ImagePresentation;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.location.MapLocation;
import com.ralvador.photogenic.location.MapLocationListener;
import com.ralvador.photogenic.location.MapLocationUtil;
import com.ralvador.photogenic.utils.HttpUtil;
import com.ralvador.photogenic.utils.MySharedPreferencesUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ImagePresentation so fragments can ask this activity to show an ImagePresentFragment
 * in root_gallery_container and close it again.
 */
public class RootViewActivity extends BaseSupportFragmentActivity implements ArticleListFragment.OnFragmentInteractionListener, ImagePresentation {

    // 判断activity是否在前台
    public static boolean isShow  = true;
    /**
     * Read only when page 1 is shown or resumed. When false, page 1 leaves isShow false, so quote
     * broadcasts do not open QuoteInvitationActivity.
     */
    public static boolean isNeedShow = true;
    /**
     * Created only for a signed-in user, which is why onDestroy unregisters it only when non-null.
     */
    private MessageReceiver mMessageReceiver;
    // for receive customer defined message
    public static final String QUOTE_RECEIVED_ACTION = "com.ralvador.photogenic.QUOTE_RECEIVED_ACTION";
    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult.
     * Any other code goes to the superclass.
     */
    public static final int PERMISSION_CAMERA = 71;
    public static final int PERMISSION_LOCATION = 73;
    public static final int PERMISSION_PHOTO_PICKER = 74;
    View btnDync;
    View btnExplore;
    View btnMsg;
    View btnPersonal;
    RelativeLayout camera_rl;
    View menu_bar;
    RelativeLayout framelyt;
    /**
     * Loaded from preferences in onCreate. startup and onResume both read its user ID.
     */
    CustomerInfo customerInfo;
    // 客户上次定位数据
    private MapLocation location;
    /**
     * Created only for a signed-in user. Its listener stores each fix in location and calls
     * startup.
     */
    private MapLocationUtil mapLocationUtil;

    public MySharedPreferencesUtil PreferencesUtil = MyApplication.PreferencesUtil;
    /**
     * Key of the page now shown, 1 to 5. onClick compares against it to skip re-switching, and
     * onActivityResult uses it to route results to page 3 or 5.
     */
    Integer currentPage = 1;
    
    /**
     * Static unread badge. onResume shows or hides it.
     */
    public static ImageView msgnewImg;
    /**
     * First-run overlay over the menu. It is shown until MENU_GUIDE is stored as true.
     */
    private RelativeLayout menu_guide_mask;

    /**
     * 返回拦截处理
     */
    private long mPressedTime = 0;

    /**
     * Last fragment passed to openGalleryPresentation. closeGalleryPresentation acts only while it
     * is still visible.
     */
    ImagePresentFragment galleryFragment;

    @Override
    public void onClick(View v) {
        // Each menu view maps to a page key: dync 1, explore 2, camera 3, messages 4, personal 5.
        // Tapping the page already shown does nothing.
        switch (v.getId()) {
            case R.id.root_menu_dync_btn:
                if (currentPage != 1) {
                        switchPage(1);
                }
                break;
            case R.id.root_menu_explore_btn:
                if (currentPage != 2) {
                    switchPage(2);
                }
                break;
            case R.id.root_menu_msg_btn:
                if (currentPage != 4) {
                    switchPage(4);
                }
                break;
            case R.id.root_menu_personal_btn:
                if (currentPage != 5) {
                    switchPage(5);
                }
                break;
            case R.id.root_camera_rl:
                if (currentPage != 3) {
                    switchPage(3);
                }
                break;
            case R.id.root_menu_guide_mask:
                // Storing MENU_GUIDE as true keeps initViews from showing the mask on later
                // starts.
                PreferencesUtil.setBoolean(MySharedPreferencesUtil.MENU_GUIDE, true);
                menu_guide_mask.setVisibility(View.GONE);
                menu_guide_mask.destroyDrawingCache();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root_view);
        // Saves the running version name. SplashScreen compares it with the stored value to choose
        // between this screen and LauncherGuideActivity.
        String versionName = ((MyApplication) getApplication()).getVersionName();
        PreferencesUtil.setString("versionName", versionName);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // 检测用户是否已经登录
        customerInfo = PreferencesUtil.getObject("customerInfo", CustomerInfo.class);
        // A user counts as signed in only with a stored CustomerInfo whose user ID is non-null and
        // not empty, compared case-insensitively with the empty string.
        if (customerInfo != null && customerInfo.getUserId() != null && !customerInfo.getUserId().equalsIgnoreCase("")) {
            // 自动更新
            update();
            // 注册消息接收者
            registerMessageReceiver();

            // Location saved by SplashScreen under mapLocation.
            location = PreferencesUtil.getObject("mapLocation", MapLocation.class);
            // 开启定位
            mapLocationUtil = new MapLocationUtil(this, new MapLocationListener() {
                @Override
                public void locationSuccess(MapLocation data) {
                    // Each successful fix replaces the field, and startup runs once per such
                    // callback.
                    location = data;
                    startup();
                }
                @Override
                public void locationFailure(String errorInfo) {
                    Toast.makeText(RootViewActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
                }
            });
            // The cached location is used directly only with nonzero latitude and longitude and a
            // non-null, non-empty city. Otherwise a new fix is requested, and startup waits for
            // locationSuccess.
            if (location != null && location.getLat() != 0 && location.getLon() != 0 && location.getCity() != null && !"".equals(location.getCity())) {
                startup();
            } else {
                mapLocationUtil.startLocation();
            }
            fragmentManager = getSupportFragmentManager();
            // 初始化视图
            initViews();
        } else {
            // 跳转到登录
            Intent intent = new Intent(this, LoginActivity.class);
            // Without a signed-in user none of the setup above runs, and this activity closes once
            // LoginActivity is started.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Receiver and location client exist only after the signed-in branch of onCreate, hence
        // the null checks.
        if (mMessageReceiver != null) {
            unregisterReceiver(mMessageReceiver);
        }
        if (mapLocationUtil != null) {
            mapLocationUtil.destroyLocation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to page 1 re-enables quote pop-ups unless isNeedShow is false. onPause clears
        // isShow, so pop-ups stay off while this activity is paused.
        if (currentPage == 1 && isNeedShow) {
            isShow = true;
        }
        // The badge shows when either MessageListFragment's in-memory flag or the message database
        // reports unread messages for the current user.
        if (MessageListFragment.isNewMessage
                || (new MessageDb(this).haveUnReaded(customerInfo.getUserId()))) {
            msgnewImg.setVisibility(View.VISIBLE);
        } else {
            msgnewImg.setVisibility(View.GONE);
        }
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isShow = false;
        MobclickAgent.onPause(this);
    }

    // 接口-启动
    private void startup() {
        // Sends device and location details as one JSON parameter to base_url_v3 plus
        // device/startup with request code 111.
        String Url = getResources()
                .getString(R.string.base_url_v3) + "device/startup";
        JSONObject json = new JSONObject();
        try {
            String deviceName = Build.MODEL;
            String deviceOs = Build.VERSION.RELEASE;
            // Push registration ID, sent with an and_ prefix as deviceId.
            String deviceId = JPushInterface.getRegistrationID(this);
            double lon = location.getLon();
            double lat = location.getLat();
            // Removes every 市 character from the city name, so a city stored as X市 is sent as X.
            String cityName = location.getCity().replace("市", "");

            json.put("deviceId", "and_" + deviceId);
            json.put("userId", customerInfo.getUserId());
            json.put("loginType", PreferencesUtil.getString("loginType"));
            json.put("lon", lon);
            json.put("lat", lat);
            json.put("cityName", cityName);
            json.put("deviceName", deviceName);
            // The release string is appended with no separator, so release 8.1.0 becomes
            // android8.1.0.
            json.put("deviceOs", "android" + deviceOs);
            getHttpJSON01(Url, 111, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void initViews() {
        // The four menu buttons must be found before switchPage runs, because switchImgState
        // touches all of them.
        btnDync = findViewById(R.id.root_menu_dync_btn);
        btnExplore = findViewById(R.id.root_menu_explore_btn);
        btnMsg = findViewById(R.id.root_menu_msg_btn);
        btnPersonal = findViewById(R.id.root_menu_personal_btn);

        // One fragment per page key, matching the keys used by switchPage and onActivityResult.
        super.addFragment(1, new DyncFragment());
        super.addFragment(2, new FindFragment());
        super.addFragment(3, new DyncEditFragment());
        super.addFragment(4, new MessageListFragment());
        super.addFragment(5, new PersonalCenterFragment());

        menu_bar = findViewById(R.id.root_menu_bar);
        framelyt = (RelativeLayout) findViewById(R.id.framelyt);
        camera_rl = (RelativeLayout) findViewById(R.id.root_camera_rl);
        
        msgnewImg = (ImageView) findViewById(R.id.msg_new_img);
        menu_guide_mask = (RelativeLayout) findViewById(R.id.root_menu_guide_mask);
        // The guide mask shows until a tap on it stores MENU_GUIDE as true.
        if (!PreferencesUtil.getBoolean(MySharedPreferencesUtil.MENU_GUIDE)) {
            menu_guide_mask.setVisibility(View.VISIBLE);
        }

        // Page 4 is shown first, then page 1. The user lands on page 1, with isShow set from
        // isNeedShow.
        switchPage(4);
        switchPage(1);
    }

    public void switchPage(Integer pageIndex) {
        // For each key 1 to 5 it recreates the fragment when its map slot is empty, highlights the
        // matching menu button, shows the fragment and records currentPage. Only page 1 can set
        // isShow to true, and keys outside 1 to 5 change nothing.
        switch (pageIndex) {
            case 1:
                if (isNeedShow) {
                    isShow = true;
                } else {
                    isShow = false;
                }
                // A recreated fragment is put straight into fragmentHashMap rather than through
                // addFragment.
                if (fragmentHashMap.get(1) == null)
                    fragmentHashMap.put(1, new DyncFragment());
                switchImgState(btnDync);
                changeFrament(fragmentHashMap.get(1));
                currentPage = 1;
                break;
            case 2:
                isShow = false;
                if (fragmentHashMap.get(2) == null)
                    fragmentHashMap.put(2, new FindFragment());
                switchImgState(btnExplore);
                changeFrament(fragmentHashMap.get(2));
                currentPage = 2;
                break;
            case 3:
                isShow = false;
                if (fragmentHashMap.get(3) == null)
                    fragmentHashMap.put(3, new DyncEditFragment());
                // The camera page has no menu button of its own, so all four buttons end up
                // unselected.
                switchImgState(null);
                changeFrament(fragmentHashMap.get(3));
                currentPage = 3;
                break;
            case 4:
                isShow = false;
                if (fragmentHashMap.get(4) == null)
                    fragmentHashMap.put(4, new MessageListFragment());
                switchImgState(btnMsg);
                changeFrament(fragmentHashMap.get(4));
                currentPage = 4;
                break;
            case 5:
                isShow = false;
                if (fragmentHashMap.get(5) == null)
                    fragmentHashMap.put(5, new PersonalCenterFragment());
                switchImgState(btnPersonal);
                changeFrament(fragmentHashMap.get(5));
                currentPage = 5;
                break;
        }
    }

    /**
     * Clears the selected state on all four buttons and then selects the given one. Null leaves
     * none selected.
     */
    public void switchImgState(View selected) {
        btnDync.setSelected(false);
        btnExplore.setSelected(false);
        btnMsg.setSelected(false);
        btnPersonal.setSelected(false);
        if (selected != null)
            selected.setSelected(true);
    }

    public boolean checkAndRequestPermission(int permissionCode) {
        // Below Android 6.0 no runtime check happens and true is returned. Otherwise a missing
        // permission starts a request and returns false, so the caller should stop and let the
        // user retry after onRequestPermissionsResult. Unknown codes return true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (permissionCode) {
                case PERMISSION_CAMERA:
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA},
                                PERMISSION_CAMERA);
                        return false;
                    }
                    break;
                case PERMISSION_LOCATION:
                    if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                PERMISSION_LOCATION);
                        return false;
                    }
                    break;
                case PERMISSION_PHOTO_PICKER:
                    // The photo picker needs both storage read and camera. If either is missing,
                    // both are requested together.
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            || checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.CAMERA},
                                PERMISSION_PHOTO_PICKER);
                        return false;
                    }
                    break;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is read, so for the photo picker the toast depends on
        // storage read alone. Location results produce no message.
        switch (requestCode) {
            case PERMISSION_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Asks the user to tap again, since the action that triggered the request did
                    // not go ahead.
                    Toast.makeText(this, "授权成功，请重新点击", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "(°□°；)", Toast.LENGTH_SHORT).show();
                }
                break;
            case PERMISSION_LOCATION:
                break;
            case PERMISSION_PHOTO_PICKER:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "授权成功，请重新点击", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * URL-encodes the whole JSON as UTF-8 into a single param query parameter and sends it through
     * HttpUtil. For example, {"a":1} becomes url?param=%7B%22a%22%3A1%7D.
     */
    public void getHttpJSON01(String url, int requestCode, JSONObject json) {
        String tmp;
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            Log.i("response", json.toString());
            tmp = URLEncoder.encode(json + "", "utf-8");
            params.put("param", tmp);
            if (params == null)
                params = new HashMap<String, String>();
            StringBuilder encodedParams = new StringBuilder();
            int index = 0;
            // index adds an ampersand only between entries. With the single param entry the result
            // is just param= followed by the encoded JSON.
            for (Map.Entry<String, String> p : params.entrySet()) {
                if (index > 0) encodedParams.append('&');
                index++;
                encodedParams.append(p.getKey()).append('=').append(p.getValue());
            }

            HttpUtil httpUtil = new HttpUtil(this);
            httpUtil.HttpRequest(true, url + "?"
                    + encodedParams.toString(), "", requestCode);
            // The listener ignores every result, so the request's reply is not used here.
            httpUtil.setOnHttpRequestListener(new HttpUtil.httpRequestListener() {

                @Override
                public void onAfterHttpRequest(int requestCode, Object result) {
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

        // closeGalleryPresentation returns true when it has started closing the gallery. In that
        // case the press does nothing else.
        if (!closeGalleryPresentation()) {
            // 判断上次返回时间和这次返回的时间间隔是否大于2000毫秒
            long mNowTime = System.currentTimeMillis();
            if ((mNowTime - mPressedTime) > 2000) {
                // 大于，则提示再次点击按钮退出应用
                Toast.makeText(this, getString(R.string.desc_exit_app), Toast.LENGTH_SHORT).show();
                mPressedTime = mNowTime;
            } else {
                // 小于，终止
                MyApplication.isBackground = true;
                // Flags the app as background, notifies the analytics agent, finishes and kills
                // the process, so nothing of the app keeps running.
                MobclickAgent.onKillProcess(this);
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go only to the fragment of the current page. Page 3 first hands them to its
        // share helper when it has one. On pages other than 3 and 5 only the superclass sees them.
        if (currentPage == 3) {
            if (((DyncEditFragment)(fragmentHashMap.get(3))).umShareUtil != null) {
                ((DyncEditFragment) (fragmentHashMap.get(3))).umShareUtil.onActivityResultCallback(requestCode, resultCode, data);
            }
            fragmentHashMap.get(3).onActivityResult(requestCode, resultCode, data);
        } else if (currentPage == 5) {
            fragmentHashMap.get(5).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Required by ArticleListFragment's listener interface. It does nothing.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    // 检查更新
    public void update() {
        // 参数为true，则为只在wifi下启动检测更新
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        OnlineConfigAgent.getInstance().updateOnlineConfig(this);
        // upgrade_mode is a semicolon-separated list of entries. When it is empty or missing, no
        // update check runs at all.
        String upgrade_mode = OnlineConfigAgent.getInstance().getConfigParams(this, "upgrade_mode");
        if (TextUtils.isEmpty(upgrade_mode)) {
            return;
        }

        String[] upgrade_mode_array = upgrade_mode.split(";");
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        // Any non-empty upgrade_mode starts both a normal and a forced update check, whatever its
        // entries contain.
        UmengUpdateAgent.update(this); // 手动检测更新
        UmengUpdateAgent.forceUpdate(this.getApplication());
        for (String mode : upgrade_mode_array) {
            String versionCode = ((MyApplication) getApplication()).getVersionCode() + "";
            versionCode += "f"; // 更新类型

            // An entry equal to this build's version code with an f suffix, e.g. 42f for version
            // code 42, installs a dialog listener. With that listener, any button status other
            // than 5 closes the app.
            if(mode.equals(versionCode)) {
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

                    @Override
                    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {

                    }
                });
                UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

                    @Override
                    public void onClick(int status) {
                        switch (status) {
                            // Status 5 keeps the app running. Every other status finishes the
                            // activity and kills the process.
                            case 5:
                                break;
                            default:
                                // 退出应用
                                MobclickAgent.onKillProcess(RootViewActivity.this);
                                finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                                break;
                        }
                    }
                });
                // Stops at the first matching entry, so the listeners are set at most once per
                // call.
                break;
            }
        }
    }

    @Override
    public void openGalleryPresentation(ImagePresentFragment fragment) {
        // A null fragment is ignored. Otherwise it replaces whatever is in root_gallery_container
        // and goes on the back stack, so closing can pop it.
        if (fragment != null) {
            galleryFragment = fragment;
            getSupportFragmentManager().beginTransaction().replace(
                    R.id.root_gallery_container, fragment).addToBackStack(null).commit();
        }
    }

    @Override
    public boolean closeGalleryPresentation() {
        // Returns true as soon as the exit animation starts. The back stack is popped later, in
        // the animation's callback, and only if it has entries.
        boolean res = false;
        if (galleryFragment != null && galleryFragment.isVisible()) {
            galleryFragment.runExitAnimation(new Runnable() {
                @Override
                public void run() {
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getSupportFragmentManager().popBackStack();
                    }
                }
            });
            res = true;
        }
        return res;
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Listens only for QUOTE_RECEIVED_ACTION, at system-high priority. It stays registered
        // until onDestroy.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(QUOTE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    /**
     * Opens QuoteInvitationActivity with the invitation ID and notification ID held in
     * MyApplication. It does so only while the app is not flagged as background and isShow is
     * true.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (QUOTE_RECEIVED_ACTION.equals(intent.getAction())) {
                if (!MyApplication.isBackground && isShow) {
                    Intent intent1 = new Intent(RootViewActivity.this, QuoteInvitationActivity.class);
                    intent1.putExtra("dyncId", MyApplication.invitationDyncId);
                    intent1.putExtra("notificationId", MyApplication.notificationId);
                    RootViewActivity.this.startActivity(intent1);
                }
            }
        }
    }
}
