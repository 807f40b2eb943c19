/*
 * Lets the user pick a shooting time slot for one photographer and returns it to the caller.
 * initViews reads photographerId, requests the photographer's reservable times and wires up the
 * TimeTableLayout. The response fills the table with bookable periods and the day's time periods.
 * A single tap on the table records the tapped day in Daytime. A double tap then sends that day
 * and the chosen period back with result code 101 and closes the screen, so a day tap has to come
 * first.
 */
package com.ralvador.photogenic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.tdrjsdk.activity.BaseActivity;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.AbleYuYueInfo;
import com.ralvador.photogenic.info.DayTimePeriodInfo;
import com.ralvador.photogenic.view.TimeTableLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaiSheTimeSelectActivity extends BaseActivity {
    int ScreenWidth;
    int ScreenHeight;
    LinearLayout topLayout;
    RelativeLayout layout01;
    TimeTableLayout table;
    String photographerId;
    /**
     * Last day string reported by a single tap on the table; the double-tap result is built from
     * it.
     */
    String Daytime;
    /**
     * Value of the response's starttime, handed to the table as its current date.
     */
    String start_time;
    /**
     * Pixel height taken up outside the table, passed with the screen size to size the table's
     * items.
     */
    int otherHeight;
    int R_HTTP_REQUEST_PERIODS = 1;
    /**
     * Request code that ties the call in doGetTime to its branch in onAfterHttpRequest.
     */
    int R_HTTP_TIME = 2;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
        }
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_paishe_time_select;
    }

    @Override
    public void initViews() {
        photographerId = getData("photographerId", "");
        layout01 = (RelativeLayout)findViewById(R.id.top_view);
        topLayout = (LinearLayout)findViewById(R.id.view);
        // The response handler reads table, ScreenWidth and ScreenHeight, which are assigned just
        // below.
        doGetTime(photographerId);

        table = (TimeTableLayout)findViewById(R.id.table_layout);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ScreenWidth = dm.widthPixels;
        ScreenHeight = dm.heightPixels;
        table.setOnItemClickListener(new TimeTableLayout.OnItemClickListener() {

            @Override
            public void onItemClick(View v, String time) {
                Daytime = time;
            }
        });
        table.setOnDoubleClickListener(new TimeTableLayout.OnDoubleClickListener() {

            @Override
            public void onClick(View v, String timePeriod, String periodId) {
                Intent intent = getIntent();
                Bundle bundle = new Bundle();
                bundle.putString("date", Daytime);
                bundle.putString("periodId", periodId);
                // Drops the first five characters of the day string, then adds a newline and the
                // period text; for a day shaped yyyy-MM-dd this leaves MM-dd above the period
                // range.
                bundle.putString("timePeriod", Daytime.substring(5, Daytime.length()) + "\n" + timePeriod);
                intent.putExtras(bundle);
                // Result code 101 tells the caller a pick was made; the Intent that started this
                // screen carries the extras back.
                setResult(101, intent);
                finish();
            }
        });

    }
    public void doGetTime(String photographerId){
        // Posts the photographer id as JSON to reserveTime/masterReserableTime; the reply is
        // handled in onAfterHttpRequest under R_HTTP_TIME.
        String Url = getResources().getString(R.string.base_url)+"reserveTime/masterReserableTime";
        JSONObject json = new JSONObject();
        try{
            json.put("photographerId", photographerId);
            this.getHttpJSON01(Url,R_HTTP_TIME, json);
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
    @Override
    public void onAfterHttpRequest(int requestCode, Object result) {
        if (requestCode == R_HTTP_TIME) {
            if (result != null) {
                JSONObject json = (JSONObject) result;
                String state = json.optString("state");
                String msg = json.optString("msg");
                // Only state "1" counts as success; any other state shows the server's msg.
                if (state.equals("1")) {
                    JSONArray array = json.optJSONArray("timePeriod");//摄影师约拍时间段
                    JSONArray array01 = json.optJSONArray("timePeriods");//可预约时间段
                    // Bookable periods are parsed first; an entry that fails to parse is skipped
                    // with a stack trace instead of stopping the list.
                    if(array01!=null&&array01.length() > 0){
                        ArrayList<AbleYuYueInfo> arrayList01 = new ArrayList<AbleYuYueInfo>();
                        for(int i = 0; i<array01.length(); i++){
                            try {
                                JSONObject json02 = array01.getJSONObject(i);
                                AbleYuYueInfo info = new AbleYuYueInfo(json02);
                                arrayList01.add(info);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        table.setAbleUseTime(arrayList01);
                    }
                    if (array != null && array.length() > 0) {
                        start_time = json.optString("starttime");
                        ArrayList<DayTimePeriodInfo> arrayList = new ArrayList<DayTimePeriodInfo>();

                        for (int i = 0; i < array.length(); i++) {
                            try {
                                JSONObject json01 = array.getJSONObject(i);
                                DayTimePeriodInfo info = new DayTimePeriodInfo(json01);
                                // Joins start and end into the label the table shows, e.g. start
                                // 09:00 and end 12:00 give 09:00~12:00.
                                info.periodTime = info.start_time + "~" + info.end_time;
                                arrayList.add(info);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Space outside the table is the top bar height plus three times the view
                        // row height; these heights are read when the response arrives, so the
                        // views need to have been measured by then.
                        otherHeight = layout01.getHeight()+topLayout.getHeight()*3;
                        table.setItemViewWidth(ScreenWidth, ScreenHeight, otherHeight);
                        table.setCurrentDate(start_time);
                        table.addTableRows(6, 5 ,this);

                        // The table gets the first period entry, and the second one if present,
                        // otherwise null; entries after the second are not passed on.
                        table.setDayTimePeriod(arrayList.get(0),arrayList.size() > 1 ? arrayList.get(1) : null);
                    }
                } else {
                    toast(msg);
                }
            } else {
                // A null result gets a fixed network-error toast.
                toast("网络异常！");
            }
        }
    }
}
