/*
 * Prints receipt items through a device printer object obtained once when the driver is built.
 * doPrint passes one lazily created WangPosCallback to the printer, then sends each item's text,
 * family, size, style and gravity, taken from a WangPosPrintItemObj, one item at a time. Titles
 * are padded to the extra-large width and built with the extra-large size; other lines use the
 * single-argument constructor.
 */
package cn.com.pelribex.canyin7.print.driver;

import android.content.Context;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLApplication;
import cn.com.pelribex.canyin7.print.base.bean.PrintItemBean;
import cn.com.pelribex.canyin7.print.base.bean.WangPosPrintItemObj;

import cn.weipass.a.a.c.b_2;
import cn.weipass.a.a.g;

import java.util.Collection;

class WangPosPrinter extends BasePrinter {

    private WangPosCallback wangPosCallback;
    private g printer;
    private final int fullWidth = 48;
    private final int normalWidth = 32;
    private final int bigWidth = 24;
    private final int extraLargeWidth = 16;

    public WangPosPrinter(Context context) {
        super(context);
        initPrinter();
    }

    public void initPrinter() {
        try {
            printer = cn.weipass.a.a.b.e.e().b();
        } catch (Exception e) {
            printer = null;
        }
    }

    @Override
    public void release() {

    }

    @Override
    protected void doPrint(Collection<PrintItemBean> items) {

        try {
            // Created once and reused for later prints by the same driver.
            if (wangPosCallback == null) {
                wangPosCallback = new WangPosCallback();
            }
            printer.a(wangPosCallback);

            for (PrintItemBean bean : items) {
                WangPosPrintItemObj obj = null;
                if (bean.isTitle()) {
                    obj = new WangPosPrintItemObj(padToWidth(extraLargeWidth, bean.getText()), g.b_2.EXTRALARGE);
                } else {
                    obj = new WangPosPrintItemObj(bean.getText());
                }
                printer.a(obj.getText(), obj.getFamily(), obj.getSize(), obj.getStyle(), obj.getGravity());
            }

        } catch (Exception e) {
            notifyFailure();
        }
    }

    private class WangPosCallback implements b_2 {

        @Override
        public void a(int what, String s) {
            // Status 3 counts as success; any other status reports an error asking to print again.
            switch (what) {
                case 3:
                    notifySuccess();
                    break;

                default:
                    notifyError(TCSLApplication.getInstance().getResources().getString(R.string.print_again));
                    break;
            }

        }
    }
}
