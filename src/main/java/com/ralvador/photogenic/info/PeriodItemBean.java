/*
 * Models one bookable period on one reserve date, built from a PeriodTmplBean and a date string.
 * Two items are equal when their reserve date and period id match ignoring case, which lets
 * PeriodSelectBean find already chosen items with List.contains, and getPeriodState folds the
 * checked and reserved flags into one code.
 */
package com.ralvador.photogenic.info;

import java.util.Locale;

//时间表每个时间选项的bean类
public class PeriodItemBean {

    private String masterPeriodId;
    //预约时间
    private String reserveDate;
    private String periodId;
    //时间段文本
    private String timeText;
    //是否已选择
    private Boolean isChecked = false;
    //已被用户预约
    private Boolean isReserved = false;

    private PeriodTmplBean tmplBean;

    public PeriodItemBean() {

    }

    /**
     * Copies the template's period id and getCombinedPeriod text and keeps the template itself;
     * masterPeriodId stays null.
     */
    public PeriodItemBean(PeriodTmplBean tmplBean, String reserveDate) {
        this.periodId = tmplBean.getPeriodId();
        this.timeText = tmplBean.getCombinedPeriod();
        this.reserveDate = reserveDate;
        this.tmplBean = tmplBean;
    }

    public String getMasterPeriodId() {
        return masterPeriodId;
    }

    public void setMasterPeriodId(String masterPeriodId) {
        this.masterPeriodId = masterPeriodId;
    }

    public String getReserveDate() {
        return reserveDate;
    }

    public void setReserveDate(String reserveDate) {
        this.reserveDate = reserveDate;
    }

    public String getPeriodId() {
        return periodId;
    }

    public void setPeriodId(String periodId) {
        this.periodId = periodId;
    }

    public String getTimeText() {
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public Boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(Boolean checked) {
        isChecked = checked;
    }

    public PeriodTmplBean getTmplBean() {
        return tmplBean;
    }

    public void setTmplBean(PeriodTmplBean tmplBean) {
        this.tmplBean = tmplBean;
    }

    public Boolean getIsReserved() {
        return isReserved;
    }

    public void setIsReserved(Boolean reserved) {
        isReserved = reserved;
    }

    @Override
    public boolean equals(Object obj) {
        // Any failure, such as obj being null or not a PeriodItemBean, or a null date or id on the
        // other item, is caught and reported as not equal.
        try {
            PeriodItemBean targetObj = (PeriodItemBean) obj;
            if ((targetObj.getReserveDate().equalsIgnoreCase(this.getReserveDate()))
                    && (targetObj.getPeriodId().equalsIgnoreCase(this.getPeriodId()))) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Lower-cases the same date and id key, so items differing only in letter case, which
        // equals treats as equal, share a hash code.
        return (reserveDate + "|" + periodId).toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT).hashCode();
    }

    //获取该item的状态
    public int getPeriodState() {
        //1 未选择 2 已预约 0 其他
        if (!this.isChecked) {
            return 1;
        } else if (this.isReserved) {
            return 2;
        }
        // Reserved counts only when checked: an unchecked item returns 1 even if isReserved is
        // true, and a checked, unreserved item returns 0.
        return 0;
    }
}
