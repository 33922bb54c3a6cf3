/*
 * Listener base that closes the progress dialog and decides what the user sees. Success goes to
 * handleData, while a failure goes either to a retry confirmation dialog or to showMessage.
 * Subclasses supply handleData, retry and showMessage, and may intercept retryable failures.
 */
package cn.com.pelribex.canyin7.crm.http;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.crm.bean.BaseResponseBean;
import cn.com.pelribex.canyin7.crm.service.BaseView;
import cn.com.pelribex.canyin7.utils.ConfirmDialog2;

public abstract class ResponseHandler<T extends BaseResponseBean> implements ResponseListener<T> {

    private Context context;
    private ConfirmDialog2 dialog;
    private boolean retryEnabled;

    /**
     * A null context is allowed. No confirm dialog is built in that case, and failures end in
     * showMessage unless handleRetryableFailure claims them.
     */
    public ResponseHandler(Context context, boolean retryEnabled) {
        this.context = context;
        this.retryEnabled = retryEnabled;
        if (context != null) {
            dialog = new ConfirmDialog2(context);
        }
    }

    @Override
    public void onSuccess(T bean) {
        if (context instanceof BaseView) {
            ((BaseView) context).dismissDialog();
        }
        handleData(bean);
    }

    public abstract void handleData(T bean);

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onFailure(boolean retryable, final String errorText) {
        if (context instanceof BaseView) {
            ((BaseView) context).dismissDialog();
        }
        // handleRetryableFailure gets the first claim. Next comes the retry dialog, shown only if
        // retry was enabled and the activity is still alive. Everything else, including
        // non-retryable failures, falls to showMessage. isDestroyed needs API 17, hence the
        // TargetApi annotation.
        if (retryable) {
            if (handleRetryableFailure()) {
                return;
            } else if (retryEnabled
                    && (context instanceof Activity) && !((Activity) context).isDestroyed()) {
                showRetryDialog(errorText);
                return;
            }
        }
        showMessage(errorText);
    }

    private void showRetryDialog(final String errorText) {
        if (dialog != null) {
            onBeforeRetry();
            // An empty message, as sent for network failures, is replaced by the ReTryConnect
            // string.
            String msg = TextUtils.isEmpty(errorText) ? context.getString(R.string.ReTryConnect) : errorText;
            dialog.setContent(msg, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm calls retry and cancel only closes the dialog; neither reaches
                    // showMessage.
                    retry();
                    dialog.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    public boolean handleRetryableFailure() {
        return false;
    }

    public void onBeforeRetry() {
    }

    public abstract void retry();

    public abstract void showMessage(String errorText);

    @Override
    public boolean isSilent() {
        return false;
    }

}
