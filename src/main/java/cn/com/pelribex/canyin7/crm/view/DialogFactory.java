/*
 * Static helpers that build a SimpleDialog, configure it through its chained setters, show it at
 * once and return it so the caller can dismiss it later.
 */
package cn.com.pelribex.canyin7.crm.view;

import android.content.Context;
import android.view.View;

import cn.com.pelribex.canyin7.R;

/**
 * 生成并显示各种 SimpleDialog
 */
public class DialogFactory {

    /**
     * 提示信息，确定按钮；listener 为空时点击确定关闭对话框
     */
    public static SimpleDialog showMessage(Context context, String msg, View.OnClickListener listener) {
        SimpleDialog dialog = new SimpleDialog(context);
        // The button text comes from the app's string resources, so it follows the device
        // language.
        dialog.setMessage(msg).setPositiveButton(context.getString(R.string.OK), listener);
        dialog.show();
        return dialog;
    }

    /**
     * 确认对话框：确定、取消
     */
    public static SimpleDialog showConfirm(Context context, String msg, View.OnClickListener ok,
                                           View.OnClickListener cancel) {
        SimpleDialog dialog = new SimpleDialog(context);
        dialog.setMessage(msg)
                .setPositiveButton(context.getString(R.string.OK), ok)
                .setNegativeButton(context.getString(R.string.cancel), cancel);
        dialog.show();
        return dialog;
    }

    /**
     * 密码输入对话框，neutralText 非空时显示第三个按钮
     */
    public static SimpleDialog showInput(Context context, String hint, SimpleDialog.ActionCallback callback,
                                         String neutralText) {
        SimpleDialog dialog = new SimpleDialog(context);
        // The message is set to null, so only the input field and the action buttons carry
        // content.
        dialog.setMessage(null).setInput(true, hint).setActions(neutralText, callback);
        dialog.show();
        return dialog;
    }

    /**
     * 选项对话框，最多三个选项
     */
    public static SimpleDialog showOptionDialog(Context context, String msg, String[] options,
                                                SimpleDialog.OptionListener listener) {
        SimpleDialog dialog = new SimpleDialog(context);
        // The options array and listener are passed through unchanged; how they are laid out is
        // left to SimpleDialog.setOptions.
        dialog.setMessage(msg).setOptions(options, listener);
        dialog.show();
        return dialog;
    }
}
