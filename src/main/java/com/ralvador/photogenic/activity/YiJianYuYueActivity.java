/*
 * Collects the filters for a photo-shoot booking and hands them to the photographer search screen.
 * The filters are shoot time, spot, portrait type and art style, and each is chosen on its own
 * screen started for a result. Each picker button starts its screen with request code 100, 200,
 * 300 or 400. onActivityResult takes a reply only when the result code is that request code plus
 * one. It then stores the returned id in a field and in the YuYueInfo, and shows the label. The
 * booking button goes on only if at least one of the five id fields is non-empty, and it forwards
 * the YuYueInfo values, the labels and the ReserveOrderInfo it was given.
 */
package com.ralvador.photogenic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.tdrjsdk.activity.BaseActivity;
import com.example.tdrjsdk.sharedpreferences.MySharedPreferencesUtil;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.CityInfo;
import com.ralvador.photogenic.info.ReserveOrderInfo;
import com.ralvador.photogenic.info.YuYueInfo;

public class YiJianYuYueActivity extends BaseActivity {
    public static final int R_HTTP_SHEYINSHI_LIST = 1;
    TextView      timeText,jingdianText,typeText,styleText;
    /**
     * Search parameters sent onward. cityCode is filled in initViews, and the other ids are copied
     * here from picker replies.
     */
    YuYueInfo info;
    /**
     * The five ids start as "" and are reset to "" when a picker returns null. This keeps the
     * equals("") checks in the booking branch from failing on null.
     */
    String        reserveDate       = "";
    String        timePeriodId      = "";
    String        shootingplaceId   = "";
    String        portraitType      = "";
    String        artStyle          = "";
    String      cityCode            = "";
    int           pageNo            = 1;
    int           pageSize          = 5;
    /**
     * Display labels of the chosen time and spot. They are passed on so later screens can show
     * them.
     */
    String        timePeriod="";
    String        jingdian="";
    /**
     * Order object received from the calling screen. The time and spot choices are written into
     * it, and the same object is passed on.
     */
    ReserveOrderInfo reserveOrderInfo;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.paishe_time_btn:
                //拍摄时间
                goActivityForResult(TimeSelectActivity.class, null, 100);
                break;
            case R.id.paishe_location_btn:
                //拍摄景点
                goActivityForResult(PaiSheJingDianSelectActivity.class, null, 200);
                break;
            case R.id.paishe_type_btn :
                //拍摄类别
                goActivityForResult(PaiSheTypeActivity.class, null, 300);
                break;
            case R.id.paishe_style_btn :
                //拍摄风格
                goActivityForResult(PaiSheStyleActivity.class, null, 400);
                break;
            case R.id.liji_yuyue_btn:
                // Booking is refused only when all five are empty. For example, choosing just a
                // style makes artStyle non-empty, and the search opens.
                if(reserveDate.equals("") && timePeriodId.equals("") && shootingplaceId.equals("") && portraitType.equals("") && artStyle.equals("")){
                    toast("请至少填写以上一项后进行预约");
                }else{
                    Bundle bundle = new Bundle();
                    // The values are read from info rather than from the fields. They stay equal
                    // because onActivityResult writes both.
                    bundle.putString("reserveDate",  info.reserveDate);
                    bundle.putString("timePeriodId", info.timePeriodId);
                    bundle.putString("shootingplaceId",info.shootingplaceId);
                    bundle.putString("portraitType",info.portraitType);
                    bundle.putString("artStyle",info.artStyle);
                    bundle.putString("cityCode",info.cityCode);
                    bundle.putInt("pageNo", info.pageNo);
                    bundle.putInt("pageSize",info.pageSize);
                    bundle.putString("timePeriod",timePeriod);
                    bundle.putString("jingdian",jingdian);
                    // The order goes into the bundle as "reserveOrder" and into the intent as
                    // "reserveOrderInfo". The search screen reads the "reserveOrderInfo" key.
                    bundle.putSerializable("reserveOrder", reserveOrderInfo);
                    Intent intent = new Intent(this,YuYueSheYingShiActivity.class);
                    intent.putExtra("reserveOrderInfo", reserveOrderInfo);//传递VO
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_yijianyuyue;
    }

    @Override
    public void initViews() {
        timeText       = (TextView)findViewById(R.id.time);
        jingdianText   = (TextView)findViewById(R.id.jingdian);
        typeText       = (TextView)findViewById(R.id.type);
        styleText      = (TextView)findViewById(R.id.style);
        info           = new YuYueInfo();
        MySharedPreferencesUtil mysp = new MySharedPreferencesUtil(this);
        CityInfo cityinfo = mysp.getObject("city", CityInfo.class);
        // Without a CityInfo saved under "city", the search has no city.
        info.cityCode = cityinfo == null ? "" : cityinfo.areaCode;
        reserveOrderInfo = (ReserveOrderInfo) getIntent().getSerializableExtra("reserveOrderInfo");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if(requestCode==100&&resultCode==101) {
            // The time picker returns a display label, a date and a period id.
            timePeriod        = data.getExtras().getString("timePeriod");
            reserveDate    = data.getExtras().getString("date");
            timePeriodId      = data.getExtras().getString("periodId");
            reserveOrderInfo.setReserveDate(reserveDate);
            // The order gets the second line of the label as its time period. For example, a label
            // "Sat\n09:00-11:00" gives "09:00-11:00".
            reserveOrderInfo.setTimePeriod(timePeriod.split("\n")[1]);
            if(reserveDate==null){
                reserveDate ="";
            }
            if(timePeriodId==null){
                timePeriodId="";
            }
            info.reserveDate = reserveDate;
            info.timePeriodId = timePeriodId;
            timeText.setText(timePeriod);
        }else if(requestCode==200&&resultCode==201){
            jingdian           = data.getExtras().getString("jingdian");
            shootingplaceId    = data.getExtras().getString("JingdianId");
            reserveOrderInfo.setShootingPlaceId(shootingplaceId);
            reserveOrderInfo.setShootingPlaceName(jingdian);
            if(shootingplaceId==null){
                shootingplaceId ="";
            }
            info.shootingplaceId = shootingplaceId;
            jingdianText.setText(jingdian);
        }else if(requestCode==300&&resultCode==301){
            // The label is shown and only the code is kept. Type and style are not written into
            // the order object.
            String type               = data.getExtras().getString("type");
            portraitType              = data.getExtras().getString("typecode");
            if(portraitType==null){
                portraitType ="";
            }
            info.portraitType = portraitType;
            typeText.setText(type);
        }else if(requestCode==400&&resultCode==401){
            String style               = data.getExtras().getString("style");
            // The style picker returns its code under the same "typecode" key as the type picker.
            artStyle                   = data.getExtras().getString("typecode");
            if(artStyle==null){
                artStyle ="";
            }
            info.artStyle = artStyle;
            styleText.setText(style);
        }
    }
}
