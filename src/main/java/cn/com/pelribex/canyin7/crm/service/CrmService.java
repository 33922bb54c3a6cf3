/*
 * Issues the two CRM calls for the card-sale screen, loading card types and selling a card. Each
 * outcome is relayed to the SaleCardView through an anonymous ResponseHandler. Both calls go
 * through FormHttpRequest, so the view also serves as the BaseView whose dialog opens with the
 * request.
 */
package cn.com.pelribex.canyin7.crm.service;

import android.content.Context;

import cn.com.pelribex.canyin7.crm.CrmConfig;
import cn.com.pelribex.canyin7.crm.bean.BaseResponseBean;
import cn.com.pelribex.canyin7.crm.bean.CrmInforRequestBean;
import cn.com.pelribex.canyin7.crm.bean.CrmInforResponseBean;
import cn.com.pelribex.canyin7.crm.bean.SaleCardRequestBean;
import cn.com.pelribex.canyin7.crm.bean.SaleCardResponseBean;
import cn.com.pelribex.canyin7.crm.http.ApiConstants;
import cn.com.pelribex.canyin7.crm.http.FormHttpRequest;
import cn.com.pelribex.canyin7.crm.http.ResponseHandler;

import java.util.ArrayList;
import java.util.List;

public class CrmService {

    private SaleCardView listener;

    public CrmService(SaleCardView listener) {
        this.listener = listener;
    }

    /**
     * showDialog controls two things: whether the request opens the view's dialog, and whether a
     * retryable failure offers the retry dialog.
     */
    public void loadCardTypes(Context context, boolean showDialog) {
        CrmInforRequestBean request = new CrmInforRequestBean();
        List<String> searchType = new ArrayList<>();
        searchType.add("CARDTYPE");
        request.setSearchType(searchType);
        ResponseHandler handler = new ResponseHandler<CrmInforResponseBean>(context, showDialog) {
            @Override
            public void handleData(CrmInforResponseBean bean) {
                handleCrmInfo(bean);
            }

            public void handleCrmInfo(CrmInforResponseBean bean) {
                listener.onCrmInfoLoaded(bean);
            }

            @Override
            public void showMessage(String errorText) {
                listener.onCrmInfoError(errorText);
            }

            @Override
            public void retry() {
                listener.onCrmInfoFinished();
            }
        };
        new FormHttpRequest(showDialog ? listener : null). request(ApiConstants.CRM_INFO_URL, request, handler, CrmInforResponseBean.class);
    }

    public void saleCard(Context context, SaleCardRequestBean saleCardRequestBean) {
        // Fixed values are sent with every sale, and the login ID is the configured operator name.
        saleCardRequestBean.setApptype("TCSLCYAPP");
        saleCardRequestBean.setOperatorType("4");
        saleCardRequestBean.setCardKind("0");
        saleCardRequestBean.setLoginID(CrmConfig.getOperatorName());
        // showDialog is called here and again by the FormHttpRequest constructor below.
        listener.showDialog();
        // Retry is always enabled, so network failures offer the retry dialog when the context is
        // a live Activity.
        ResponseHandler handler = new ResponseHandler<SaleCardResponseBean>(context, true) {
            @Override
            public void handleData(SaleCardResponseBean bean) {
                handleSaleCard(bean);
            }

            public void handleSaleCard(SaleCardResponseBean bean) {
                listener.onSaleCardLoaded(bean);
            }

            @Override
            public void showMessage(String errorText) {
                listener.onSaleCardError(errorText);
            }

            @Override
            public void retry() {
                listener.onSaleCardFinished();
            }
        };

        new FormHttpRequest(listener). request(ApiConstants.SALE_CARD_URL, saleCardRequestBean, handler, SaleCardResponseBean.class);
    }
}
