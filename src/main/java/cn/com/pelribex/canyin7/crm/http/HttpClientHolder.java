/*
 * Lazily creates one process-wide OkHttpClient whose connect, read and write timeouts all use the
 * static timeout, in seconds.
 */
package cn.com.pelribex.canyin7.crm.http;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class HttpClientHolder {

    private static HttpClientHolder instance;
    private OkHttpClient client;
    private static long timeout;

    private HttpClientHolder() {
    }

    public static HttpClientHolder getInstance() {
        if (instance == null) {
            instance = new HttpClientHolder();
        }
        return instance;
    }

    /**
     * Only affects a client that has not been created yet, because getClient applies the timeouts
     * once. If it is never set, the value is 0, which OkHttp treats as no timeout.
     */
    public static void setTimeout(long timeout) {
        HttpClientHolder.timeout = timeout;
    }

    public OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
            client.setConnectTimeout(timeout, TimeUnit.SECONDS);
            client.setReadTimeout(timeout, TimeUnit.SECONDS);
            client.setWriteTimeout(timeout, TimeUnit.SECONDS);
        }
        return client;
    }
}
