/*
 * Shows one order's detail and progress and routes to the next step. initViews reads the order
 * from the "orderInfo" extra, and onResume fetches order/orderDetail for its id on every resume.
 * onAfterHttpRequest hands a successful reply to handleOrderDetailReq, which fills the labels,
 * stores the shoot rate back into orderInfo, picks a progress stage through switchProcess, and
 * builds the item list sized by setListViewHeightBasedOnChildren. onClick then uses that stored
 * rate to choose which screen the process button opens, and the "from" extra decides where back
 * navigation goes.
 */
package com.ralvador.photogenic.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.tdrjsdk.activity.BaseActivity;
import com.example.tdrjsdk.view.CircularImage;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.adapter.OrderFitItemAdapter;
import com.ralvador.photogenic.info.FitItemInfo;
import com.ralvador.photogenic.info.OrderInfo;
import com.ralvador.photogenic.oss.OSSURL;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity {

    OrderInfo           orderInfo;
    /**
     * Name of the launching screen from the "from" extra, possibly null; it is compared
     * case-insensitively with "OrderListFragment" in onClick and "PhotoGridThumbActivity" in
     * onKeyDown to pick the back destination.
     */
    String              from;

    ImageView           processBarIV;
    TextView            orderProcessText1;
    TextView            orderProcessText2;
    TextView            orderProcessText3;
    Button              orderProcessBtn;
    TextView            orderProcessHint;

    CircularImage       avatarIV;
    TextView            photographerNameTV;
    ImageView           photographerTel;
    TextView            orderDetailReserveDateTV;
    TextView            orderDetailPlaceTV;
    TextView            orderDetailGoodsTV;
    TextView            orderDetailCustTV;
    LinearLayout        addressLyt;
    TextView            nameTV;
    TextView            telTV;
    TextView            addressdetailTV;
    View                fitListDevider;
    View                addressDevider;
    ListView            fitListLV;
    RelativeLayout      waitingStartLyt;
    RelativeLayout      processHintLyt;

    OrderFitItemAdapter orderFitItemAdapter;

    /**
     * Request code for the detail fetch, matched in onAfterHttpRequest.
     */
    Integer HTTP_REQ_ORDER_DETAIL    = 100;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                // Coming from the order list, the toolbar back just pops this screen; from
                // anywhere else it goes to RootViewActivity with CLEAR_TOP, closing the screens
                // above it.
                if( from != null && from.equalsIgnoreCase("OrderListFragment") ){
                    this.onBackPressed();
                }
                else {
                    Intent intent = new Intent(this, RootViewActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;
            case R.id.order_process_btn:
                Intent intent = null;
                // Reads the rate handleOrderDetailReq last stored, or the one from the intent
                // before the first reply arrives; only rates 3, 4, 5 and 9 open a screen, each
                // given the same orderInfo, and these are the rates for which handleOrderDetailReq
                // sets a button label. Any other rate does nothing.
                switch (orderInfo.getOrderShootRate()){
                    case 3:
                        intent = new Intent(this, PhotoGridThumbActivity.class);
                        intent.putExtra("orderInfo", orderInfo);
                        startActivity(intent);
                        break;
                    case 4:
                        intent = new Intent(this, ConfirmSelectImageActivity.class);
                        intent.putExtra("orderInfo", orderInfo);
                        startActivity(intent);
                        break;
                    case 5:
                        intent = new Intent(this, ModelChooseActivity.class);
                        intent.putExtra("orderInfo", orderInfo);
                        startActivity(intent);
                        break;
                    case 9:
                        intent = new Intent(this, SubmitCommentActivity.class);
                        intent.putExtra("orderInfo", orderInfo);
                        startActivity(intent);
                        break;
                }
                break;
            case R.id.photographer_tel:
                // ACTION_DIAL opens the dialer with the number, so no CALL_PHONE permission is
                // needed.
                Intent buyintent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + orderInfo.getPhotographerTel()));
                startActivity(buyintent);
                break;
            case R.id.order_detail_cancel:
                // Passes the same orderInfo so OrderCancleActivity can send its id.
                Intent orderCanceintent = new Intent(this, OrderCancleActivity.class);
                orderCanceintent.putExtra("orderInfo", orderInfo);
                startActivity(orderCanceintent);
            default:
                break;
        }
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_order_detail;
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        orderInfo = (OrderInfo)intent.getSerializableExtra("orderInfo");
        from = intent.getStringExtra("from");

        processBarIV = (ImageView) findViewById(R.id.process_bar_IV);
        orderProcessText1 = (TextView) findViewById(R.id.order_process_text1);
        orderProcessText2 = (TextView) findViewById(R.id.order_process_text2);
        orderProcessText3 = (TextView) findViewById(R.id.order_process_text3);
        orderProcessBtn   = (Button) findViewById(R.id.order_process_btn);
        orderProcessHint  = (TextView) findViewById(R.id.order_process_hint);

        avatarIV                 = (CircularImage) findViewById(R.id.avatar);
        photographerNameTV       = (TextView) findViewById(R.id.photographer_name);
        photographerTel          = (ImageView) findViewById(R.id.photographer_tel);
        orderDetailReserveDateTV = (TextView) findViewById(R.id.order_detail_reserve_date);
        orderDetailPlaceTV       = (TextView) findViewById(R.id.order_detail_place);
        orderDetailGoodsTV       = (TextView) findViewById(R.id.order_detail_goods);
        orderDetailCustTV        = (TextView) findViewById(R.id.order_detail_cust);
        addressLyt               = (LinearLayout) findViewById(R.id.address);
        nameTV                   = (TextView) findViewById(R.id.name);
        telTV                    = (TextView) findViewById(R.id.tel);
        addressdetailTV          = (TextView) findViewById(R.id.addressdetail);
        addressDevider           = findViewById(R.id.address_devider);
        fitListDevider           = findViewById(R.id.fit_list_devider);
        fitListLV                = (ListView) findViewById(R.id.fit_list);
        orderFitItemAdapter      = new OrderFitItemAdapter(this);
        waitingStartLyt          = (RelativeLayout) findViewById(R.id.waiting_start_lyt);
        processHintLyt           = (RelativeLayout) findViewById(R.id.process_hint_lyt);

        fitListLV.setFocusable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetching here rather than in initViews reloads the detail each time the screen comes
        // back to the front, so the shown progress is refreshed after any screen opened from here
        // is closed.
        getOrderDetailInfo();
    }

    public void getOrderDetailInfo(){
        String Url = getResources().getString(R.string.base_url) + "order/orderDetail";
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", orderInfo.getOrderId());
            // The reply arrives later in onAfterHttpRequest under this request code.
            this.getHttpJSON01(Url, HTTP_REQ_ORDER_DETAIL, json);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAfterHttpRequest(int requestCode, Object result) {
        if (requestCode == HTTP_REQ_ORDER_DETAIL && result != null) {

            JSONObject json = (JSONObject) result;
            String state = json.optString("state");
            String msg   = json.optString("msg");

            if( state.equals("1") ){

                // The meal list comes from the top-level "setMealLsit" key beside orderInfo, not
                // from inside the order object; when it is absent optJSONArray passes null, which
                // the meal loop allows for.
                handleOrderDetailReq(json.optJSONObject("orderInfo"), json.optJSONArray("setMealLsit"));

            }
            else {
                toast(msg);
            }
        }
    }

    public void handleOrderDetailReq(JSONObject jsonOrder, JSONArray setMealArray){
        // The avatar URL is built by OSSURL.transferURL from the stored path plus a fixed style
        // suffix.
        setHttpImage(avatarIV, OSSURL.transferURL(jsonOrder.optString("photographerAvatar"),"@100w_100h_1e_1c_90q.jpg"));
        photographerNameTV.setText(jsonOrder.optString("name"));
        orderDetailReserveDateTV.setText(jsonOrder.optString("reserveDate"));
        orderDetailPlaceTV.setText(jsonOrder.optString("shootingPlaceName"));
        orderDetailCustTV.setText(jsonOrder.optString("custNum") + "人");
        nameTV.setText(jsonOrder.optString("realName"));
        telTV.setText(jsonOrder.optString("telephone"));
        addressdetailTV.setText(jsonOrder.optString("address"));

        // 设置订单进度
        Integer orderShootRate = jsonOrder.optInt("orderShootRate");
        // Stored into orderInfo so the process button in onClick acts on the latest rate.
        orderInfo.setOrderShootRate(orderShootRate);

        // Reset to visible before the switch because an earlier reply may have hidden it; rates 2,
        // 7 and 8 hide it again.
        orderProcessBtn.setVisibility(View.VISIBLE);
        // Rate 1 is the waiting stage, rates 2, 3, 4, 5, 7, 8 and 9 show the in-progress stage
        // with a rate-specific hint, and any other value shows the finished stage; a missing field
        // reads as 0 through optInt and so also shows finished.
        switch (orderShootRate) {
            case 1:
                switchProcess(1);
                break;
            case 2:
            case 7:
                switchProcess(2);
                orderProcessBtn.setVisibility(View.GONE);
                orderProcessHint.setText("等待摄影师上传粗修片！");
                break;
            case 3:

                switchProcess(2);
                orderProcessBtn.setText("选择精修图");
                orderProcessHint.setText("点击选择需要精修的照片！");
                break;
            case 4:
                switchProcess(2);
                orderProcessBtn.setText("确认精修图");
                orderProcessHint.setText("点击确认精修片效果！");
                break;
            case 5:
                switchProcess(2);
                orderProcessBtn.setText("选择成品");
                orderProcessHint.setText("点击选择需要制作成品的图片！");
                break;
            case 8:
                switchProcess(2);
                orderProcessBtn.setVisibility(View.GONE);
                orderProcessHint.setText("等待摄影师上传精修片！");
                break;
            case 9:
                switchProcess(2);
                orderProcessBtn.setText("进行评价");
                orderProcessHint.setText("点击评价并选择成品！");
                break;
            default:
                switchProcess(3);
                break;
        }

        // 得到成品项
        JSONArray modelArray = jsonOrder.optJSONArray("modelList");
        ArrayList<FitItemInfo> fitItemInfoArrayList = new ArrayList<FitItemInfo>();
        FitItemInfo fitItemInfo = null;
        JSONObject tmpObj = null;

        // Only the first modelList entry becomes a list row and fills the goods label as
        // name*count, e.g. spec_name "A4" with prod_count 2 gives "A4*2"; further entries are
        // ignored.
        if( modelArray != null && modelArray.length() >= 1 ){
            fitItemInfo  = new FitItemInfo();
            tmpObj       = modelArray.optJSONObject(0);
            fitItemInfo.setName(tmpObj.optString("spec_name"));
            fitItemInfo.setImageUrl(tmpObj.optString("imageUrl"));
            fitItemInfo.setCount(tmpObj.optInt("prod_count"));
            fitItemInfoArrayList.add(fitItemInfo);
            orderDetailGoodsTV.setText(fitItemInfo.getName() + "*" + fitItemInfo.getCount());
        }
        else {
            // With no model entry the goods label is cleared and the address block and both
            // dividers are hidden.
            orderDetailGoodsTV.setText("");
            addressDevider.setVisibility(View.GONE);
            fitListDevider.setVisibility(View.GONE);
            addressLyt.setVisibility(View.GONE);
        }

        // 得到套餐项
        for( int i = 0; setMealArray != null && i < setMealArray.length(); i++) {
            tmpObj = setMealArray.optJSONObject(i);
            fitItemInfo = new FitItemInfo();
            fitItemInfo.setName(tmpObj.optString("name"));
            fitItemInfo.setImageUrl(tmpObj.optString("imageUrl"));
            fitItemInfo.setCount(1);
            fitItemInfo.setPrice(tmpObj.optInt("price"));
            fitItemInfo.setStyle(tmpObj.optString("style"));
            fitItemInfoArrayList.add(fitItemInfo);
        }

        // 装载列表适配器
        orderFitItemAdapter.setListObj(fitItemInfoArrayList);
        fitListLV.setAdapter(orderFitItemAdapter);
        // Must run after setAdapter, because the height is summed from the adapter's rows.
        setListViewHeightBasedOnChildren(fitListLV);
    }

    /**
     * Drives the three-step progress header: flag 1 sets drawable level 0, highlights the first
     * label and shows the waiting block; flag 2 sets level 1, highlights two labels and shows the
     * hint block; any other flag sets level 2, highlights all three and hides both blocks.
     */
    public void switchProcess(Integer flag){
        switch (flag){
            case 1:     // 待开始
                processBarIV.getDrawable().setLevel(0);
                orderProcessText1.setTextColor(Color.parseColor("#5dd0fc"));
                waitingStartLyt.setVisibility(View.VISIBLE);
                processHintLyt.setVisibility(View.GONE);
                break;
            case 2:     // 正式开始
                processBarIV.getDrawable().setLevel(1);
                orderProcessText1.setTextColor(Color.parseColor("#5dd0fc"));
                orderProcessText2.setTextColor(Color.parseColor("#5dd0fc"));
                waitingStartLyt.setVisibility(View.GONE);
                processHintLyt.setVisibility(View.VISIBLE);
                break;
            default:    // 完成
                processBarIV.getDrawable().setLevel(2);
                orderProcessText1.setTextColor(Color.parseColor("#5dd0fc"));
                orderProcessText2.setTextColor(Color.parseColor("#5dd0fc"));
                orderProcessText3.setTextColor(Color.parseColor("#5dd0fc"));
                waitingStartLyt.setVisibility(View.GONE);
                processHintLyt.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Purpose: 动态改变ListView的高度
     * @param listView
     */
    public void setListViewHeightBasedOnChildren(ListView listView){
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Nothing to size until an adapter is set.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // listAdapter.getCount()返回数据项的数目
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // listAdapter.getView()返回ListView中的每一个列表项，所有列表条目的高度之和再加上分隔条的高度，即为list的总高度
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View的宽高
            listItem.measure(0, 0);
            // Each row is built fresh and measured with 0 for both specs, which is
            // MeasureSpec.UNSPECIFIED, giving its natural height.
            totalHeight += listItem.getMeasuredHeight();
        }
        // Example: three rows of 80px with a 2px divider give 240 + 2*2 = 244px, set as the list's
        // fixed height so every row is laid out at once.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // 最后再加上分隔线的高度
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back when launched from PhotoGridThumbActivity first starts RootViewActivity
        // with CLEAR_TOP; the key event is still passed to super in every case.
        if( keyCode == KeyEvent.KEYCODE_BACK && from != null && from.equalsIgnoreCase("PhotoGridThumbActivity") ){
            Intent intent = new Intent(this, RootViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        return super.onKeyDown(keyCode, event);
    }
}
