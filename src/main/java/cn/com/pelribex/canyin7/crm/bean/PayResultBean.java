/*
 * Holds the status reply of a scan-code trade. The field names keep the JSON's underscore
 * spelling, and Gson matches them through the annotations. Only trade_state can be read back, so
 * the other fields are carried but not read here.
 */
package cn.com.pelribex.canyin7.crm.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Trade status of a scan-code payment; trade_state "0" paid, "1" paying, "2" closed.
 */
public class PayResultBean {

    @SerializedName("attach")
    private String attach;

    @SerializedName("mdiscount")
    private String mdiscount;

    @SerializedName("ret_code")
    private String ret_code;

    @SerializedName("time_end")
    private String time_end;

    @SerializedName("ret_msg")
    private String ret_msg;

    @SerializedName("total_money")
    private String total_money;

    /**
     * A string, so the paid, paying and closed states are told apart as text; a missing field
     * leaves it null, which matches none of them.
     */
    @SerializedName("trade_state")
    private String trade_state;

    @SerializedName("transaction_id")
    private String transaction_id;

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public void setMdiscount(String mdiscount) {
        this.mdiscount = mdiscount;
    }

    public void setRet_code(String ret_code) {
        this.ret_code = ret_code;
    }

    public void setTime_end(String time_end) {
        this.time_end = time_end;
    }

    public void setRet_msg(String ret_msg) {
        this.ret_msg = ret_msg;
    }

    public void setTotal_money(String total_money) {
        this.total_money = total_money;
    }

    public String getTrade_state() {
        return trade_state;
    }

    public void setTrade_state(String trade_state) {
        this.trade_state = trade_state;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }
}
