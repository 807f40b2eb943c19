/*
 * Collects a delivery address (name, phone, street text and a province/city/county region picked
 * in a three-tab dialog), posts it to the server and returns the new address id to the caller.
 * Region data comes from AreaData into provinceList. One AddressAdapter and one ListView in the
 * dialog show whichever level currentIndex points at. Item clicks fill province, city and county
 * in turn: each pick clears the levels below and, after delayTime, moves to the next tab, and
 * finishing writes the names into locationText and shows a postage hint. The add button runs
 * preAddAddress, then recordAddress, whose reply arrives in onAfterHttpRequest.
 */
package com.ralvador.photogenic.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.tdrjsdk.activity.BaseActivity;
import com.example.tdrjsdk.sharedpreferences.MySharedPreferencesUtil;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.adapter.AddressAdapter;
import com.ralvador.photogenic.info.AddressInfo;
import com.ralvador.photogenic.info.AreaInfo;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.view.AreaData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends BaseActivity {
    EditText nameText;
    EditText telText;
    EditText addressText;
    TextView locationText;
    TextView hintText;
    AreaData areaData;
    ListView listview;
    AddressAdapter adapter;
    int R_HTTP_LOCATIONS = 1;
    /**
     * Rows currently given to the adapter. This is often the very list object held by provinceList
     * or an area's sub-list, so isSelect flags set on its items stay on the shared AreaInfo
     * objects across tab switches.
     */
    ArrayList<AreaInfo> dataList = new ArrayList<AreaInfo>();
    /**
     * Index picked at each level (province, city, county) within the list shown for that level; -1
     * means nothing picked yet. A pick at one level resets the lower ones to -1.
     */
    public int leftposition = -1;
    public int centerposition = -1;
    public int rightposition = -1;
    /**
     * Set when a selection reaches its last level; getLocations clears it again.
     */
    boolean isFinish = false;
    /**
     * Milliseconds between a row pick and the switch to the next tab, so the highlighted row is
     * visible before the list changes.
     */
    int delayTime = 500;
    List<AreaInfo> provinceList;
    /**
     * The picked areas. City and county are nulled when a higher level is picked again, and county
     * stays null when the chosen city has no sub-areas.
     */
    AreaInfo province;
    AreaInfo city;
    AreaInfo county;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            // Reloads the area data, which resets every level's pick, before opening the region
            // dialog.
            case R.id.location:
                getLocations();
                showShareDialog();
                break;
            case R.id.add_address_btn:
                // The address is posted only when every field passed its check.
                boolean flag = preAddAddress();
                if (flag) {
                    recordAddress();
                }
                break;
        }
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_address;
    }

    @Override
    public void initViews() {
        areaData = new AreaData(this);
        nameText = (EditText) findViewById(R.id.name);
        telText = (EditText) findViewById(R.id.tel);
        addressText = (EditText) findViewById(R.id.address);
        locationText = (TextView) findViewById(R.id.location);
        hintText = (TextView) findViewById(R.id.hint);
        // The dialog layout is set up first because every handler below reaches the dialog's views
        // through shareUtil.holderView.
        initShareDialog(R.layout.dialog_address);

        shareUtil.holderView.setViewClick(R.id.dismiss_btn,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissShareDialog();
                    }
                }
        );
        // Province tab: rebuilds the list from provinceList in full, whatever picks exist at
        // deeper levels.
        shareUtil.holderView.setViewClick(R.id.left,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setSelected(true);
                        shareUtil.holderView.getView(R.id.center).setSelected(false);
                        shareUtil.holderView.getView(R.id.right).setSelected(false);
                        currentIndex = 0;
                        moveTabImg();
                        dataList = new ArrayList<AreaInfo>();
                        for (int i = 0; i < provinceList.size(); i++) {
                            AddressInfo addressInfo = new AddressInfo();
                            AreaInfo areaInfo = provinceList.get(i);
                            if (leftposition == i) {
                                addressInfo.isSelect = true;
                            }
                            dataList.add(areaInfo);
                        }
                        adapter.setListObj(dataList);
                        adapter.notifyDataSetChanged();
                    }
                }
        );
        // City tab: refused with a toast until a province is picked; otherwise it lists the
        // province's sub-areas and re-marks the row at centerposition.
        shareUtil.holderView.setViewClick(R.id.center,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (leftposition == -1) {
                            toast("请先选择省份！");
                        } else {
                            v.setSelected(true);
                            shareUtil.holderView.getView(R.id.left).setSelected(false);
                            shareUtil.holderView.getView(R.id.right).setSelected(false);
                            currentIndex = 1;
                            moveTabImg();
                            dataList = new ArrayList<AreaInfo>();
                            for (int i = 0; i < province.getSubList().size(); i++) {
                                AreaInfo areaInfo = province.getSubList().get(i);
                                if (centerposition == i) {
                                    areaInfo.isSelect = true;
                                }
                                dataList.add(areaInfo);
                            }
                            adapter.setListObj(dataList);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
        );
        // County tab: needs both a province and a city. When the city has no sub-areas, the tab
        // highlight and indicator still move, but the list keeps its current rows.
        shareUtil.holderView.setViewClick(R.id.right,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (leftposition == -1) {
                            toast("请先选择省份!");
                        } else if (centerposition == -1) {
                            toast("请先选择城市!");
                        } else {
                            v.setSelected(true);
                            shareUtil.holderView.getView(R.id.center).setSelected(false);
                            shareUtil.holderView.getView(R.id.left).setSelected(false);
                            currentIndex = 2;
                            moveTabImg();
                            dataList = new ArrayList<AreaInfo>();
                            if (city.getSubList() != null && city.getSubList().size() > 0) {
                                for (int i = 0; i < city.getSubList().size(); i++) {
                                    AreaInfo countyInfo = city.getSubList().get(i);
                                    if (rightposition == i) {
                                        countyInfo.isSelect = true;
                                    }
                                    dataList.add(countyInfo);
                                }
                                adapter.setListObj(dataList);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
        );

        // One adapter serves all three levels; setListObj swaps its rows whenever the tab changes.
        listview = (ListView) shareUtil.holderView.getView(R.id.listview);
        adapter = new AddressAdapter(this);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // currentIndex tells which level the tapped row belongs to. Example: tapping row 3
                // on the province tab sets leftposition to 3, clears city and county, marks only
                // row 3, and after delayTime shows that province's cities on tab 1.
                if (currentIndex == 0) {
                    leftposition = position;
                    province = adapter.getItem(position);
                    city = null;
                    county = null;
                    centerposition = -1;
                    rightposition = -1;
                    adapter.getItem(position).setIsSelect(true);
                    // Single choice: every row other than the tapped one is unmarked, so at most
                    // one row per level shows as selected.
                    for (int k = 0; k < adapter.getCount(); k++) {
                        if (k != position) {
                            adapter.getItem(k).setIsSelect(false);
                        }
                    }
                    adapter.notifyDataSetChanged();

                    // Runs on the main thread after delayTime and reads province when it runs, so
                    // a second quick tap changes which sub-list appears.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shareUtil.holderView.getView(R.id.center).setSelected(true);
                            shareUtil.holderView.getView(R.id.left).setSelected(false);
                            shareUtil.holderView.getView(R.id.right).setSelected(false);
                            currentIndex = 1;
                            moveTabImg();
                            // The cast requires getSubList to return an ArrayList; any other List
                            // type throws ClassCastException.
                            dataList = (ArrayList<AreaInfo>) province.getSubList();
                            adapter.setListObj(dataList);
                            adapter.notifyDataSetChanged();
                        }
                    }, delayTime);
                } else if (currentIndex == 1) {
                    // City pick: county and rightposition are cleared because any earlier county
                    // belonged to the previous city.
                    centerposition = position;
                    city = adapter.getItem(position);
                    county = null;
                    rightposition = -1;
                    adapter.getItem(position).isSelect = true;
                    for (int k = 0; k < adapter.getCount(); k++) {
                        if (k != position) {
                            adapter.getItem(k).isSelect = false;
                        }
                    }
                    adapter.notifyDataSetChanged();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A city without counties ends the selection at city level; the county was
                            // cleared when the city was picked.
                            if (city.getSubList() != null && city.getSubList().size() > 0) {
                                shareUtil.holderView.getView(R.id.center).setSelected(false);
                                shareUtil.holderView.getView(R.id.left).setSelected(false);
                                shareUtil.holderView.getView(R.id.right).setSelected(true);
                                currentIndex = 2;
                                moveTabImg();
                                dataList = (ArrayList<AreaInfo>) city.getSubList();
                                adapter.setListObj(dataList);
                            } else {
                                // Ends at city level. county is null here, so locationText gets
                                // the province and city names joined, the dialog closes, and the
                                // tabs return to the province level for the next opening.
                                isFinish = true;
                                if (isFinish) {
                                    if (county != null) {
                                        locationText.setText(province.getAreaName() + city.getAreaName() + county.getAreaName());
                                    } else {
                                        locationText.setText(province.getAreaName() + city.getAreaName());
                                    }
                                    dismissShareDialog();
                                    currentIndex = 0;
                                    moveTabImg();
                                    shareUtil.holderView.getView(R.id.left).setSelected(true);
                                    shareUtil.holderView.getView(R.id.center).setSelected(false);
                                    shareUtil.holderView.getView(R.id.right).setSelected(false);
                                    showPostageHint();
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }, delayTime);
                } else if (currentIndex == 2) {
                    // A county pick completes the selection; unlike the higher levels, there is
                    // nothing below it to clear.
                    rightposition = position;
                    county = adapter.getItem(position);
                    adapter.getItem(position).isSelect = true;
                    for (int k = 0; k < adapter.getCount(); k++) {
                        if (k != position) {
                            adapter.getItem(k).isSelect = false;
                        }
                    }
                    adapter.notifyDataSetChanged();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Writes the three joined area names, closes the dialog, moves the
                            // indicator and highlight back to the province tab and shows the
                            // postage hint for the chosen city.
                            isFinish = true;
                            if (isFinish) {
                                if (county != null) {
                                    locationText.setText(province.getAreaName() + city.getAreaName() + county.getAreaName());
                                } else {
                                    locationText.setText(province.getAreaName() + city.getAreaName());
                                }
                                dismissShareDialog();
                                currentIndex = 0;
                                moveTabImg();
                                shareUtil.holderView.getView(R.id.left).setSelected(true);
                                shareUtil.holderView.getView(R.id.center).setSelected(false);
                                shareUtil.holderView.getView(R.id.right).setSelected(false);
                                showPostageHint();
                            }
                        }
                    }, delayTime);
                }
            }
        });
        // The tab indicator is measured before getLocations fills the list, and the province tab
        // starts highlighted. getLocations needs the adapter created above.
        initTabImage();
        shareUtil.holderView.getView(R.id.left).setSelected(true);
        getLocations();
    }

    /**
     * Checks the fields in screen order and stops at the first empty one with a toast; returns
     * true only if all four hold text. Example: name filled and phone empty gives the phone-number
     * toast and false. Text of only spaces is not equal to "" and passes.
     */
    public boolean preAddAddress() {
        boolean flag = false;

        if (nameText.getText().toString().equals("")) {
            toast("收货人姓名不能为空!");
        } else if (telText.getText().toString().equals("")) {
            toast("手机号码不能为空!");
        } else if (locationText.getText().toString().equals("")) {
            toast("收货地址不能为空!");
        } else if (addressText.getText().toString().equals("")) {
            toast("街道门牌号不能为空!");
        } else {
            flag = true;
        }

        return flag;
    }

    /**
     * Position of the tab
     */
    int mOffset;
    /**
     * width is the cursor bitmap's pixel width; currentIndex is the active level: 0 province, 1
     * city, 2 county.
     */
    int width;
    ImageView mTabImg;
    int currentIndex = 0;

    /**
     * Initialize the tab position
     */
    public void initTabImage() {
        mTabImg = (ImageView) shareUtil.holderView.getView(R.id.tab_img);
        Bitmap tabbg = BitmapFactory.decodeResource(getResources(), R.drawable.cursorview);
        width = tabbg.getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // Centres the cursor inside one third of the screen. Example: a 1080 px screen and a 120
        // px cursor give (360 − 120) / 2 = 120, so tabs are 120·2 + 120 = 360 px apart.
        mOffset = (screenWidth / 3 - width) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(mOffset, 0);
        mTabImg.setImageMatrix(matrix);
        ViewGroup.LayoutParams lp = mTabImg.getLayoutParams();
        // The image view spans one tab's width, so the matrix offset centres the cursor within
        // that tab.
        lp.width = screenWidth / 3;
        mTabImg.setLayoutParams(lp);
        // Sets the animation start to one tab step, mOffset·2 + width.
        one = mOffset * 2 + width;
    }

    /**
     * Start x of the next tab animation; moveTabImg replaces it with each animation's end point.
     */
    int one;

    /**
     * Compares the chosen city's name with the Nanjing city name. A match shows the Nanjing
     * free-shipping notice; any other city shows the notice asking for 10 extra yuan postage. Both
     * callers run after a city is picked, so city is set.
     */
    private void showPostageHint() {
        if ("南京市".equalsIgnoreCase(city.getAreaName())) {
            hintText.setText("目前仅支持南京地区包邮，其他地区需补邮费");
        } else {
            hintText.setText("您填写的地址不是南京，需要再支付10元邮费，谢谢理解");
        }
    }

    /**
     * Move the tab indicator to the current index
     */
    public void moveTabImg() {
        // Target x is one tab step per index. Example with a 360 px step: currentIndex 2 gives
        // 720, so the cursor slides from one to 720 over 300 ms and stays there because of
        // setFillAfter.
        int two = (mOffset * 2 + width) * currentIndex;
        Animation animation = new TranslateAnimation(one, two, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(300);
        mTabImg.startAnimation(animation);
        one = two;
    }

    /**
     * Reloads provinces from a fresh AreaData and shows them, then resets every level's pick and
     * the finish flag. The cast requires getAreaInfoList to return an ArrayList.
     */
    public void getLocations() {
        areaData = new AreaData(this);
        provinceList = areaData.getAreaInfoList();
        dataList = (ArrayList<AreaInfo>) provinceList;
        adapter.setListObj(dataList);
        adapter.notifyDataSetChanged();

        leftposition = -1;
        centerposition = -1;
        rightposition = -1;
        isFinish = false;
    }

    int R_HTTP_RECORD = 1;

    /**
     * Posts the address to address/saveUserAddress for the user id kept in shared preferences
     * under customerInfo; the reply comes back in onAfterHttpRequest under R_HTTP_RECORD.
     */
    public void recordAddress() {
        String Url = getResources().getString(R.string.base_url) + "address/saveUserAddress";
        // Parameters
        JSONObject json = new JSONObject();
        MySharedPreferencesUtil util = new MySharedPreferencesUtil(this);
        CustomerInfo customerInfo = util.getObject("customerInfo", CustomerInfo.class);
        try {
            json.put("userId", customerInfo.getUserId());
            json.put("realName", nameText.getText().toString());
            json.put("telephone", telText.getText().toString());
            // regionCodeAll carries the joined area names shown in locationText. regionCode is the
            // code of the deepest level picked: the county if there is one, otherwise the city.
            json.put("regionCodeAll", locationText.getText().toString());
            json.put("regionCode", county == null ? city.getAreaCode() : county.getAreaCode());
            json.put("address", addressText.getText().toString());
            getHttpJSON01(Url, R_HTTP_RECORD, json);
        } catch (JSONException e) {
            // A JSONException from any put skips the request; only a stack trace is printed.
            e.printStackTrace();
        }
    }

    @Override
    public void onAfterHttpRequest(int requestCode, Object result) {
        // State "1" with a non-empty addressId hands that id back under result code 201 and
        // closes. State "1" without an id does nothing. Any other state shows the server's msg,
        // and a null result shows a network-error toast.
        if (requestCode == R_HTTP_RECORD) {
            if (result != null) {
                JSONObject json = (JSONObject) result;
                String state = json.optString("state");
                String msg = json.optString("msg");
                if (state.equals("1")) {
                    String addressId = json.optString("addressId");
                    if (addressId != null && !addressId.equals("")) {
                        Intent intent = getIntent();
                        Bundle bundle = new Bundle();
                        bundle.putString("addressId", addressId);
                        intent.putExtras(bundle);
                        setResult(201, intent);
                        finish();
                    }
                } else {
                    // Failure
                    toast(msg);
                }
            } else {
                toast("网络异常!");
            }
        }
    }
}
