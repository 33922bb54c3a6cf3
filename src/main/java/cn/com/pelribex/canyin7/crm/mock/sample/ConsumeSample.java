/*
 * Builds a fixed card-consume response with operation id, serial number, remaining money and
 * remaining score.
 */
package cn.com.pelribex.canyin7.crm.mock.sample;

import cn.com.pelribex.canyin7.crm.bean.ConsumeResponseBean;

/**
 * 刷卡消费样本
 */
public class ConsumeSample {

    public static ConsumeResponseBean build() {
        ConsumeResponseBean bean = new ConsumeResponseBean();
        bean.setOperationId("3590");
        bean.setSerialNo("YY1357800" + "015" + "45");
        // This is the same remaining balance as the real-charge sample.
        bean.setLeftMoney("22050.5");
        bean.setLeftScore("166");
        return bean;
    }
}
