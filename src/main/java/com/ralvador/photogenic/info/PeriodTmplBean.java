/*
 * Holds one time slot of a template. It is built empty and filled through its setters, and
 * getCombinedPeriod joins the start and end times with a tilde.
 */
package com.ralvador.photogenic.info;

//时间段模板
public class PeriodTmplBean {

    private String periodId;
    private String startTime;
    private String endTime;

    public PeriodTmplBean() {
    }

    public String getPeriodId() {
        return periodId;
    }

    public void setPeriodId(String periodId) {
        this.periodId = periodId;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * The slot label, also sent as the order's timePeriod: "09:00~12:00".
     */
    public String getCombinedPeriod() {
        // A setter left uncalled puts the text "null" into the label, e.g. "null~12:00".
        return startTime + "~" + endTime;
    }
}
