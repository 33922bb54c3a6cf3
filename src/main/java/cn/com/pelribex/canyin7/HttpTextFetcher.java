/*
 * Fetches a URL's body as GBK text with a 7 s connect timeout and a 10 s read timeout, blocking
 * the calling thread until the whole response is read.
 */
package cn.com.pelribex.canyin7;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpTextFetcher {
    /**
     * Network and I/O errors propagate to the caller; a response without an entity gives an empty
     * string, and each line read gets a trailing "\n".
     */
    public static String fetchText(String address) throws Exception {
        StringBuilder content = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        // 设置网络超时参数
        HttpConnectionParams.setConnectionTimeout(params, 7000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        HttpResponse response = client.execute(new HttpGet(address));

        HttpEntity entity = response.getEntity();
        if (entity != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(), "GBK"), 8192);
            String line = null;
            while ((line = reader.readLine()) != null) {
                content.append(line + "\n");
            }
            reader.close();
        }

        return content.toString();
    }
}
