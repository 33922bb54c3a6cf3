/*
 * A driver that ignores the content and reports every print request through notifyFailure, so
 * callers always get the failure path.
 */
package cn.com.pelribex.canyin7.print.driver;

import android.content.Context;

import cn.com.pelribex.canyin7.print.base.bean.PrintItemBean;

import java.util.Collection;

class FailurePrinter extends BasePrinter {

    public FailurePrinter(Context context) {
        super(context);
    }

    @Override
    protected void doPrint(Collection<PrintItemBean> content) {
        notifyFailure();
    }
}
