/*
 * Shows a photographer's bookable days as a grid of five-day rows and returns the chosen day and
 * time period to the caller. initViews reads the photographerId extra and sends the request.
 * onAfterHttpRequest parses the period templates and the already booked periods into a
 * PeriodSelectBean, and initViewWithData then builds one row of day cells per five days, each
 * followed by a hidden period panel. Tapping a day highlights it, fills that row's GridView with a
 * TimePeriodGridAdapter and shows only that row's panel. The adapter reports the picked period
 * through mhandler, and the reserve button returns it with result code 101.
 */
package com.ralvador.photogenic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.example.tdrjsdk.activity.BaseActivity;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.PeriodDayBean;
import com.ralvador.photogenic.info.PeriodItemBean;
import com.ralvador.photogenic.info.PeriodSelectBean;
import com.ralvador.photogenic.info.PeriodTmplBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeSelectActivity extends BaseActivity{

    /**
     * Built in onAfterHttpRequest and null until a response with state "1" arrives, which is why
     * updateUIDataOnclick checks it first.
     */
    private PeriodSelectBean periodSelectBean;
    /**
     * One cell view per day, in the same order as the day list, so changeItemPeriodEffect can find
     * a cell by its position.
     */
    private List<View> dayViews;
    /**
     * One period panel per row of five days, indexed by row number (position/5).
     */
    private List<View> periodChooseViews;
    /**
     * Period picked in the grid, set by handler message 10 and cleared whenever another day is
     * selected; both result paths refuse to finish while it is null.
     */
    private PeriodItemBean curPeriodItemBean;
    private PeriodDayBean currPeriodDayBean;
    /**
     * Position of the highlighted day cell; -1 means none yet, so the first tap has no previous
     * cell to redraw.
     */
    private int curClickPosition = -1;
    /**
     * Row whose period panel is visible; -1 means no panel is shown.
     */
    private int curClickRowNum = -1;
    private TextView reserveTV;

    private String photographerId;

    LinearLayout timeSelectLayout;

    /**
     * addTimePeriodToCell passes this handler to each TimePeriodGridAdapter. Message 10 carries
     * the chosen PeriodItemBean in obj. Message 100 returns that period with result code 11 and
     * only the reserveTime extra.
     */
    private Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 10:
                    curPeriodItemBean = (PeriodItemBean) msg.obj;
                    break;
                case 100:
                    if (curPeriodItemBean != null){
                        Bundle bundle = new Bundle();
                        /*
                        拍照时间
                         */
                        bundle.putString("reserveTime", curPeriodItemBean.getReserveDate() +" "+ curPeriodItemBean.getTimeText());
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        setResult(11, intent);
                        finish();
                    }else{
                        toast("请选择一个时间");
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.back_btn:
                this.onBackPressed();
                break;
//                提交预约成功时间
            case R.id.reserve_time_tv:
                // Returns result code 101 with reserveTime ("date time"), date, periodId and
                // timePeriod. timePeriod keeps the reserve date from its sixth character on, then
                // a newline, then the time text, so the date must have at least five characters.
                if (curPeriodItemBean != null){
                    Bundle bundle = new Bundle();
                    /*
                    拍照时间
                     */
                    bundle.putString("reserveTime", curPeriodItemBean.getReserveDate() +" "+ curPeriodItemBean.getTimeText());
                    bundle.putString("date", curPeriodItemBean.getReserveDate());
                    bundle.putString("periodId", curPeriodItemBean.getPeriodId());
                    bundle.putString("timePeriod",curPeriodItemBean.getReserveDate().substring(5,curPeriodItemBean.getReserveDate().length())+"\n"+curPeriodItemBean.getTimeText());
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(101, intent);
                    finish();
                }else{
                    toast("请选择一个时间");
                }
                break;

        }
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_time_select;
    }

    @Override
    public void initViews() {
        reserveTV = (TextView) findViewById(R.id.reserve_time_tv);
        timeSelectLayout = (LinearLayout) findViewById(R.id.time_select_layout);
        // Read before initData because initData puts it into the request body.
        photographerId = getIntent().getStringExtra("photographerId");
        initData();
    }

//    获取数据
    public void initData(){
            // The reply comes back to onAfterHttpRequest under request code R_HTTP_TIME, which
            // builds the grid from it.
            String Url = getResources().getString(R.string.base_url) + "reserveTime/masterReserableTime";
            JSONObject json = new JSONObject();
            try {
                json.put("photographerId", photographerId);
                getHttpJSON01(Url, R_HTTP_TIME, json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

    }

    public void initViewWithData(){
        List<PeriodDayBean> periodDayBeanList = periodSelectBean.getPeriodDayBeanList();
        dayViews = new ArrayList<>();
        periodChooseViews = new ArrayList<>();
        if (periodDayBeanList != null && periodDayBeanList.size() != 0){
            // Ceiling of days/5. With 12 days this is 12/5 = 2, plus 1 for the remainder of 2,
            // giving 3 rows; with 10 days it is exactly 2.
            int rowNum = periodDayBeanList.size()/5 + ((periodDayBeanList.size()%5 == 0) ? 0 : 1);

            for (int i = 0; i < rowNum; i ++){
                View rowView = getLayoutInflater().inflate(R.layout.item_time_row,null);
                LinearLayout row = (LinearLayout) rowView.findViewById(R.id.time_row_layout);
                TableRow tableRow = (TableRow) rowView.findViewById(R.id.time_table_row);

                for (int k = 0; k< 5; k ++){
                    // 最后一行可能不足5天
                    if (i*5+k >= periodDayBeanList.size()){
                        break;
                    }
                    PeriodDayBean periodDayBean = periodDayBeanList.get(i*5+k);
                    View dayView = getLayoutInflater().inflate(R.layout.item_time_cell, null);
                    RelativeLayout itemTimeCellLayout = (RelativeLayout) dayView.findViewById(R.id.item_time_cell_lay);
                    TextView dayTV = (TextView) dayView.findViewById(R.id.item_time_cell_day);
                    TextView monthTV = (TextView) dayView.findViewById(R.id.item_time_cell_month);

                    updateCellHeightWidth(itemTimeCellLayout);
                    initCellWithDayBean(itemTimeCellLayout, dayTV, monthTV, periodDayBean);
                    // The tag holds the cell's index in the day list, i*5+k, which the listener
                    // passes to updateUIDataOnclick. For example, row 1, column 2 gets 7.
                    itemTimeCellLayout.setTag(i*5+k);
                    itemTimeCellLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int tag = (Integer) v.getTag();
                            updateUIDataOnclick(tag);
                        }
                    });

                    dayViews.add(dayView);
                    tableRow.addView(dayView);

                }

                // Each row is added before its panel, so the layout reads row, panel, row, panel,
                // and a row's periods open directly beneath it.
                timeSelectLayout.addView(row);
//                创建时间段视图，（只含有一个GridView的Linearlayout，gridview含有时间段可选择
                View periodChooseView = getLayoutInflater().inflate(R.layout.item_time_period_choose,null);
                periodChooseView.setVisibility(View.GONE);
                timeSelectLayout.addView(periodChooseView);
                periodChooseViews.add(periodChooseView);

            }
        }
    }

    /**
     * Ignores the tap when data is missing, the position is out of range, the day's state is 0, or
     * the day is already selected. Only a new, selectable day changes the highlight, the grid and
     * the panels.
     */
    public void updateUIDataOnclick(int position){
        if (periodSelectBean != null
                && periodSelectBean.getPeriodDayBeanList() != null
                && periodSelectBean.getPeriodDayBeanList().size() > position
                && periodSelectBean.getPeriodDayBeanList().get(position).getPeriodDayBeanState() != 0
                && position != curClickPosition){
            // Clears the isReserved flags on the first and last periods of the previously selected
            // day. It does nothing on the first selection, when currPeriodDayBean is null.
            resumeDayBeanState(currPeriodDayBean);//恢复当前已选择的item截取
            // A period chosen on the previous day does not carry over to this one.
            curPeriodItemBean = null;

            currPeriodDayBean = periodSelectBean.getPeriodDayBeanList().get(position);
            // The new cell is drawn in clicked mode and the previous one back in normal mode. The
            // equality check above means the two positions always differ.
            changeItemPeriodEffect(position, 1);//改变当前已选择的item的特效
            if (curClickPosition >= 0){
                changeItemPeriodEffect(curClickPosition, 0);
            }
            curClickPosition = position;

            // For example, position 7 lies in row 7/5 = 1. The grid is refilled on every accepted
            // tap, but panel visibility changes only when the row changes, so another day in the
            // same row keeps the open panel.
            int clickRowNum = position/5;
            addTimePeriodToCell(periodSelectBean.getPeriodDayBeanList().get(position), clickRowNum, position);
            if (clickRowNum != curClickRowNum){
                setPeriodChooseVisible(clickRowNum, View.VISIBLE);
                if (curClickRowNum >= 0){
                    setPeriodChooseVisible(curClickRowNum, View.GONE);
                }
                curClickRowNum = clickRowNum;
            }
        }
    }

    /**
     * Gives the row's panel a new adapter built from the day and mhandler, so a choice in this
     * grid reaches curPeriodItemBean through message 10.
     */
    public void addTimePeriodToCell(PeriodDayBean periodDayBean, int clickRowNum, int position){
        GridView timeGridView = (GridView) periodChooseViews.get(clickRowNum).findViewById(R.id.time_grid_view );
        TimePeriodGridAdapter adapter = new TimePeriodGridAdapter(periodDayBean, getBaseContext(), mhandler);
        timeGridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void setPeriodChooseVisible(int clickRowNum, int visibility){
        periodChooseViews.get(clickRowNum).setVisibility(visibility);
    }

    /**
     * Mode 1 draws the cell with the day's clicked state and mode 0 with its normal state.
     * Positions beyond the built cells are ignored.
     */
    public void changeItemPeriodEffect(int position, int mode){
        if (dayViews.size() > position){
            PeriodDayBean periodDayBean = periodSelectBean.getPeriodDayBeanList().get(position);
            View dayView = dayViews.get(position);
            RelativeLayout itemTimeCellLayout = (RelativeLayout) dayView.findViewById(R.id.item_time_cell_lay);
            TextView dayTV = (TextView) dayView.findViewById(R.id.item_time_cell_day);
            TextView monthTV = (TextView) dayView.findViewById(R.id.item_time_cell_month);
            updateCellWithDayBean(itemTimeCellLayout, dayTV, monthTV, periodDayBean, mode);
        }
    }

    public void resumeDayBeanState(PeriodDayBean periodDayBean){
        if (periodDayBean != null){
            periodDayBean.getFirstPeriodItemBean().setIsReserved(false);//恢复截取
            periodDayBean.getLastPeriodItemBean().setIsReserved(false);//恢复截取
        }
    }

    /**
     * Makes the cell square by copying its layout width into its height.
     */
    public void updateCellHeightWidth(RelativeLayout itemTimeCellLay){
        ViewGroup.LayoutParams param = itemTimeCellLay.getLayoutParams();
        param.height = param.width;
        itemTimeCellLay.setLayoutParams(param);
    }

    /**
     * getDayStr supplies the day at index 0 and the month at index 1. With fewer than two parts,
     * the cell keeps no text and gets no background.
     */
    public void initCellWithDayBean(RelativeLayout itemTimeCellLay, TextView dayTV, TextView monthTV, PeriodDayBean periodDayBean){
        String[] date = periodDayBean.getDayStr();
        if (date.length >= 2){
            dayTV.setText(date[0]);
            monthTV.setText(date[1]);
            updateCellWithDayBean(itemTimeCellLay, dayTV, monthTV, periodDayBean, 0);
        }
    }

    /**
     * Mode 1 selects the clicked state and any other mode selects the normal state.
     */
    public int getSpeciEffect(PeriodDayBean periodDayBean, int mode){
        return mode == 1 ? periodDayBean.getPeriodDayBeanStateOnclick() : periodDayBean.getPeriodDayBeanState();
    }

    /**
     * Maps state codes -3 to 3 to backgrounds; any other code leaves the cell unchanged. Only code
     * 3 sets the text colours to black, and no other code resets them.
     */
    public void updateCellWithDayBean(RelativeLayout itemTimeCellLay, TextView dayTV, TextView monthTV, PeriodDayBean periodDayBean, int mode){
        if (itemTimeCellLay != null){
            switch (getSpeciEffect(periodDayBean, mode)){
                case -3://前无后无
                    itemTimeCellLay.setBackgroundDrawable(getResources().getDrawable(R.drawable.time_lan));
                    break;
                case -2://前无后有
                    itemTimeCellLay.setBackgroundDrawable(getResources().getDrawable(R.drawable.time_2lanhui));
                    break;
                case -1://前有后无
                    itemTimeCellLay.setBackgroundDrawable(getResources().getDrawable(R.drawable.time_1huilan));
                    break;
                case 0://前有后有
                    itemTimeCellLay.setBackgroundDrawable(getResources().getDrawable(R.drawable.time_hui));
                    break;
                case 1://前无后无
                    itemTimeCellLay.setBackgroundDrawable(getResources().getDrawable(R.drawable.time_1hui));
                    break;
                case 2://前无后有
                    itemTimeCellLay.setBackgroundDrawable(getResources().getDrawable(R.drawable.time_2hui));
                    break;
                case 3://前有后无
                    itemTimeCellLay.setBackgroundDrawable(getResources().getDrawable(R.drawable.time_xian));
                    dayTV.setTextColor(getResources().getColor(R.color.text_black));
                    monthTV.setTextColor(getResources().getColor(R.color.text_black));
                    break;
            }
        }
    }
    /**
     * Ties the request sent in initData to its response handled below.
     */
    static final int  R_HTTP_TIME = 2;
    @Override
    public void onAfterHttpRequest(int requestCode, Object result) {
        super.onAfterHttpRequest(requestCode, result);
        // Handles only this request with a non-null result. A state other than "1" is ignored
        // without a toast.
        if (requestCode == R_HTTP_TIME && result != null) {
            JSONObject json = (JSONObject) result;
            String state = json.optString("state");
            String msg = json.optString("msg");
            if (state.equals("1"))
            {
                String starttime = json.optString("starttime");
                String reserveDayNum;
                // Without reserveDayNum the range defaults to 30 days. Integer.valueOf throws
                // NumberFormatException if the value is not a whole number.
                if (json.has("reserveDayNum")) {
                    reserveDayNum = json.optString("reserveDayNum");
                } else {
                    reserveDayNum = "30";
                }
                // Each template carries periodId, start_time and end_time, the slots every day
                // offers.
                JSONArray periodTemplateArray = json.optJSONArray("timePeriod");
                List<PeriodTmplBean> periodTmplBeanList = new ArrayList<PeriodTmplBean>();
                for (int i = 0; i < periodTemplateArray.length(); i++)
                {
                    JSONObject tmpObj = periodTemplateArray.optJSONObject(i);
                    PeriodTmplBean periodTmplBean = new PeriodTmplBean();
                    periodTmplBean.setPeriodId(tmpObj.optString("periodId"));
                    periodTmplBean.setStartTime(tmpObj.optString("start_time"));
                    periodTmplBean.setEndTime(tmpObj.optString("end_time"));
                    periodTmplBeanList.add(periodTmplBean);
                }
                //获取已预约信息
                List<PeriodItemBean> timePeriodsList = null;
                // Booked periods. If timePeriods is absent, the list stays null and is passed on
                // as null.
                JSONArray timePeriodArray = json.optJSONArray("timePeriods");
                if (timePeriodArray != null)
                {
                    timePeriodsList = new ArrayList<PeriodItemBean>();
                    for (int i = 0; i < timePeriodArray.length(); i++)
                    {
                        JSONObject tmpObj = timePeriodArray.optJSONObject(i);
                        PeriodItemBean periodItemBean = new PeriodItemBean();
                        periodItemBean.setMasterPeriodId(tmpObj.optString("masterPeriodId"));//****************key
                        periodItemBean.setReserveDate(tmpObj.optString("reserve_date")); //date
                        periodItemBean.setPeriodId(tmpObj.optString("timeperiod_id"));//*******key
                        timePeriodsList.add(periodItemBean);
                    }
                }
                /*
                 * 分类筛选，最终确定所有时段数据状态
                 */
                periodSelectBean = new PeriodSelectBean();
                Integer dayNum = Integer.valueOf(reserveDayNum);
                periodSelectBean.setReserveDayNum(dayNum);

                // Combines the day count, start time, booked periods and templates into per-day
                // beans, whose states drive the cell backgrounds and which cells accept taps.
                periodSelectBean.initPeriodDayBeanList(timePeriodsList, periodTmplBeanList, dayNum, starttime);

                if (periodSelectBean != null){
                    initViewWithData();
                }
            }
        }
    }

}
