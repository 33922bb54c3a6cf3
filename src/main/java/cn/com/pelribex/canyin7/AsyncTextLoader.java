/*
 * Fetches the text at a URL on a new thread and hands it to a StringCallback; each call to load
 * starts one FetchTask with its own callback and URL.
 */
package cn.com.pelribex.canyin7;

import cn.com.pelribex.canyin7.callback.StringCallback;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AsyncTextLoader {
    /**
     * Both fields hold the arguments of the latest load. Each task keeps its own copy, so a later
     * load() does not change what an earlier task uses.
     */
    private static StringCallback callback;
    private static String url = "";

    private static class FetchTask implements Runnable {
        private final StringCallback callback;
        private final String url;

        FetchTask(StringCallback callback, String url) {
            this.callback = callback;
            this.url = url;
        }

        @Override
        public void run() {
            // Reads the body as GBK with a 5 s connect timeout and a 10 s read timeout, adding
            // "\n" after every line, so a body of lines "a" and "b" becomes "a\nb\n".
            StringBuilder content = new StringBuilder();
            HttpClient client = new DefaultHttpClient();
            HttpParams params = client.getParams();
            // 设置网络超时参数
            HttpConnectionParams.setConnectionTimeout(params, 5000);
            HttpConnectionParams.setSoTimeout(params, 10000);
            try {
                HttpResponse response = client.execute(new HttpGet(url));

                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(), "GBK"), 8192);
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        content.append(line + "\n");
                    }
                    reader.close();
                }
                // The callback runs on this background thread, not on the caller's.
                callback.onResult(content.toString());
            } catch (Exception e) {
                // On any failure the callback still gets whatever was read so far, often an empty
                // string, so to the callback an error looks the same as an empty body.
                callback.onResult(content.toString());
            }
        }
    }

    public static void load(StringCallback callback_, String url_) {
        callback = callback_;
        url = url_;
        new Thread(new FetchTask(callback_, url_)).start();
    }

}
