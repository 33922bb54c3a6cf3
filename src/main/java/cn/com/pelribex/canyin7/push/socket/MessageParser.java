/*
 * Turns each raw WebSocket text into a PushReceive and hands it to a single listener.
 */
package cn.com.pelribex.canyin7.push.socket;

import cn.com.pelribex.canyin7.push.bean.PushReceive;
import cn.com.pelribex.canyin7.utils.JsonUtils;

/**消息解析器*/
public class MessageParser {
    private final String TAG = "PushService-Message";

    private MessageListener listener;

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    /**解析消息*/
    public void parseMessage(String message) {
        PushReceive data;

        // Parse and delivery share one try, so an exception thrown inside onReceive also sends the
        // raw text to onUnknownMessage.
        try {
            data = JsonUtils.fromJson2(message, PushReceive.class);
            listener.onReceive(data);
        } catch (Exception e) {
            //未知
            listener.onUnknownMessage(message);
            e.printStackTrace();
        }
    }

    public interface MessageListener{
        void onReceive(PushReceive data);
        void onUnknownMessage(String message);
    }

}
