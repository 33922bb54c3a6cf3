/*
 * Drives the top-up flow for a ChargeView: loading pay-way options, a pre-charge request, a
 * real-charge request, a scan-code payment and polling of that payment's status. Each request
 * method builds or completes a request bean and hands it to an HTTP client, along with a
 * ResponseHandler subclass and the response class to parse into. Each handler sends its outcomes
 * to view callbacks: handleData casts the response and reports success, showMessage reports an
 * error, and retry reports that the call ended. The presenter is also the ScanCodeCallback for a
 * ScanCodePoller created once in the constructor, so poll results reach the view through onPaid,
 * onError and onClosed.
 */
package cn.com.pelribex.canyin7.crm.service;

import android.content.Context;

import cn.com.pelribex.canyin7.crm.CrmConfig;
import cn.com.pelribex.canyin7.crm.bean.BaseResponseBean;
import cn.com.pelribex.canyin7.crm.bean.CrmInforRequestBean;
import cn.com.pelribex.canyin7.crm.bean.CrmInforResponseBean;
import cn.com.pelribex.canyin7.crm.bean.PaywayBean;
import cn.com.pelribex.canyin7.crm.bean.PreChargeRequestBean;
import cn.com.pelribex.canyin7.crm.bean.PreChargeResponseBean;
import cn.com.pelribex.canyin7.crm.bean.RealChargeRequestBean;
import cn.com.pelribex.canyin7.crm.bean.RealChargeResponseBean;
import cn.com.pelribex.canyin7.crm.bean.ScanCodeRequestBean;
import cn.com.pelribex.canyin7.crm.bean.ScanCodeResponseBean;
import cn.com.pelribex.canyin7.crm.bean.ScanCodeStatusRequestBean;
import cn.com.pelribex.canyin7.crm.http.ApiConstants;
import cn.com.pelribex.canyin7.crm.http.FormHttpRequest;
import cn.com.pelribex.canyin7.crm.http.ResponseHandler;
import cn.com.pelribex.canyin7.crm.http.rsa.RsaCrmClient;
import cn.com.pelribex.canyin7.crm.pay.ScanCodeCallback;
import cn.com.pelribex.canyin7.crm.pay.ScanCodePoller;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance owns one poller. startPolling and stopPolling act on that same poller object.
 */
public class ChargePresenter implements ScanCodeCallback {


    /**
     * Set once in the constructor. All the anonymous handlers and the poll callbacks report
     * through it.
     */
    private ChargeView view;
    private ScanCodePoller poller;

    public ChargePresenter(ChargeView view) {
        this.view = view;
        // Passes this presenter to the poller as its ScanCodeCallback.
        poller = new ScanCodePoller(this);
    }

    /**
     * Asks the CRM info endpoint for the pay-way list only, and hands the whole response to the
     * view unfiltered.
     */
    public void loadPaywayList(Context context, boolean showDialog) {
        //发起查询支付方式类别请求
        CrmInforRequestBean request = new CrmInforRequestBean();
        List<String> searchTypeList = new ArrayList<>();
        searchTypeList.add("PAYWAYLIST");//PAYWAYLIST用来查询支付方式
        request.setSearchType(searchTypeList);
        // With showDialog false the client gets null instead of the view. preCharge and realCharge
        // always pass the view.
        FormHttpRequest httpRequest = new FormHttpRequest(showDialog ? view : null);
        httpRequest.request(ApiConstants.CRM_INFO_URL, request, new ResponseHandler(context, true) {

                    @Override
                    public void handleData(BaseResponseBean response) {
                        // The cast holds only because the response class given as the last
                        // argument is CrmInforResponseBean. Changing one without the other causes
                        // a ClassCastException.
                        onSuccess((CrmInforResponseBean) response);
                    }

                    @Override
                    public void showMessage(String message) {
                        view.onPaywayError(message);
                    }

                    @Override
                    public void retry() {
                        // Despite the callback's name, retry here only tells the view that the
                        // pay-way request has ended.
                        view.onPaywayFinished();
                    }

                    public void onSuccess(CrmInforResponseBean response) {
                        view.onCrmInfoLoaded(response);
                    }
                }
                , CrmInforResponseBean.class);
    }

    /**
     * Changes the caller's request before sending it: the terminal type and CrmConfig's operator
     * name overwrite whatever the caller had set.
     */
    public void preCharge(Context context, PreChargeRequestBean request) {
        request.setRechargeareaType("4");//充值终端类型
        request.setRechargeareaContent(CrmConfig.getOperatorName());//充值终端编号
        FormHttpRequest httpRequest = new FormHttpRequest(view);
        httpRequest.request(ApiConstants.PRE_CHARGE, request,
                new ResponseHandler(context, true) {

                    @Override
                    public void handleData(BaseResponseBean response) {
                        onSuccess((PreChargeResponseBean) response);
                    }

                    @Override
                    public void showMessage(String message) {
                        view.onPreChargeError(message);
                    }

                    @Override
                    public void retry() {
                        view.onPreChargeFinished();
                    }

                    public void onSuccess(PreChargeResponseBean response) {
                        view.onPreChargeLoaded(response);
                    }
                }
                , PreChargeResponseBean.class);
    }

    /**
     * Sends the request exactly as given. Unlike preCharge, it sets no terminal fields itself.
     */
    public void realCharge(Context context, RealChargeRequestBean request) {
        FormHttpRequest httpRequest = new FormHttpRequest(view);
        httpRequest.request(ApiConstants.REAL_CHARGE, request,
                new ResponseHandler(context, true) {

                    @Override
                    public void handleData(BaseResponseBean response) {
                        onSuccess((RealChargeResponseBean) response);
                    }

                    @Override
                    public void showMessage(String message) {
                        view.onRealChargeError(message);
                    }

                    @Override
                    public void retry() {
                        view.onRealChargeFinished();
                    }

                    public void onSuccess(RealChargeResponseBean response) {
                        view.onRealChargeLoaded(response);
                    }
                }
                , RealChargeResponseBean.class);
    }

    /**
     * Returns the very list it receives, with no filtering or copying. A null argument comes back
     * as null.
     */
    public List<PaywayBean> selectPayways(List<PaywayBean> paywayList) {
        return paywayList;
    }

    /**
     * 扫码支付
     */
    public void scanCodePay(Context context, ScanCodeRequestBean scanCodeRequest) {
        // Uses the RSA client instead of FormHttpRequest and passes it no view.
        RsaCrmClient rsaHttpRequest = new RsaCrmClient();
        rsaHttpRequest.request(ApiConstants.SCAN_CODE_PAY, scanCodeRequest,
                new ResponseHandler(context, true) {

                    @Override
                    public void handleData(BaseResponseBean response) {
                        onSuccess((ScanCodeResponseBean) response);
                    }

                    @Override
                    public void showMessage(String message) {
                        view.onScanCodeError(message);
                    }

                    // Only the scan-code handler overrides onBeforeRetry, and it maps that hook to
                    // the view's timeout callback.
                    @Override
                    public void onBeforeRetry() {
                        view.onScanCodeTimeout();
                    }

                    @Override
                    public void retry() {
                        view.onScanCodeFinished();
                    }

                    public void onSuccess(ScanCodeResponseBean response) {
                        view.onScanCodeLoaded(response);
                    }
                }
                , ScanCodeResponseBean.class);
    }

    /**
     * 开始轮询扫码状态
     */
    public void startPolling(ScanCodeStatusRequestBean scanCodeStatusRequest) {
        // Hands the status request to the poller built in the constructor.
        poller.start(scanCodeStatusRequest);
    }

    /**
     * 停止轮询扫码状态
     */
    public void stopPolling() {
        // Stops that same poller.
        poller.stop();
    }

    /**
     * A paid status lets the view finish the charge; a closed one is reported by onClosed.
     */
    @Override
    public void onPaid() {
        view.onScanCodePaid();
    }

    @Override
    public void onError(String message) {
        // Poll errors go to the general showError callback, not to onScanCodeError, which serves
        // the scan-code pay request itself.
        view.showError(message);
    }

    @Override
    public void onClosed() {
        view.onScanCodeClosed();
    }

}
