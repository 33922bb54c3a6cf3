/*
 * Builds the two charge responses. The pre-charge carries an id, a serial number and an amount,
 * and the real charge carries the amount and the remaining balance.
 */
package cn.com.pelribex.canyin7.crm.mock.sample;

import cn.com.pelribex.canyin7.crm.bean.BaseResponseBean;
import cn.com.pelribex.canyin7.crm.bean.PreChargeResponseBean;
import cn.com.pelribex.canyin7.crm.bean.RealChargeResponseBean;

/**
 * 充值样本
 */
public class ChargeSample extends BaseResponseBean {

    public static PreChargeResponseBean buildPreCharge() {
        PreChargeResponseBean bean = new PreChargeResponseBean();
        bean.setMcId("1002");
        bean.setSerino("M201606271621C");
        bean.setOperationMoney("100");
        return bean;
    }

    public static RealChargeResponseBean buildRealCharge() {
        RealChargeResponseBean bean = new RealChargeResponseBean();
        // 22050.5 is CardQuerySample's balance of 21950.5 plus the 100 charged.
        bean.setLeftMoney("22050.5");
        bean.setOperationMoney("100");
        return bean;
    }
}
