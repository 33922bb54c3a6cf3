/*
 * Builds a fixed shift-report response. It holds one WorkCountBean of summary counts and amounts,
 * plus a charge breakdown of five payment-way entries. The breakdown ids and names are the same
 * pairs CrmInfoSample lists as shop payment ways, and the breakdown amounts add up to the bean's
 * chargeMoney.
 */
package cn.com.pelribex.canyin7.crm.mock.sample;

import cn.com.pelribex.canyin7.crm.bean.ChargePayBean;
import cn.com.pelribex.canyin7.crm.bean.WorkCountBean;
import cn.com.pelribex.canyin7.crm.bean.WorkCountResponseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 交班信息样本
 */
public class WorkCountSample {

    public static WorkCountResponseBean build() {
        WorkCountResponseBean bean = new WorkCountResponseBean();

        WorkCountBean workCountBean = new WorkCountBean();
        // The bean is attached first and filled afterwards, so the response carries these values
        // only if setData keeps this same object.
        bean.setData(workCountBean);
        workCountBean.setAllScore("1823");
        workCountBean.setBillMoney("284");
        workCountBean.setCanChargeCount("5");
        workCountBean.setCanChargeMoney("66");
        workCountBean.setCanConsumeCount("10");
        workCountBean.setCanConsumeMoney("108");
        workCountBean.setChargeCount("18");
        // chargeMoney of 550 equals the breakdown's sumMoney total: 100 + 200 + 50 + 120 + 80 =
        // 550.
        workCountBean.setChargeMoney("550");
        workCountBean.setConsumeTime("55");
        workCountBean.setExchangeCount("5");
        workCountBean.setKPMoney("100");
        // operationMoney and canConsumeMoney are both 108.
        workCountBean.setOperationMoney("108");
        workCountBean.setPerMoney("124");
        workCountBean.setRealMoney("522");
        workCountBean.setRealChargeMoney("1220");
        workCountBean.setSaleCardCount("66");
        workCountBean.setTicketMoney("88");
        workCountBean.setTrueMoney("199");
        workCountBean.setTKMoney("20");
        workCountBean.setUseScore("682");
        workCountBean.setYEQLMoney("64");
        workCountBean.setExchangeMoney("126");

        List<ChargePayBean> chargePayBeanList = new ArrayList<>();
        // The list is attached empty. Each entry below is built in full before it is added.
        workCountBean.setChargePay(chargePayBeanList);
        {
            // Each entry pairs a payment-way id and name with a count and an amount. The counts
            // add up to 15 + 7 + 1 + 6 + 10 = 39.
            ChargePayBean chargePayBean = new ChargePayBean();
            chargePayBean.setId("10401");
            chargePayBean.setName("现金");
            chargePayBean.setSumCount("15");
            chargePayBean.setSumMoney("100");
            chargePayBeanList.add(chargePayBean);
        }
        {
            ChargePayBean chargePayBean = new ChargePayBean();
            chargePayBean.setId("10405");
            chargePayBean.setName("银行卡");
            chargePayBean.setSumCount("7");
            chargePayBean.setSumMoney("200");
            chargePayBeanList.add(chargePayBean);
        }
        {
            ChargePayBean chargePayBean = new ChargePayBean();
            chargePayBean.setId("10410");
            chargePayBean.setName("支票");
            chargePayBean.setSumCount("1");
            chargePayBean.setSumMoney("50");
            chargePayBeanList.add(chargePayBean);
        }
        {
            ChargePayBean chargePayBean = new ChargePayBean();
            chargePayBean.setId("10415");
            chargePayBean.setName("其他");
            chargePayBean.setSumCount("6");
            chargePayBean.setSumMoney("120");
            chargePayBeanList.add(chargePayBean);
        }
        {
            ChargePayBean chargePayBean = new ChargePayBean();
            chargePayBean.setId("10430");
            chargePayBean.setName("闪惠");
            chargePayBean.setSumCount("10");
            chargePayBean.setSumMoney("80");
            chargePayBeanList.add(chargePayBean);
        }

        return bean;
    }
}
