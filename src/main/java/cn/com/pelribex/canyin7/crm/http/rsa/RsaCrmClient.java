/*
 * Adds nothing to FormHttpRequest except a no-argument constructor.
 */
package cn.com.pelribex.canyin7.crm.http.rsa;

import cn.com.pelribex.canyin7.crm.http.FormHttpRequest;

/**
 * 扫码支付接口的请求客户端：与 FormHttpRequest 相同的表单加密提交，不显示等待框。
 */
public class RsaCrmClient extends FormHttpRequest {

    public RsaCrmClient() {
    }
}
