/*
 * Combines the first and last PeriodItemBean of one day into a single day code and turns the day's
 * reserve date into day and month labels. getPeriodDayBeanState maps the pair of item states to a
 * code, getPeriodDayBeanStateOnclick negates its positive codes, and getDayStr parses the date of
 * whichever item is present.
 */
package com.ralvador.photogenic.info;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

//时间表每天的模板数据bean类
public class PeriodDayBean {
    private PeriodItemBean firstPeriodItemBean;
    private PeriodItemBean lastPeriodItemBean;

    public PeriodDayBean() {

    }

    public PeriodDayBean(PeriodItemBean firstPeriodItemBean, PeriodItemBean lastPeriodItemBean) {
        this.firstPeriodItemBean = firstPeriodItemBean;
        this.lastPeriodItemBean = lastPeriodItemBean;
    }

    public PeriodItemBean getFirstPeriodItemBean() {
        return firstPeriodItemBean;
    }

    public void setFirstPeriodItemBean(PeriodItemBean firstPeriodItemBean) {
        this.firstPeriodItemBean = firstPeriodItemBean;
    }

    public PeriodItemBean getLastPeriodItemBean() {
        return lastPeriodItemBean;
    }

    public void setLastPeriodItemBean(PeriodItemBean lastPeriodItemBean) {
        this.lastPeriodItemBean = lastPeriodItemBean;
    }

    private boolean getPeriodItemBeanState(PeriodItemBean periodItemBean) {
        return periodItemBean != null && periodItemBean.getIsChecked();
    }

    /**
     * Both items must be non-null. With item states 0 for checked and not reserved, 1 for
     * unchecked and 2 for checked and reserved, the pairs (0,0), (0,1), (1,0), (2,1) and (1,2)
     * give 3, 2, 1, -2 and -1; every other pair, such as (1,1), gives 0.
     */
    public int getPeriodDayBeanState() {
        //根据首末两个时段的状态组合得出当天的状态
        int result = 0;

        if (firstPeriodItemBean.getPeriodState() == 0 && lastPeriodItemBean.getPeriodState() == 0) {
            result = 3;
        } else if (firstPeriodItemBean.getPeriodState() == 0 && lastPeriodItemBean.getPeriodState() == 1) {
            result = 2;
        } else if (firstPeriodItemBean.getPeriodState() == 1 && lastPeriodItemBean.getPeriodState() == 0) {
            result = 1;
        } else if (firstPeriodItemBean.getPeriodState() == 2 && lastPeriodItemBean.getPeriodState() == 1) {
            result = -2;
        } else if (firstPeriodItemBean.getPeriodState() == 1 && lastPeriodItemBean.getPeriodState() == 2) {
            result = -1;
        }

        return result;
    }

    /**
     * Negates the positive codes 3, 2 and 1 and passes 0 and negative codes through, so a day at
     * (0,1) and one at (2,1) both yield -2.
     */
    public int getPeriodDayBeanStateOnclick() {
        int result = getPeriodDayBeanState();

        if (result == 3) {
            result = -3;
        } else if (result == 2) {
            result = -2;
        } else if (result == 1) {
            result = -1;
        }

        return result;
    }

    /**
     * 获取某个时间的日和月
     */
    public String[] getDayStr() {
        String[] periodDay = null;
        PeriodItemBean periodItemBean;
        // Falls back to the last item only when the first is null; a day with neither item returns
        // null.
        if (firstPeriodItemBean == null) {
            periodItemBean = lastPeriodItemBean;
        } else {
            periodItemBean = firstPeriodItemBean;
        }
        if (periodItemBean != null) {
            String day,month;
            Date date;
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
            try {
                date = format.parse(periodItemBean.getReserveDate());
            } catch (ParseException e) {
                e.printStackTrace();
                return periodDay;
            }
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            day = cal.get(Calendar.DAY_OF_MONTH) + "日";
            // Calendar months count from zero, hence the +1; a reserve date on day 5 of month 3
            // yields {"5日", "3月"}, with no zero padding.
            month = (cal.get(Calendar.MONTH) + 1) + "月";

            periodDay = new String[2];
            periodDay[0] = day;
            periodDay[1] = month;
        }
        return periodDay;
    }
}
