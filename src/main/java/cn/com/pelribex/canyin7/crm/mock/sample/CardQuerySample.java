/*
 * Builds a fixed card-detail query response holding one card with balance, score, profile fields
 * and two coupon lists. One list goes through setTicketInvalidInfo with two coupons and the other
 * through setTicketValidInfo with three. The card's ticket counters and score-to-money figure
 * agree with the numbers set around them, so related values need to change together.
 */
package cn.com.pelribex.canyin7.crm.mock.sample;

import cn.com.pelribex.canyin7.crm.bean.BaseResponseBean;
import cn.com.pelribex.canyin7.crm.bean.CardDetailBean;
import cn.com.pelribex.canyin7.crm.bean.CouponBean;
import cn.com.pelribex.canyin7.crm.bean.QueryCardResponseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员卡信息查询样本
 */
public class CardQuerySample extends BaseResponseBean {

    public static QueryCardResponseBean build() {
        QueryCardResponseBean bean = new QueryCardResponseBean();

        List<CardDetailBean> list = new ArrayList<>();
        // The list is attached empty; the single card is added before its fields are filled,
        // relying on ArrayList holding the reference.
        bean.setCardInfoList(list);
        {
            CardDetailBean detailBean = new CardDetailBean();
            list.add(detailBean);
            detailBean.setKindName("普通卡");
            detailBean.setAddress("示例路1号");
            // The balance of 21950.5 is the base that ChargeSample's leftMoney of 22050.5 reaches
            // after its operationMoney of 100 is added.
            detailBean.setBalanceMoney("21950.5");
            detailBean.setBirthday("1991-03-29");
            detailBean.setBalanceTimes("0");
            detailBean.setCardScore("588");
            detailBean.setCardNo("6216000010003120");
            detailBean.setEmail("sample@mail.example");
            detailBean.setOldBit("0");
            detailBean.setEnglishName("Johnny");
            detailBean.setRemarks("是打开过金坷垃圣诞节");
            // The counts match the lists below: 2 invalid coupons plus 3 valid coupons gives the
            // total of 5.
            detailBean.setTicketInvalidNums("2");
            detailBean.setTicketNums("5");
            detailBean.setTicketValidNums("3");
            {
                // These coupons are for setTicketInvalidInfo. Each inner block gives couponBean
                // its own scope, so the name can be reused.
                List<CouponBean> couponBeanList = new ArrayList<>();
                {
                    CouponBean couponBean = new CouponBean();
                    couponBeanList.add(couponBean);
                    couponBean.setTicketMoney("100");
                    couponBean.setBuyPrice("80");
                    // iUseFlg is "0" for both coupons in this list, while all three in the valid
                    // list use "1".
                    couponBean.setiUseFlg("0");
                    couponBean.setKindID("001");
                    couponBean.setLimitMoney("1000");
                    couponBean.setTicketBeginTime("2016-10-19");
                    couponBean.setTicketEndTime("2016-11-11");
                    couponBean.setTicketName("双十一优惠券");
                    couponBean.setTicketNo("10909");
                }
                {
                    CouponBean couponBean = new CouponBean();
                    couponBeanList.add(couponBean);
                    couponBean.setTicketMoney("50");
                    couponBean.setBuyPrice("30");
                    couponBean.setiUseFlg("0");
                    couponBean.setKindID("002");
                    couponBean.setLimitMoney("300");
                    couponBean.setTicketBeginTime("2016-10-29");
                    couponBean.setTicketEndTime("2016-11-15");
                    couponBean.setTicketName("满300减50");
                    couponBean.setTicketNo("10908");
                }

                // This list is handed over only after both coupons are in it.
                detailBean.setTicketInvalidInfo(couponBeanList);
            }
            {
                // These three coupons form the list passed to setTicketValidInfo; their count
                // matches ticketValidNums of 3.
                List<CouponBean> cList = new ArrayList<>();
                {
                    CouponBean couponBean = new CouponBean();
                    cList.add(couponBean);
                    couponBean.setTicketMoney("100");
                    couponBean.setBuyPrice("80");
                    couponBean.setiUseFlg("1");
                    couponBean.setKindID("112");
                    couponBean.setLimitMoney("100");
                    couponBean.setTicketBeginTime("2016-10-19");
                    couponBean.setTicketEndTime("2016-11-29");
                    couponBean.setTicketName("80抵100优惠券");
                    couponBean.setTicketNo("10919");
                }
                {
                    CouponBean couponBean2 = new CouponBean();
                    cList.add(couponBean2);
                    couponBean2.setTicketMoney("150");
                    // Two of the three valid coupons carry a buyPrice of "0".
                    couponBean2.setBuyPrice("0");
                    couponBean2.setiUseFlg("1");
                    couponBean2.setKindID("006");
                    couponBean2.setLimitMoney("150");
                    couponBean2.setTicketBeginTime("2016-11-20");
                    couponBean2.setTicketEndTime("2016-12-15");
                    couponBean2.setTicketName("满150减50");
                    couponBean2.setTicketNo("10968");
                }
                {
                    CouponBean couponBean2 = new CouponBean();
                    cList.add(couponBean2);
                    couponBean2.setTicketMoney("200");
                    couponBean2.setBuyPrice("0");
                    couponBean2.setiUseFlg("1");
                    couponBean2.setKindID("008");
                    couponBean2.setLimitMoney("800");
                    couponBean2.setTicketBeginTime("2016-11-20");
                    couponBean2.setTicketEndTime("2016-12-15");
                    couponBean2.setTicketName("200元代金券");
                    couponBean2.setTicketNo("11968");
                }

                detailBean.setTicketValidInfo(cList);
            }
            detailBean.setMobile("1350000" + "0001");
            detailBean.setName("王先生");
            detailBean.setSex("MALE");
            detailBean.setValidBegin("2016-11-25 00:00:00");
            detailBean.setValidEnd("2026-11-24 23:59:59");
            detailBean.setWorkUnit("示例技术股份有限公司");
            detailBean.setMaxTicketCount("2");
            detailBean.setScoreMoneyFlg("1");
            detailBean.setScoreRule("2");
            // The figures agree as 588 / 2 = 294, that is, cardScore divided by scoreRule gives
            // scoreToMoney.
            detailBean.setScoreToMoney("294");
        }

        return bean;
    }
}
