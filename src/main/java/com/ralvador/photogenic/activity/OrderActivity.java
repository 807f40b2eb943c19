/*
 * Shows the user's orders in four tabs, with a sliding cursor under the selected tab. initViews
 * sizes the cursor and requests the order list for the stored customer. The reply is sorted by
 * status into orderListMap, one OrderListFragment is built per tab under keys 1 to 4, and the tab
 * held in first is shown. Tapping a tab sets first to a value from 0 to 3, slides the cursor, and
 * shows fragment first + 1. The cursor animation relies on the mOffset, width and one values set
 * by initTabImage, so initTabImage must run before moveTabImg.
 */
package com.ralvador.photogenic.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.example.tdrjsdk.activity.BaseActivity;
import com.example.tdrjsdk.sharedpreferences.MySharedPreferencesUtil;
import com.google.gson.Gson;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.fragment.OrderListFragment;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.info.OrderInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends BaseActivity {
    public static final Integer HTTP_ORDER_LIST = 100;

    ImageView mTabImg;
    /**
     * width is the cursor bitmap's width, mOffset is the margin that centres it in a quarter of
     * the screen, and one is the x where the next slide starts.
     */
    int mOffset, width, one;
    FragmentManager fragmentManager;

    HashMap<Integer, OrderListFragment> fragmentHashMap = new HashMap<Integer, OrderListFragment>();
    HashMap<Integer, ArrayList<OrderInfo>> orderListMap = new HashMap<Integer, ArrayList<OrderInfo>>();

    /**
     * Index of the selected tab, from 0 to 3; the fragment key is always this value plus one.
     */
    int first = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.state_not_start:
                first = 0;
                moveTabImg();
                switchFragment(fragmentHashMap.get(1));
                break;
            case R.id.state_start:
                first = 1;
                moveTabImg();
                switchFragment(fragmentHashMap.get(2));
                break;
            case R.id.state_finish:
                first = 2;
                moveTabImg();
                switchFragment(fragmentHashMap.get(3));
                break;
            case R.id.state_dismiss:
                first = 3;
                moveTabImg();
                switchFragment(fragmentHashMap.get(4));
                break;
        }
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_order;
    }

    @Override
    public void initViews() {
        isExitActivity = true;
        initTabImage();

        fragmentManager = getFragmentManager();

        getUserOrderList();
    }

    public void initTabImage(){
        mTabImg = (ImageView) findViewById(R.id.tab_img);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cursorview);
        width = bitmap.getWidth();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // Example: a 1080-pixel screen and a 100-pixel cursor give quarters of 270 pixels and
        // mOffset = (270 - 100) / 2 = 85, so the bitmap sits 85 pixels in from each side of its
        // quarter.
        mOffset = (screenWidth / 4 - width)  / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(mOffset, 0);
        mTabImg.setImageMatrix(matrix);
        ViewGroup.LayoutParams lp = mTabImg.getLayoutParams();
        // The view is one quarter of the screen wide, so the matrix offset centres the bitmap
        // inside it.
        lp.width = screenWidth / 4;
        mTabImg.setLayoutParams(lp);
        // With the numbers above, this step is 85 * 2 + 100 = 270, one quarter of the screen.
        one = mOffset * 2 + width;//图的滚动偏移量计算
    }

    public void moveTabImg(){
        // The target x is first times one tab step. With a 270-pixel step, tapping the third tab
        // (first = 2) targets 540, and the slide starts from the previous end held in one.
        int two = (mOffset * 2 + width) * first;
        Animation animation = new TranslateAnimation(one, two, 0, 0);//平移动画
        animation.setFillAfter(true);//动画终止时停留在最后一帧，不然会回到没有执行前的状态
        animation.setDuration(300);//动画持续时间
        mTabImg.startAnimation(animation);//是用ImageView来显示动画的
        one = two;//移动后更新偏移量
    }

    public void switchFragment(Fragment fragment){
        // Before the order list arrives there is no tab fragment yet; the reply shows the tapped tab.
        if (fragment == null) return;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.order_list, fragment);
        fragmentTransaction.commit();
    }

    public void initFragmentWithOrderArray(JSONArray orderArray) {
        // Each order is parsed with Gson from its JSON text; a missing status or shoot rate is
        // treated as 1 before sorting.
        for(int i = 0; i < orderArray.length(); i++){
            JSONObject obj = orderArray.optJSONObject(i);
            OrderInfo orderInfo = new Gson().fromJson(obj.toString(), OrderInfo.class);
            if(orderInfo != null) {
                if (orderInfo.getOrderStatus() == null) orderInfo.setOrderStatus(1);
                if (orderInfo.getOrderShootRate() == null) orderInfo.setOrderShootRate(1);
                // Orders are sorted into tab keys. Status 1, and status 2 with shoot rate 1, go to
                // tab 1; status 2 with any other rate goes to tab 2; status 3 goes to tab 3;
                // status 4, 5 or any other value goes to tab 4. For example, status 2 with rate 3
                // lands in tab 2.
                switch (orderInfo.getOrderStatus()) {
                    case 1:
                        //未开始
                        addOrder2Map(1, orderInfo);
                        break;
                    case 2:
                        //开始
                        if (orderInfo.getOrderShootRate() == 1) {
                            //未开始
                            addOrder2Map(1, orderInfo);
                        } else {
                            addOrder2Map(2, orderInfo);
                        }
                        break;
                    case 3:
                        //已完成
                        addOrder2Map(3, orderInfo);
                        break;
                    case 4:
                    case 5:
                        //都归为订单撤销
                        addOrder2Map(4, orderInfo);
                        break;
                    default:
                        //同订单撤销
                        addOrder2Map(4, orderInfo);
                        break;
                }
            }
        }

        // Every tab gets a fragment, with an empty list when no order fell into it, so later taps
        // find a fragment for every key.
        for (int j = 1; j <= 4; j++) {
            OrderListFragment orderListFragment = OrderListFragment.newInstance(this, orderListMap.containsKey(j) ? orderListMap.get(j) : new ArrayList<OrderInfo>());
            fragmentHashMap.put(j, orderListFragment);
        }

        // The tab under the cursor is shown, tab 1 unless another was tapped while loading.
        switchFragment(fragmentHashMap.get(first + 1));
    }

    /**
     * Creates the list for a key on first use; within each tab, orders keep the order in which the
     * reply listed them.
     */
    public void addOrder2Map(Integer listIndex, OrderInfo orderInfo){
        ArrayList<OrderInfo> list = orderListMap.get(listIndex);
        if(list == null) list = new ArrayList<>();
        list.add(orderInfo);
        orderListMap.put(listIndex, list);
    }

    public void getUserOrderList(){
        String Url = getResources().getString(R.string.base_url)  + "order/userOrderList";
        JSONObject json = new JSONObject();
        MySharedPreferencesUtil sharedPreferencesUtil = new MySharedPreferencesUtil(this);
        CustomerInfo customerInfo = sharedPreferencesUtil.getObject("customerInfo", CustomerInfo.class);
        // Without a stored customer no request is sent, so no tab fragments are built and tapping
        // a tab shows nothing.
        if(customerInfo != null) {
            try {
                json.put("userId", customerInfo.getUserId());
                getHttpJSON01(Url, HTTP_ORDER_LIST, json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onAfterHttpRequest(int requestCode, Object result) {
        // Only a state of "1" builds the tabs; any other reply, or a null result, leaves the
        // screen as it is.
        if(requestCode == HTTP_ORDER_LIST && result != null){
            JSONObject json = (JSONObject) result;
            String state = json.optString("state");
            String msg = json.optString("msg");
            if(state.equals("1")){
                JSONArray orderArray = json.optJSONArray("orderList");
                initFragmentWithOrderArray(orderArray);
            }
        }
    }
}
