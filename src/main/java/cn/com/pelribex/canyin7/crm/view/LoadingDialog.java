/*
 * Wraps the utils loading dialog so callers here can show and dismiss it through one object;
 * dismiss catches any exception, logs it and prints the stack trace instead of passing it on.
 */
package cn.com.pelribex.canyin7.crm.view;

import android.content.Context;

/**
 * 等待动画对话框
 */
public class LoadingDialog {
    private cn.com.pelribex.canyin7.utils.LoadingDialog waitDialog;

    public LoadingDialog(Context context) {
        waitDialog = new cn.com.pelribex.canyin7.utils.LoadingDialog(context);
    }

    public void show() {
        waitDialog.show();
    }

    public void dismiss() {
        try {
            waitDialog.dismiss();
        } catch (Exception e) {
            cn.com.pelribex.canyin7.utils.LogUtil.error(LoadingDialog.class.getName(), "Error: dismiss TCSLWaitDialog!");
            e.printStackTrace();
        }
    }
}
