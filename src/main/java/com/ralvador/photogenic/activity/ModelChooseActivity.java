/*
 * Lets the user pick one photo for each of two table products of an order, then submits both. Each
 * image view starts ImageChooseActivity with a limit of one under its own request code. A 301
 * result stores the first returned photo in goodsImageInfoHashMap (key 0 for big, key 1 for small)
 * and shows it in that view. The submit button requires both keys; submitModelChoose then posts
 * them with the order id, and a state of "1" in the reply leads to OrderDetailActivity.
 */
package com.ralvador.photogenic.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.example.tdrjsdk.activity.BaseActivity;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.GoodsImageInfo;
import com.ralvador.photogenic.info.OrderInfo;
import com.ralvador.photogenic.info.PhotoInfo;
import com.ralvador.photogenic.oss.OSSURL;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelChooseActivity extends BaseActivity {
    /**
     * These request codes tell onActivityResult which table a returned photo belongs to. The HTTP
     * code below shares the value 100, but it is only compared in onAfterHttpRequest.
     */
    static final Integer INTENT_REQ_BIG_TABLE = 100;
    static final Integer INTENT_REQ_SMALL_TABLE = 200;

    static final Integer HTTP_REQ_SUBMIT_MODEL_CHOOSE = 100;


    OrderInfo orderInfo;

    ImageView bigTableIV, smallTableIV;

    /**
     * Key 0 holds the big-table choice and key 1 the small one. Choosing again overwrites the key,
     * so at most two entries are ever submitted.
     */
    HashMap<Integer, GoodsImageInfo> goodsImageInfoHashMap = new HashMap<>();

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.back_btn:
                super.onBackPressed();
                break;
            case R.id.big_table_image_view:
                intent = new Intent(this, ImageChooseActivity.class);
                intent.putExtra("orderInfo", orderInfo);
                // A limit of one means the chooser returns at most one photo, and only the first
                // is read in onActivityResult.
                intent.putExtra("selectImageNum", 1);
                startActivityForResult(intent, INTENT_REQ_BIG_TABLE);
                break;
            case R.id.small_table_image_view:
                intent = new Intent(this, ImageChooseActivity.class);
                intent.putExtra("orderInfo", orderInfo);
                intent.putExtra("selectImageNum", 1);

                startActivityForResult(intent, INTENT_REQ_SMALL_TABLE);
                break;
            case R.id.submit_model_btn:
                // Each key must be present with a non-null value before submitting; otherwise a
                // toast names the missing choice and no request is sent.
                if(!goodsImageInfoHashMap.containsKey(0) || goodsImageInfoHashMap.get(0) == null){
                    toast("请选择大摆台照片!");
                    break;
                }
                if(!goodsImageInfoHashMap.containsKey(1) || goodsImageInfoHashMap.get(1) == null){
                    toast("请选择小摆台照片!");
                    break;
                }
                submitModelChoose();
                break;
        }
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_model_choose;
    }

    @Override
    public void initViews() {
        orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");

        bigTableIV = (ImageView) findViewById(R.id.big_table_image_view);
        smallTableIV = (ImageView) findViewById(R.id.small_table_image_view);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 301, which ImageChooseActivity sets on confirm, carries a list; any
        // other result leaves the current choice unchanged.
        if(resultCode == 301){
            ArrayList<PhotoInfo> chooseList = (ArrayList<PhotoInfo>) data.getSerializableExtra("list");
            if(chooseList != null && chooseList.size() > 0){
                if(requestCode == INTENT_REQ_BIG_TABLE){
                    // The second constructor argument differs per table, 2 for big and 3 for
                    // small. It reaches the request through the GoodsImageInfo getters read in
                    // submitModelChoose.
                    goodsImageInfoHashMap.put(0, new GoodsImageInfo(chooseList.get(0).getId(), 2));
                    // The preview URL is built from the photo's real path and the given suffix by
                    // OSSURL.transferURL.
                    setHttpImage(bigTableIV, OSSURL.transferURL(chooseList.get(0).getRealpath(), "@1000w_1000h_90q.jpg"));
                }else if(requestCode == INTENT_REQ_SMALL_TABLE){
                    goodsImageInfoHashMap.put(1, new GoodsImageInfo(chooseList.get(0).getId(), 3));
                    setHttpImage(smallTableIV, OSSURL.transferURL(chooseList.get(0).getRealpath(), "@1000w_1000h_90q.jpg"));
                }
            }
        }
    }

    public void submitModelChoose(){
        // Values come from a HashMap, so their order in goodsArray follows HashMap iteration, not
        // key order.
        Collection<GoodsImageInfo> list = goodsImageInfoHashMap.values();
        String Url = getResources().getString(R.string.base_url) + "orderProd/submitUserOrderProd";
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        for (GoodsImageInfo goodsImageInfo : list) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("imageId", goodsImageInfo.getImageId());
                obj.put("fromType", goodsImageInfo.getFromType());
                obj.put("useType", goodsImageInfo.getUseType());
                array.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            json.put("orderId", orderInfo.getOrderId());
            json.put("goodsArray", array);
            getHttpJSON01(Url, HTTP_REQ_SUBMIT_MODEL_CHOOSE, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAfterHttpRequest(int requestCode, Object result) {
        super.onAfterHttpRequest(requestCode, result);
        // A null result is ignored, and a state other than "1" shows nothing.
        if(result != null && requestCode == HTTP_REQ_SUBMIT_MODEL_CHOOSE){
            JSONObject json = (JSONObject) result;
            String state = json.optString("state");
            String msg = json.optString("msg");
            if(state.equals("1")){
                toast("选择成品完毕！\n您的相册马上就要进厂加工了~\n最快15天成品就会飞奔到你手里啦！");
                Intent intent = new Intent(this, OrderDetailActivity.class);
                // CLEAR_TOP returns to an existing OrderDetailActivity in the back stack and
                // closes the screens above it; the "from" extra names this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("orderInfo", orderInfo);
                intent.putExtra("from", "ModelChooseActivity");
                startActivity(intent);
            }
        }
    }
}
