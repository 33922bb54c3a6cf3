/*
 * Front end for printing receipts and reports. Each print method turns a data bean into a list of
 * PrintItemBean lines with the ReceiptBuilder, then passes that list and the caller's
 * PrintCallback to the BasePrinter driver. Every method reads the converter and printer fields, so
 * both must be set before any print, isSupported or handleActivityResult call. The Context
 * constructor or initialize sets them. release drops the driver, and initialize is needed again
 * after it.
 */
package cn.com.pelribex.canyin7.print;

import android.content.Context;
import android.content.Intent;

import cn.com.pelribex.canyin7.bean.Page;
import cn.com.pelribex.canyin7.print.bean.AuditPrintBean;
import cn.com.pelribex.canyin7.print.bean.ChargePrintBean;
import cn.com.pelribex.canyin7.print.bean.ConsumePrintBean;
import cn.com.pelribex.canyin7.print.bean.CrmInfoPrintBean;
import cn.com.pelribex.canyin7.print.bean.GuestBillPrintBean;
import cn.com.pelribex.canyin7.print.bean.MinPayBillPrintBean;
import cn.com.pelribex.canyin7.print.bean.OrderListPrintBean;
import cn.com.pelribex.canyin7.print.bean.PayBillPrintBean;
import cn.com.pelribex.canyin7.print.bean.PreBillPrintBean;
import cn.com.pelribex.canyin7.print.bean.SalePrintBean;
import cn.com.pelribex.canyin7.print.bean.WorkCountPrintBean;
import cn.com.pelribex.canyin7.print.base.bean.PrintItemBean;
import cn.com.pelribex.canyin7.print.driver.BasePrinter;
import cn.com.pelribex.canyin7.print.driver.PrinterFactory;
import cn.com.pelribex.canyin7.print.receipt.PrintChannelFactory;
import cn.com.pelribex.canyin7.print.receipt.ReceiptBuilder;

import java.util.ArrayList;

/**
 * 打印机中间转化类，具体到哪种打印机类型由PrinterFactory中的create创建
 */
public class PrintDispatcher {

    /**
     * Both fields are public. The print methods read them on every call, so a replaced converter
     * or printer takes effect on the next print.
     */
    public ReceiptBuilder converter;
    public BasePrinter printer;

    public PrintDispatcher(Context context) {
        converter = PrintChannelFactory.create();
        printer = PrinterFactory.create(context);
    }

    /**
     * Leaves converter and printer null. initialize must run before anything else, or every method
     * throws NullPointerException.
     */
    public PrintDispatcher(int ignored) {}

    /**
     * Does the same setup as the Context constructor. It is for instances made with the int
     * constructor, or for use after release.
     */
    public void initialize(Context context) {
        converter = PrintChannelFactory.create();
        printer = PrinterFactory.create(context);
    }

    /**
     * Forwards an activity result to the driver. A driver that prints by starting another
     * activity, such as MeiTuanPrinter, reports its job outcome only from here. It returns true
     * when the request code is its own.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return printer.handleResult(requestCode, resultCode, data);
    }

    /**
     * Releases the driver and clears the field. Later print calls then fail with
     * NullPointerException until initialize runs again.
     */
    public void release() {
        printer.release();
        printer = null;
    }

    //现金出纳报表(支付结账单据)
    public void printPayBill(PayBillPrintBean bean, final PrintCallback callback) {
        // The outcome reaches callback from the driver, not as a return value of this method.
        ArrayList<PrintItemBean> content = converter.buildPayBill(bean);
        printer.print(content, callback);
    }

    //出餐单
    public void printOrderList(OrderListPrintBean bean, final PrintCallback callback) {
        ArrayList<PrintItemBean> content = converter.buildOrderList(bean);
        printer.print(content, callback);
    }

    //检查加菜退菜
    public void printAudit(AuditPrintBean bean, final PrintCallback callback) {
        ArrayList<PrintItemBean> content = converter.buildAudit(bean);
        printer.print(content, callback);
    }

    public void printGuestBill(GuestBillPrintBean bean, final PrintCallback callback) {
        ArrayList<PrintItemBean> content = converter.buildGuestBill(bean);
        printer.print(content, callback);
    }

    //点餐预打印单
    public void printPreBill(PreBillPrintBean bean, final PrintCallback callback) {
        ArrayList<PrintItemBean> content = converter.buildPreBill(bean);
        printer.print(content, callback);
    }

    //凭证单据(token)
    public void printCrmInfo(CrmInfoPrintBean bean, final PrintCallback callback) {
        ArrayList<PrintItemBean> content = converter.buildCrmInfo(bean);
        printer.print(content, callback);
    }

    //营业报表
    public void printPage(Page page, final PrintCallback callback) {
        ArrayList<PrintItemBean> content = converter.buildPage(page);
        printer.print(content, callback);
    }

    //交接班报表
    public void printCharge(ChargePrintBean bean, final PrintCallback callback) {
        ArrayList<PrintItemBean> content = converter.buildCharge(bean);
        printer.print(content, callback);
    }

    //商品销售明细表
    public void printSale(SalePrintBean bean, final PrintCallback callback) {
        ArrayList<PrintItemBean> content = converter.buildSale(bean);
        printer.print(content, callback);
    }

    //CRM消费凭证
    public void printConsume(ConsumePrintBean bean, final PrintCallback callback) {
        ArrayList<PrintItemBean> content = converter.buildConsume(bean);
        printer.print(content, callback);
    }

    //CRM结班单
    public void printWorkCount(WorkCountPrintBean bean, final PrintCallback callback) {
        ArrayList<PrintItemBean> content = converter.buildWorkCount(bean);
        printer.print(content, callback);
    }

    //未结账单
    public void printMinPayBill(MinPayBillPrintBean bean, final PrintCallback callback) {
        ArrayList<PrintItemBean> content = converter.buildMinPayBill(bean);
        printer.print(content, callback);
    }

    //未结账单详细
    public void printMinPayBillDetail(MinPayBillPrintBean bean, final PrintCallback callback) {
        // Unlike printMinPayBill, this builds the lines with buildCheckoutBill from the same bean
        // type.
        ArrayList<PrintItemBean> content = converter.buildCheckoutBill(bean);
        printer.print(content, callback);
    }

    public boolean isSupported() {
        // The current driver answers this, so the result can change if initialize picks a
        // different driver.
        return printer.isSupportedModel();
    }
}
