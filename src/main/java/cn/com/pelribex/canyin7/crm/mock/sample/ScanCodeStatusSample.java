/*
 * Builds a fixed payment-status response wrapping one PayResultBean that holds return code, trade
 * state, amount, end time and transaction id.
 */
package cn.com.pelribex.canyin7.crm.mock.sample;

import cn.com.pelribex.canyin7.crm.bean.PayResultBean;
import cn.com.pelribex.canyin7.crm.bean.ScanCodeStatusResponseBean;

public class ScanCodeStatusSample {
    public static ScanCodeStatusResponseBean build() {
        ScanCodeStatusResponseBean bean = new ScanCodeStatusResponseBean();
        PayResultBean payResultBean = new PayResultBean();
        payResultBean.setAttach("15800000000");
        payResultBean.setMdiscount("1");
        payResultBean.setRet_code("0");
        payResultBean.setTime_end("20170217");
        // ret_msg is set to an empty string rather than left unset.
        payResultBean.setRet_msg("");
        payResultBean.setTotal_money("12");
        payResultBean.setTrade_state("0");
        payResultBean.setTransaction_id("983215712587638911561");
        bean.setData(payResultBean);
        return bean;
    }
}
