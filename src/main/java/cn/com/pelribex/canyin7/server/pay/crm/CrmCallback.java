package cn.com.pelribex.canyin7.server.pay.crm;

import cn.com.pelribex.canyin7.bean.crm7.ConsumeBean;

/**
 * Crm7Fragment 回调
 */
public interface CrmCallback {

    /**
     * 消费结果
     */
    void onConsumeResult(ConsumeBean bean);

    /**
     * 重新计价
     */
    void calculatePrice(String cardNo,String cardType);

}
