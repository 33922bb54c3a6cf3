/*
 * Thin WebSocket client that moves every library callback onto the thread that created it. Each
 * callback is wrapped in a Message for the Handler built in the constructor, and handleMessage
 * unpacks it and calls the SocketListener, so the listener never runs on the library's network
 * threads. PushConnection creates it inside a task posted to its own handler, which keeps
 * connection state changes on one thread.
 */
package cn.com.pelribex.canyin7.push.socket;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**WebSocket客户端，只实现了数据的发送与接收，其他逻辑移交`PushConnection`和`MessageParser`处理*/
public class PushSocketClient extends WebSocketClient implements Handler.Callback{
    /**
     * These what codes pair each callback with its branch in handleMessage.
     */
    private final int MSG_OPEN      = 1;
    private final int MSG_MESSAGE   = 2;
    private final int MSG_CLOSE     = 3;
    private final int MSG_ERROR     = 4;

    private final String TAG = "PushService--Socket";

    private SocketListener listener;

    private Handler handler;

    public PushSocketClient(URI serverUri) {
        super(serverUri);

        // Handler(this) binds to the constructing thread's looper, so the constructor has to run
        // on a thread that has one.
        handler = new Handler(this);
    }

    public void setListener(SocketListener listener) {
        this.listener = listener;
    }

    /**一旦WebSocket已经准备好，就会调用这个方法，可以用来发送信息*/
    @Override
    public void onOpen(ServerHandshake handshakedata) {
        handler.sendEmptyMessage(MSG_OPEN);
    }

    /**收到消息时*/
    @Override
    public void onMessage(String message) {
        // The text rides in obj and is cast back to String in handleMessage.
        Message msg = new Message();
        msg.what = MSG_MESSAGE;
        msg.obj = message;

        handler.sendMessage(msg);
    }

    /**WebSocket关闭时调用*/
    @Override
    public void onClose(int code, String reason, boolean remote) {
        // Every close code takes the same path; the three values are packed into a Bundle because
        // a Message carries only one object here.
        switch (code) {
            default:
                Message msg = new Message();
                msg.what = MSG_CLOSE;

                Bundle data = new Bundle();
                data.putInt("code", code);
                data.putString("reason", reason);
                data.putBoolean("remote", remote);

                msg.obj = data;
                handler.sendMessage(msg);
                break;
        }
    }

    /**处理WebSocket通信中的任何问题*/
    @Override
    public void onError(Exception ex) {
        if (ex != null) {
            ex.printStackTrace();
        }
        // Sent even when ex is null; the listener learns only that an error happened, not which
        // one.
        handler.sendEmptyMessage(MSG_ERROR);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_OPEN:
                // The listener is read when the message is handled, so one set after a callback
                // was queued still receives it.
                if (listener != null) {
                    listener.onOpen();
                }
                break;
            case MSG_MESSAGE:
                if (listener != null) {
                    listener.onMessage((String) msg.obj);
                }
                break;
            case MSG_CLOSE:
                if (listener != null) {
                    Bundle bundle = (Bundle) msg.obj;
                    listener.onClose(bundle.getInt("code"),
                            bundle.getString("reason"), bundle.getBoolean("remote"));
                }
                break;
            case MSG_ERROR:
                if (listener != null) {
                    listener.onError();
                }
                break;
        }
        // Returning false lets the Handler also run its own handleMessage, which does nothing
        // since Handler is not subclassed here.
        return false;
    }
}
