/*
 * Each of the two requests reports success with its parsed response, failure with a message, and
 * completion through a separate finished callback. The dialog hooks come from BaseView.
 */
package cn.com.pelribex.canyin7.crm.service;

import cn.com.pelribex.canyin7.crm.bean.CrmInforResponseBean;
import cn.com.pelribex.canyin7.crm.bean.SaleCardResponseBean;

/**
 * Callbacks for CRM info loading and card sale.
 */
public interface SaleCardView extends BaseView {

    void onCrmInfoLoaded(CrmInforResponseBean response);

    void onCrmInfoError(String message);

    void onCrmInfoFinished();

    void onSaleCardLoaded(SaleCardResponseBean response);

    void onSaleCardError(String message);

    void onSaleCardFinished();

}
