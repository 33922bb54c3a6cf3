/*
 * Builds the fixed shop-information response returned for the CRM info code. It holds a shop code,
 * four card types, two operator logins with their permission beans, and seven payment ways. Each
 * list is attached to the response first and then filled through brace blocks, which only limit
 * variable scope. Unlike the other samples, each entry here is fully set before it is added to its
 * list.
 */
package cn.com.pelribex.canyin7.crm.mock.sample;

import cn.com.pelribex.canyin7.crm.bean.AuthBean;
import cn.com.pelribex.canyin7.crm.bean.BaseResponseBean;
import cn.com.pelribex.canyin7.crm.bean.CardTypeBean;
import cn.com.pelribex.canyin7.crm.bean.CrmInforResponseBean;
import cn.com.pelribex.canyin7.crm.bean.LoginInfoBean;
import cn.com.pelribex.canyin7.crm.bean.PaywayBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员信息样本
 */
public class CrmInfoSample extends BaseResponseBean {

    public static CrmInforResponseBean build() {
        CrmInforResponseBean bean = new CrmInforResponseBean();
        bean.setShopcode("1001");
        {
            // Card kind ids are the strings "0" to "3", in list order.
            List<CardTypeBean> list = new ArrayList<>();
            bean.setCardtype(list);
            {
                CardTypeBean typeBean = new CardTypeBean();
                typeBean.setKindName("普通卡");
                typeBean.setCardKindId("0");
                list.add(typeBean);
            }
            {
                CardTypeBean typeBean = new CardTypeBean();
                typeBean.setKindName("金卡");
                typeBean.setCardKindId("1");
                list.add(typeBean);
            }
            {
                CardTypeBean typeBean = new CardTypeBean();
                typeBean.setKindName("钻石卡");
                typeBean.setCardKindId("2");
                list.add(typeBean);
            }
            {
                CardTypeBean typeBean = new CardTypeBean();
                typeBean.setKindName("VIP卡");
                typeBean.setCardKindId("3");
                list.add(typeBean);
            }
        }
        {
            List<LoginInfoBean> list = new ArrayList<>();
            bean.setLoginInfoList(list);
            {
                LoginInfoBean infoBean = new LoginInfoBean();
                infoBean.setLoginCode("aaaa");
                infoBean.setLoginId("2121");
                infoBean.setLoginName("sagewa");
                // The first login gets a new AuthBean with no setters called, so its permission
                // fields keep whatever AuthBean starts with.
                infoBean.setOperationAuths(new AuthBean());
                list.add(infoBean);
            }
            {
                LoginInfoBean infoBean = new LoginInfoBean();
                infoBean.setLoginCode("bbbb");
                // This id and name match LoginSample ("3590", "demo"), and ConsumeSample's
                // operationId is also 3590.
                infoBean.setLoginId("3590");
                infoBean.setLoginName("demo");
                AuthBean authBean = new AuthBean();
                {
                    // Only this login has consume, recharge and saleCard set, each to "1".
                    authBean.setConsume("1");
                    authBean.setRecharge("1");
                    authBean.setSaleCard("1");
                }
                infoBean.setOperationAuths(authBean);
                list.add(infoBean);
            }
        }
        {
            // The id-name pairs here reappear in WorkCountSample's charge breakdown. Only 10425
            // and 10420 appear here alone.
            List<PaywayBean> list = new ArrayList<>();
            bean.setShopPayWayList(list);
            {
                PaywayBean searchPaywayBean = new PaywayBean();
                searchPaywayBean.setDicName("现金");
                searchPaywayBean.setDictId("10401");
                list.add(searchPaywayBean);
            }
            {
                PaywayBean searchPaywayBean = new PaywayBean();
                searchPaywayBean.setDicName("银行卡");
                searchPaywayBean.setDictId("10405");
                list.add(searchPaywayBean);
            }
            {
                PaywayBean searchPaywayBean = new PaywayBean();
                searchPaywayBean.setDicName("支付宝");
                searchPaywayBean.setDictId("10425");
                list.add(searchPaywayBean);
            }
            {
                PaywayBean searchPaywayBean = new PaywayBean();
                searchPaywayBean.setDicName("微信");
                searchPaywayBean.setDictId("10420");
                list.add(searchPaywayBean);
            }
            {
                PaywayBean searchPaywayBean = new PaywayBean();
                searchPaywayBean.setDicName("支票");
                searchPaywayBean.setDictId("10410");
                list.add(searchPaywayBean);
            }
            {
                PaywayBean searchPaywayBean = new PaywayBean();
                searchPaywayBean.setDicName("其他");
                searchPaywayBean.setDictId("10415");
                list.add(searchPaywayBean);
            }
            {
                PaywayBean searchPaywayBean = new PaywayBean();
                searchPaywayBean.setDicName("闪惠");
                searchPaywayBean.setDictId("10430");
                list.add(searchPaywayBean);
            }
        }
        return bean;
    }
}
