/*
 * Sends an operator id and a begin time string; only the begin time has a getter, which the work
 * count screen uses to put the same time on its printout.
 */
package cn.com.pelribex.canyin7.crm.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Asks the work count of one operator from a start time on.
 */
public class WorkCountRequestBean {

    @SerializedName("loginId")
    private String loginId;

    @SerializedName("beginTime")
    private String beginTime;

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }
}
