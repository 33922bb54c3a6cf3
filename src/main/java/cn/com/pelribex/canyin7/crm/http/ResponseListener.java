/*
 * Callback contract for requests: each request gets one onSuccess or onFailure. ResponseHandler
 * uses retryable to decide whether a retry dialog is offered.
 */
package cn.com.pelribex.canyin7.crm.http;

import cn.com.pelribex.canyin7.crm.bean.BaseResponseBean;

public interface ResponseListener<T extends BaseResponseBean> {
    void onSuccess(T bean);

    void onFailure(boolean retryable, String errorText);

    /**
     * 静默访问：错误码为402时以null回调成功
     */
    boolean isSilent();
}
