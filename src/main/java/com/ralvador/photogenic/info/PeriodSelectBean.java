/*
 * Builds the PeriodDayBean list for a run of consecutive days from a formatted start date, using
 * the first two period templates as each day's first and last slots and checking slots already
 * present in a given item list.
 */
package com.ralvador.photogenic.info;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 时间选择bean类
 */
public class PeriodSelectBean {
    private String starttime;
    private Integer reserveDayNum = 30;
    private List<PeriodDayBean> periodDayBeanList;

    /**
     * starttime and reserveDayNum change only for a non-null start and a non-null, non-zero day
     * count; otherwise earlier values, or the default of 30 days, carry over.
     */
    public void initPeriodDayBeanList(List<PeriodItemBean> periodItemBeans, List<PeriodTmplBean> periodTmplBeans, Integer reserveDay, String starttime) {
        if (starttime != null) {
            this.starttime = starttime;
        }
        if (reserveDay != null && reserveDay != 0) {
            this.reserveDayNum = reserveDay;
        }

        // Fewer than two templates, or an unparsable start date below, returns early and leaves
        // any earlier periodDayBeanList in place.
        if (periodTmplBeans == null || periodTmplBeans.size() <= 1) {
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        Calendar startCal = Calendar.getInstance();
        try {
            startCal.setTime(format.parse(this.starttime));
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }
        periodDayBeanList = new ArrayList<>();
        for (int i = 0; i < this.reserveDayNum; i++) {
            String scheduleTime = format.format(startCal.getTime());
            PeriodDayBean periodDayBean = new PeriodDayBean();
            PeriodItemBean firstPeriodItemBean = new PeriodItemBean(periodTmplBeans.get(0), scheduleTime);
            // A null item list checks every slot; otherwise a slot is checked only if an item with
            // the same date string and period id, ignoring case, is in the list.
            if (periodItemBeans == null || periodItemBeans.contains(firstPeriodItemBean)) {
                firstPeriodItemBean.setIsChecked(true);
            }
            PeriodItemBean lastPeriodItemBean = new PeriodItemBean(periodTmplBeans.get(1), scheduleTime);
            if (periodItemBeans == null || periodItemBeans.contains(lastPeriodItemBean)) {
                lastPeriodItemBean.setIsChecked(true);
            }

            periodDayBean.setFirstPeriodItemBean(firstPeriodItemBean);
            periodDayBean.setLastPeriodItemBean(lastPeriodItemBean);
            // Adding a day rolls over month ends, so a count of 3 from a month's last day covers
            // that day and the next month's first two; a negative count yields an empty list.
            startCal.add(Calendar.DATE, 1);
            periodDayBeanList.add(periodDayBean);
        }
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public Integer getReserveDayNum() {
        return reserveDayNum;
    }

    public void setReserveDayNum(Integer reserveDayNum) {
        this.reserveDayNum = reserveDayNum;
    }

    public List<PeriodDayBean> getPeriodDayBeanList() {
        return periodDayBeanList;
    }

    public void setPeriodDayBeanList(List<PeriodDayBean> periodDayBeanList) {
        this.periodDayBeanList = periodDayBeanList;
    }
}
