/*
 * Keeps a WebSocket connection to one URL alive by queueing reconnect tasks. connect queues the
 * first task and starts TaskPoller, a thread that every ten seconds takes at most one task from
 * the queue and posts it to the handler. There a new PushSocketClient is built and connected. The
 * client reports open, message and close back through SocketListener on that handler's thread:
 * open clears pending tasks, messages go to MessageParser, and a close with a code other than
 * NORMAL queues another attempt while running is true. Setting running to false, through
 * setRunning or stop, ends polling and suppresses further reconnects.
 */
package cn.com.pelribex.canyin7.push.socket;

import android.content.Context;
import android.os.Handler;

import cn.com.pelribex.canyin7.push.PushLogger;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedList;
import java.util.Queue;

import org.java_websocket.framing.CloseFrame;

/**WebSocket 连接服务器*/
public class PushConnection implements SocketListener {
    private final String TAG = "PushService-Connect";

    /**
     * Passed to the client in seconds: 8 * 1000 / 1000 = 8.
     */
    private final int CONNECT_TIMEOUT = 8 * 1000;
    /**
     * Poll period of TaskPoller, so a queued reconnect waits up to ten seconds.
     */
    private final int RECONNECT_DELAY = 10 * 1000;

    /**关闭标记*/
    private boolean running;
    private String url;

    /**任务队列*/
    private Queue<Runnable> taskQueue;

    private Context context;
    private Handler handler;
    private ConnectionListener listener;
    private MessageParser messageParser;
    private PushSocketClient client;

    public PushConnection(Context context, Handler handler, ConnectionListener listener) {
        this.context = context;
        this.handler = handler;
        this.listener = listener;

        taskQueue = new LinkedList<Runnable>();
        running = true;
        messageParser = new MessageParser();
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMessageListener(MessageParser.MessageListener listener) {
        messageParser.setListener(listener);
    }

    /**连接到服务器*/
    public void connect() {
        //启动任务
        scheduleReconnect();
        // The queue is filled before the poller starts, so the first attempt is posted on the
        // first poll without waiting.
        new TaskPoller().start();
    }

    /**关闭连接*/
    public void close() {
        if (client != null) {
            client.close();
        }
    }

    /**发送消息到服务端*/
    public void send(String message) {
        //未断线时发送消息
        if (client != null && client.isOpen()) {
            try {
                client.send(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**连接成功时，清空待处理的重连任务*/
    @Override
    public void onOpen() {
        // An onOpen log line also resets PushLogger's close filter.
        PushLogger.getInstance().log(context,"onOpen","");

        //清空任务队列
        taskQueue.clear();

        if (listener != null) {
            listener.onConnected();
        }
    }

    /**连接收到消息时*/
    @Override
    public void onMessage(String message) {
        PushLogger.getInstance().log(context, "onMessage", message);
        messageParser.parseMessage(message);
    }

    /**连接断开时*/
    @Override
    public void onClose(int code, String reason, boolean remote) {
        // The closed client is dropped first, so scheduleReconnect's open check and send both find
        // no client.
        if (client != null) {
            client.close();
            client = null;
        }

        // When shutting down, the callback stops here without logging or reconnecting.
        if (!running) {
            return;
        }

        switch (code){
            // A NORMAL close code is only logged; no reconnect is queued.
            case CloseFrame.NORMAL://正常关闭
                PushLogger.getInstance().log(context,"onClose","CloseFrame.NORMAL");
                break;
            default:
                // Both branches reconnect and differ only in the logged reason; for example
                // NEVER_CONNECTED with a reason containing ENETUNREACH logs network is
                // unreachable.
                if (code == CloseFrame.NEVER_CONNECTED && reason != null && reason.contains("ENETUNREACH")) {
                    PushLogger.getInstance().log(context,"onClose","network is unreachable");

                    scheduleReconnect();
                } else {
                    PushLogger.getInstance().log(context,"onClose","timeout or other error");

                    scheduleReconnect();
                }
                break;
        }
    }

    @Override
    public void onError() {

    }

    /**创建客户端*/
    private void createClient(){
        String uri;

        try {
            uri = url;
            // A URISyntaxException is only printed and leaves client as it was.
            client = new PushSocketClient(new URI(uri));
            PushLogger.getInstance().log(context, "createNewClient", uri);

            client.setConnectionLostTimeout(CONNECT_TIMEOUT / 1000);//设置超时（秒）
            // This connection becomes the client's listener, so its callbacks arrive through
            // PushSocketClient's handler.
            client.setListener(this);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**执行连接*/
    private void connectClient(){
        // On a thrown connect the client is closed and cleared, so the next task builds a new one.
        if (!client.isOpen()) {
            try {
                client.connect();
            } catch (Exception e) {
                client.close();
                client = null;
                e.printStackTrace();
            }
        }
    }

    /**添加定时任务*/
    private void scheduleReconnect(){
        // Keeps at most one pending reconnect. Nothing is queued while a task waits or while the
        // current client is open.
        if (taskQueue.size() == 1 || (client != null && client.isOpen()) ) {
            return;
        }

        // Reached only when two or more tasks are queued; they are replaced by a single new one.
        if (taskQueue.size() > 1) {
            taskQueue.clear();
        }

        //新建一个reconnectTask放入待处理任务队列
        taskQueue.offer(new ReconnectTask());
    }

    /**任务轮询类*/
    private class TaskPoller extends Thread {
        @Override
        public void run() {
            // running is read between sleeps, so after it turns false the thread ends within one
            // sleep period.
            while (running) {
                Runnable runnable;

                try {
                    runnable = taskQueue.poll();
                    if (runnable != null) {
                        // Tasks run on the handler's thread, not on this poller thread.
                        handler.post(runnable);
                    }
                    // Sleeps after every poll, even an empty one.
                    Thread.sleep(RECONNECT_DELAY);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**连接任务*/
    private class ReconnectTask implements Runnable {
		@Override
		public void run() {
            // Builds a fresh client for every attempt; a closed client is never reconnected here.
            createClient();
            connectClient();
		}
    }

    /**
     * Same effect on polling as setRunning(false), without closing the client.
     */
    public void stop() {
        running = false;
    }

    /**
     * Logs before sending; send skips the message when the client is not open.
     */
    public void sendResponse(String message) {
        PushLogger.getInstance().log(context, "send-receive_response", message);
        send(message);
    }

    /**
     * Tells the owner that a connection attempt has opened.
     */
    public interface ConnectionListener{
        void onConnected();
    }
}
