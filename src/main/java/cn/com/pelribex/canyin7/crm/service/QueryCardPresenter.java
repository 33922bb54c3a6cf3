/*
 * Looks up member cards for a QueryCardView from one typed value. Input of exactly 11 characters
 * is treated as a mobile number and sent to the card-by-mobile endpoint; anything else is treated
 * as a card number and sent to the card endpoint. Each lookup fills its own request bean and sends
 * it with a client that can drive the view's dialog. Each reports through its own loaded, error
 * and finished callbacks, so the view can tell which lookup answered.
 */
package cn.com.pelribex.canyin7.crm.service;

import android.content.Context;

import cn.com.pelribex.canyin7.crm.bean.BaseResponseBean;
import cn.com.pelribex.canyin7.crm.bean.QueryCardByMobileRequestBean;
import cn.com.pelribex.canyin7.crm.bean.QueryCardByMobileResponseBean;
import cn.com.pelribex.canyin7.crm.bean.QueryCardRequestBean;
import cn.com.pelribex.canyin7.crm.bean.QueryCardResponseBean;
import cn.com.pelribex.canyin7.crm.http.ApiConstants;
import cn.com.pelribex.canyin7.crm.http.FormHttpRequest;
import cn.com.pelribex.canyin7.crm.http.ResponseHandler;

public class QueryCardPresenter {

    private QueryCardView view;

    public QueryCardPresenter(QueryCardView view) {
        this.view = view;
    }

    public void queryCard(Context context, String input) {
        // Only the length decides the path, so an 11-character card number also goes to the mobile
        // lookup. A null input throws NullPointerException.
        if (input.length() == 11) {
            queryByMobile(context, input);
        } else {//其他皆按卡号处理
            queryByCardNo(context, input);
        }
    }

    //根据手机号码获取所有卡列表
    private void queryByMobile(Context context, String mobile) {
        QueryCardByMobileRequestBean request = new QueryCardByMobileRequestBean();
        request.setOpenId(mobile);//openid传的是手机号
        // The MOBILE app type goes with the mobile number placed in openId above.
        request.setApptype("MOBILE");
        FormHttpRequest httpRequest = new FormHttpRequest(view);
        httpRequest.request(ApiConstants.QUERY_CARD_BY_MOBILE, request,
                new ResponseHandler(context, true) {

                    @Override
                    public void handleData(BaseResponseBean response) {
                        onSuccess((QueryCardByMobileResponseBean) response);
                    }

                    @Override
                    public void showMessage(String message) {
                        view.onCardByMobileError(message);
                    }

                    @Override
                    public void retry() {
                        view.onCardByMobileFinished();
                    }

                    public void onSuccess(QueryCardByMobileResponseBean response) {
                        view.onCardByMobileLoaded(response);
                    }
                }
                , QueryCardByMobileResponseBean.class);
    }

    //根据卡号获取卡信息
    public void queryByCardNo(Context context, String cardNo) {
        // Public, unlike queryByMobile, so a caller can skip the length check in queryCard when it
        // already holds a card number.
        QueryCardRequestBean request = new QueryCardRequestBean();
        request.setCardno(cardNo);//卡号
        request.setNeedpwd("NOTNEED");//NOTNEED 查询无需验证
        FormHttpRequest httpRequest = new FormHttpRequest(view);
        httpRequest.request(ApiConstants.QUERY_CARD, request,
                new ResponseHandler(context, true) {

                    @Override
                    public void handleData(BaseResponseBean response) {
                        onSuccess((QueryCardResponseBean) response);
                    }

                    @Override
                    public void showMessage(String message) {
                        view.onCardError(message);
                    }

                    @Override
                    public void retry() {
                        view.onCardFinished();
                    }

                    public void onSuccess(QueryCardResponseBean response) {
                        view.onCardLoaded(response);
                    }
                }
                , QueryCardResponseBean.class);
    }

}
