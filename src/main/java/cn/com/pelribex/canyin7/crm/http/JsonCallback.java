/*
 * Turns an OkHttp reply into one listener callback. The body is read and logged, screened for
 * empty content and HTML 404 pages, passed through decrypt, parsed with Gson into the response
 * class and routed by its errorCode. This runs on OkHttp's thread, so every outcome is posted to
 * the handler given at construction.
 */
package cn.com.pelribex.canyin7.crm.http;

import android.os.Handler;
import android.text.TextUtils;

import cn.com.pelribex.canyin7.crm.bean.BaseResponseBean;
import cn.com.pelribex.canyin7.crm.util.CrmLogger;
import cn.com.pelribex.canyin7.utils.ActivityStackManager;

import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class JsonCallback<T extends BaseResponseBean> implements Callback {
    private ResponseListener<T> listener;
    public Class<T> responseClass;
    private Handler handler;

    public JsonCallback(Class<T> responseClass, Handler handler, ResponseListener<T> listener) {
        this.handler = handler;
        this.listener = listener;
        this.responseClass = responseClass;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        if (e != null) {
            e.printStackTrace();
        }
        deliverFailure(true, "");
    }

    @Override
    public void onResponse(Response response) throws IOException {
        try {
            String json = response.body().string();
            CrmLogger.logCrm(ActivityStackManager.getInstance().getTopActivity(), "response", json);
            // An empty body is not retryable. The message asks to contact the backend or to check
            // the cloud address.
            if (TextUtils.isEmpty(json)) {
				deliverFailure(false, "服务器无内容返回，请联系后台或请检查云端地址配置是否正确");
				return;
			}
            // A servlet-style 404 page is retryable, and its message asks whether to retry.
            if (json.startsWith("<html>") && json.contains("HTTP Status 404")) {
                deliverFailure(true, "连接服务器失败（HTTP Status 404），是否重试？");
                return;
            }
            boolean success = true;
            try {
                json = decrypt(json);
            } catch (Exception e) {
                success = false;
                e.printStackTrace();
                String msg = "解密信息失败";
                deliverFailure(false, msg);
            }
            if (success) {
                // If Gson returns null or fails to parse, the line throws. The outer catch then
                // reports a non-retryable failure with the exception message, or "null" when the
                // exception has none.
                final BaseResponseBean body = new Gson().fromJson(json, responseClass);
                // Only errorCode "200" succeeds. For example, {"errorCode":"402"} gives
                // onSuccess(null) for a silent listener. A non-silent listener falls to the last
                // branch and gets its errorText or the fallback errorCode=402 message.
                if ("200".equals(body.getErrorCode())) {
                    deliverSuccess((T) body);
                } else if (listener.isSilent()) {
                    if ("402".equals(body.getErrorCode())) {
                        deliverSuccess(null);
                    } else {
                        String errorText = body.getErrorText();
                        // Posts directly instead of through deliverFailure so that a null
                        // errorText can be replaced by the fallback message.
                        handler.post(new Runnable() {
                            public void run() {
                                if (errorText != null) {
                                    JsonCallback.this.listener.onFailure(false, errorText);
                                } else {
                                    JsonCallback.this.listener.onFailure(false, "接口调用失败 errorCode=" + body.getErrorCode());
                                }
                            }
                        });
                    }
                } else if ("400".equals(body.getErrorCode())) {
                    // For 400, 401 and 500, errorText is passed through as it is, even when it is
                    // null.
                    deliverFailure(false, body.getErrorText());
                } else if ("401".equals(body.getErrorCode())) {
                    deliverFailure(false, body.getErrorText());
                } else if ("500".equals(body.getErrorCode())) {
                    deliverFailure(false, body.getErrorText());
                } else {
                    String errorText = body.getErrorText();
                    if (errorText != null) {
                        deliverFailure(false, errorText);
                    } else {
                        deliverFailure(false, "接口调用失败 errorCode=" + body.getErrorCode());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            deliverFailure(false, ""+e.getMessage());
        }

    }

    /**
     * Identity hook for subclasses. If an override throws, the caller reports a non-retryable
     * decryption-failed message.
     */
    protected String decrypt(String json) throws Exception {
        return json;
    }


    private void deliverSuccess(final T result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(result);
            }
        });
    }

    private void deliverFailure(final boolean retryable, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(retryable, msg);
            }
        });
    }

}
