/*
 * Base for request senders. request either hands the call to the subclass's doRequest or, when
 * MockDispatcher is enabled, logs the bean as JSON and answers from MockDispatcher after a delay.
 * Subclasses deliver results to the listener by posting to handler.
 */
package cn.com.pelribex.canyin7.crm.http;

import android.os.Handler;

import cn.com.pelribex.canyin7.crm.bean.BaseResponseBean;
import cn.com.pelribex.canyin7.crm.mock.MockDispatcher;
import cn.com.pelribex.canyin7.crm.service.BaseView;
import cn.com.pelribex.canyin7.utils.LogUtil;

import com.google.gson.Gson;

public abstract class HttpRequestBase {

    /**
     * Bound to the looper of the thread that constructs the request, so callbacks posted to it run
     * on that thread; that thread must have a looper.
     */
    protected Handler handler = new Handler();

    public HttpRequestBase() {
    }

    public HttpRequestBase(BaseView baseView) {
        this();
        // The dialog opened here is not closed by this class; ResponseHandler dismisses one on its
        // own context when that context is a BaseView.
        if (baseView != null) {
            baseView.showDialog();
        }
    }

    public void request(String url, Object bean, final ResponseListener listener, Class responseClass) {
        if (MockDispatcher.getEnabled()) {
            try {
                String data = new Gson().toJson(bean);
                LogUtil.debug(FormHttpRequest.class.getName(), "data-->" + data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            requestDemo(url, listener);
        } else {
            doRequest(url, bean, listener, responseClass);
        }
    }

    /**
     * The mock path only ever calls onSuccess, ignores the response class and does no encryption.
     */
    protected void requestDemo(String url, final ResponseListener listener) {
        LogUtil.debug(FormHttpRequest.class.getName(), "demo:url-->" + url);
        MockDispatcher.respondDelayed(url, new MockDispatcher.ResponseCallback() {
            @Override
            public void onResponse(BaseResponseBean responseBean) {
                listener.onSuccess(responseBean);
            }
        });
    }

    protected abstract void doRequest(String url, Object bean, final ResponseListener listener, Class responseClass);

}
