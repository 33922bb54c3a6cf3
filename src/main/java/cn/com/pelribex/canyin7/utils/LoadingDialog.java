/*
 * A dialog in PayWaitDialog style that shows the dialog_loading layout. Neither Back nor a touch
 * outside closes it, so the caller must dismiss it.
 */
package cn.com.pelribex.canyin7.utils;

import android.app.Dialog;
import android.content.Context;

import cn.com.pelribex.canyin7.R;

/**
 * 等待对话框：只有一个转圈的进度条，按返回键或空白处不能取消。由 crm/view/LoadingDialog 包装使用。
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.PayWaitDialog);
        setContentView(R.layout.dialog_loading);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
