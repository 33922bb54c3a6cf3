/*
 * Prints on a POS device printer obtained from PosDevices, checking the printer status before and
 * after sending the content. A non-empty status message stops the job with notifyError. If the
 * printer was never obtained, or was cleared by release, each print reports notifyFailure instead.
 */
package cn.com.pelribex.canyin7.print.driver;

import android.content.Context;
import android.text.TextUtils;

import cn.com.pelribex.canyin7.print.base.bean.PrintItemBean;
import cn.com.pelribex.canyin7.print.base.device.PosDevices;

import com.tesla.tunguska.cpos.device.DeviceManager;
import com.tesla.tunguska.cpos.device.Printer;
import com.tesla.tunguska.cpos.device.protocol.PrintContent;
import com.tesla.tunguska.cpos.device.protocol.PrintStyle;

import java.util.Collection;

/**
 * pos机自带打印
 */
class DevicePrinter extends BasePrinter {

    private final DeviceManager deviceManager;
    private Printer printer;

    public DevicePrinter(Context context) {
        super(context);
        deviceManager = PosDevices.getManager();
        printer = PosDevices.getPrinter();
        // The printer is opened once, here, and only if PosDevices returned one. doPrint relies on
        // the same null check.
        if (printer != null) printer.open();
    }
    @Override
    protected void doPrint(Collection<PrintItemBean> content) {
        if (printer != null) {
            // This check stops the job before anything is built. For example, status 0 yields a
            // fixed message and no content is sent.
            String msg = getStatusMessage();
            if (!TextUtils.isEmpty(msg)) {
                notifyError(msg);
                return;
            }

            PrintContent.Builder builder = new PrintContent.Builder();
            for (PrintItemBean item : content) {
                //先添加文字内容,添加格式style
                PrintContent.SectionContent section = new PrintContent.SectionContent();
                section.mText = item.getText();
                // Titles use align 1 and font 6. Other lines use align 0, with font 1 for
                // fontSize.big and 0 otherwise. addLine follows every section.
                if (item.isTitle()) {
                    //标题居中
                    PrintStyle style = new PrintStyle();
                    style.mAlign = 1;
                    style.mFont = 6;
                    section.printStyle = style;
                    builder.addSectionContent(section).addLine();
                } else {
                    PrintStyle style = new PrintStyle();
                    style.mAlign = 0;
                    if(item.getSize() == PrintItemBean.fontSize.big){
                        style.mFont = 1;
                    }else{
                        style.mFont = 0;
                    }
                    section.printStyle = style;
                    builder.addSectionContent(section).addLine();
                }
            }
            PrintContent pc = builder.getPrintContent();
            printer.print(pc);
            // Read again after print, so a status other than 1 after printing is reported as an
            // error instead of success.
            msg = getStatusMessage();
            if (!TextUtils.isEmpty(msg)) {
                notifyError(msg);
                return;
            }
            notifySuccess();
        }else{
            notifyFailure();
        }
    }

    /**
     * Returns an empty string only for status 1. 0 and -4 give fixed messages, and every other
     * value gives a generic one. It dereferences printer, so it needs a non-null printer.
     */
    public String getStatusMessage() {
        String ret = "";
        switch (printer.getStatus()) {
            case 1:
                break;
            case 0:
                ret = "打印机缺纸";
                break;
            case -4:
                ret = "电压过低";
                break;
            default:
                ret = "未知错误";
                break;
        }
        return ret;
    }

    @Override
    public void release() {
        // Clearing printer makes later doPrint calls take the notifyFailure branch.
        super.release();
       if(printer!=null){
           printer = null;
       }
    }
}
