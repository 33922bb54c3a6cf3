/*
 * Builds a fixed card-sale response carrying a card number and, through setCardpwd, a fixed
 * 32-character string.
 */
package cn.com.pelribex.canyin7.crm.mock.sample;

import cn.com.pelribex.canyin7.crm.bean.BaseResponseBean;
import cn.com.pelribex.canyin7.crm.bean.SaleCardResponseBean;

/**
 * 销售会员卡样本
 */
public class SaleCardSample extends BaseResponseBean {

    public static SaleCardResponseBean build() {
        SaleCardResponseBean bean = new SaleCardResponseBean();
        bean.setCardno("6216090900001818");
        bean.setCardpwd("96e79218965eb72c92a549dd5a330112");
        return bean;
    }
}
