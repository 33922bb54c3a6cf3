/*
 * Defines what a charge screen must handle. The pay-way, pre-charge, real-charge and scan-code
 * requests each get a loaded, an error and a finished callback, and status polling feeds three
 * more.
 */
package cn.com.pelribex.canyin7.crm.service;

import cn.com.pelribex.canyin7.crm.bean.CrmInforResponseBean;
import cn.com.pelribex.canyin7.crm.bean.PreChargeResponseBean;
import cn.com.pelribex.canyin7.crm.bean.RealChargeResponseBean;
import cn.com.pelribex.canyin7.crm.bean.ScanCodeResponseBean;

public interface ChargeView extends BaseView {

    void onCrmInfoLoaded(CrmInforResponseBean response);

    void onPaywayError(String message);

    void onPaywayFinished();

    void onPreChargeLoaded(PreChargeResponseBean response);

    void onPreChargeError(String message);

    void onPreChargeFinished();

    void onRealChargeLoaded(RealChargeResponseBean response);

    void onRealChargeError(String message);

    void onRealChargeFinished();

    void onScanCodeLoaded(ScanCodeResponseBean response);

    void onScanCodeError(String message);

    /**
     * Only the scan-code request has a timeout callback.
     */
    void onScanCodeTimeout();

    void onScanCodeFinished();

    /**
     * 以下三个方法是关于扫码的轮训
     */

    void onScanCodePaid();

    /**
     * Receives errors from status polling, not from the scan-code request.
     */
    void showError(String message);

    void onScanCodeClosed();
}
