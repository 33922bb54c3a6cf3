/*
 * Builds a fixed query-by-mobile response holding four cards, each with card number, card kind,
 * mobile, name and sex, for the mock dispatcher to return.
 */
package cn.com.pelribex.canyin7.crm.mock.sample;

import cn.com.pelribex.canyin7.crm.bean.BaseResponseBean;
import cn.com.pelribex.canyin7.crm.bean.CardBean;
import cn.com.pelribex.canyin7.crm.bean.QueryCardByMobileResponseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据手机号查询会员卡样本
 */
public class CardByMobileSample extends BaseResponseBean {

    public static QueryCardByMobileResponseBean build() {
        QueryCardByMobileResponseBean bean = new QueryCardByMobileResponseBean();

        List<CardBean> list = new ArrayList<>();
        // The list is passed to the bean while still empty and filled afterwards, so the response
        // shows the cards only if setCardsimInfo keeps this same list.
        bean.setCardsimInfo(list);
        {
            CardBean cardBean = new CardBean();
            // Each card is added before its fields are set. ArrayList keeps the reference, so the
            // setter calls below still reach the listed object.
            list.add(cardBean);
            cardBean.setCardNo("6216000048541205");
            cardBean.setKindName("普通卡");
            // The two literal parts join into one mobile string.
            cardBean.setMobile("138000020" + "02");
            // The name is the kind name followed by an underscore; every entry here follows that
            // pattern.
            cardBean.setName("普通卡_");
            cardBean.setSex("MALE");
        }
        {
            CardBean cardBean = new CardBean();
            list.add(cardBean);
            cardBean.setCardNo("6216003247215445");
            cardBean.setKindName("金卡");
            cardBean.setMobile("1700000" + "0001");
            cardBean.setName("金卡_");
            cardBean.setSex("MALE");
        }
        {
            CardBean cardBean = new CardBean();
            list.add(cardBean);
            cardBean.setCardNo("6216000344420007");
            cardBean.setKindName("至尊卡");
            cardBean.setMobile("1550000" + "0001");
            cardBean.setName("至尊卡_");
            cardBean.setSex("FEMALE");
        }
        {
            CardBean cardBean = new CardBean();
            list.add(cardBean);
            cardBean.setCardNo("6216140300000008");
            cardBean.setKindName("普通卡");
            cardBean.setMobile("182000200" + "02");
            cardBean.setName("普通卡_");
            cardBean.setSex("FEMALE");
        }

        return bean;
    }
}
