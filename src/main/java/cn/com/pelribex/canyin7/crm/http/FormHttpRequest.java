/*
 * Sends a bean to the server as an encrypted form post. The bean becomes JSON, is logged, is
 * encrypted with the configured token as the AES key, and is posted as the fields data and systype
 * through the shared OkHttp client. The reply is parsed off the UI thread by JsonCallback, which
 * hands it back through the handler inherited from HttpRequestBase.
 */
package cn.com.pelribex.canyin7.crm.http;

import com.google.gson.Gson;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import cn.com.pelribex.canyin7.crm.CrmConfig;
import cn.com.pelribex.canyin7.crm.service.BaseView;
import cn.com.pelribex.canyin7.crm.util.CrmLogger;
import cn.com.pelribex.canyin7.utils.ActivityStackManager;

import java.security.InvalidKeyException;

public class FormHttpRequest extends HttpRequestBase {
    public FormHttpRequest() {
    }

    public FormHttpRequest(BaseView baseView) {
        super(baseView);
    }

    @Override
    public void doRequest(String url, Object bean, final ResponseListener listener, Class responseClass) {
        String json = new Gson().toJson(bean);
        CrmLogger.logCrm(ActivityStackManager.getInstance().getTopActivity(), url, json);
        FormEncodingBuilder data = new FormEncodingBuilder();
        try {
            try {
                AesEncryptor aes = new AesEncryptor(CrmConfig.getToken());
                json = aes.encrypt(json);
            } catch (InvalidKeyException e) {
                e.printStackTrace();
                listener.onFailure(false, "请检查注册码是否正确");
                return;
            }
            data.add("data", json);
            data.add("systype", CrmConfig.getStoreId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Request.Builder requestBuilder = new Request.Builder();
        try {
            requestBuilder.url(url);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            listener.onFailure(false, "请检查云端地址是否配置错误");
            return;
        }
        final Request request = requestBuilder.post(data.build()).build();
        OkHttpClient client = HttpClientHolder.getInstance().getClient();
        client.newCall(request).enqueue(new JsonCallback(responseClass, handler, listener));
    }

}
