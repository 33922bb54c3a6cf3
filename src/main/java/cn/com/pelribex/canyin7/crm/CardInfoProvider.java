/*
 * Exposes member-card details and print dispatch settings to the CRM screens.
 */
package cn.com.pelribex.canyin7.crm;

import cn.com.pelribex.canyin7.crm.bean.CardDetailBean;
import cn.com.pelribex.canyin7.print.PrintDispatcher;

public interface CardInfoProvider {

    public CardDetailBean getCardDetail();

    public PrintDispatcher getPrintSetting();

}
