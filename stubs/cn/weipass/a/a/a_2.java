package cn.weipass.a.a;

import java.nio.charset.Charset;

/**
 * Stand-in for the WangPOS (weipass) business-service invoker, under the obfuscated name the callers use.
 * There is no WangPOS cashier here: every request is answered as cancelled unless a test has set the reply
 * with {@link #setReply(String)}.
 */
public class a_2 {
    private static String reply;

    /** Response listener of a request. */
    public interface a_3 {
        /** response to a request */
        void a(String sdCode, String token, byte[] data);

        /** subscription of the service finished */
        void a(boolean success, String message);
    }

    /** Sets the JSON the next requests are answered with; null answers cancelled again. */
    public static void setReply(String json) {
        reply = json;
    }

    /** sends a request to the service named bizId */
    public void a(String bizId, String method, byte[] data, a_3 listener) {
        String answer = reply != null ? reply : "{\"errCode\":\"-1\",\"errMsg\":\"cancelled\"}";
        listener.a(true, "");
        listener.a(bizId, method, answer.getBytes(Charset.forName("UTF-8")));
    }
}
