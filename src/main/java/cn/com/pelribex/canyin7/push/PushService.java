/*
 * Bound or started Android service that opens a WebSocket push connection for one device and
 * reacts to the messages it delivers. startConnection reads the server address and device ids from
 * the intent, builds the endpoint and starts a PushConnection. The connection's handler is made on
 * the service's thread, so parsed messages arrive in onReceive there. Each message addressed to
 * this device is acknowledged at once; its table code is then checked in the local database and,
 * if found, its voice files are queued for playback. closeConnection, called from onDestroy or by
 * a client through PushBinder, marks the connection as stopping before closing it, so no reconnect
 * follows.
 */
package cn.com.pelribex.canyin7.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

import cn.com.pelribex.canyin7.push.bean.PushReceive;
import cn.com.pelribex.canyin7.push.bean.PushResponse;
import cn.com.pelribex.canyin7.push.socket.MessageParser;
import cn.com.pelribex.canyin7.push.socket.PushConnection;
import cn.com.pelribex.canyin7.push.voice.VoiceManager;
import cn.com.pelribex.canyin7.utils.JsonUtils;
import cn.com.pelribex.canyin7.utils.LogUtil;

import java.util.List;

/**Push绑定服务，用于建立与消息推送服务器之间的连接
 * <p/>负责提示音播放
 */
public class PushService extends Service implements PushConnection.ConnectionListener,MessageParser.MessageListener {
    private final String TAG = "PushService";

    private PushConnection connection;//websocket客户端

    private Vibrator vibrator;//震动器

    private String equipmentId;//推送设备id
    private String equipmentDesp;//推送设备标识符
    private String baseUrl;//推送服务器地址


    private PushController controller;

    private VoiceManager downloader;

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.logDebug(TAG,"onBind");
        startConnection(intent);
        return new PushBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.logDebug(TAG,"onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.logDebug(TAG,"onStartCommand");
        startConnection(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Each bind or start runs this again and overwrites the connection and downloader fields with
     * new objects.
     */
    private void startConnection(Intent intent){
        // A missing extra ends up as the text null inside the URL, since the parts are joined by
        // string concatenation.
        baseUrl = intent.getStringExtra("url");
        equipmentId = intent.getStringExtra("equID");
        equipmentDesp = intent.getStringExtra("equDesp");

        // baseUrl is joined with no separator added, so it has to end with '/'.
        String url = baseUrl + "canyin/wuu/online/settlementmsg/websocket/wsserver/" +
                equipmentId + "/" + equipmentDesp;
        LogUtil.logInfo(TAG,url);
        //创建下载器
        downloader = new VoiceManager();

        // new Handler() binds to the calling thread's looper, and the connection posts its
        // reconnect tasks to it.
        connection = new PushConnection(this,new Handler(),this);
        connection.setUrl(url);
        connection.setMessageListener(this);
        connection.connect();

        //获取震动器对象
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
    }



    /**关闭连接*/
    public void closeConnection(){
        LogUtil.logDebug(TAG,"closeConnection");
        if (connection != null) {
            // The close is logged here because the socket's own close callback returns early once
            // running is false.
            PushLogger.getInstance().log(this,"onClose", "CloseFrame.NORMAL");
            // Must come before close() so onClose sees running as false and schedules no
            // reconnect; it also ends the poller loop after its current sleep.
            connection.setRunning(false);
            connection.close();
        }

        if (downloader != null) {
            downloader.stop();
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.logDebug(TAG,"onDestroy");
        closeConnection();
        super.onDestroy();

    }

    @Override
    protected void finalize() throws Throwable {
        LogUtil.logDebug(TAG,"finalize");
        // Stopping the connection ends its polling thread; this happens only when a controller has
        // been set.
        if (controller != null) {
            connection.stop();
            controller.release();
        }
        super.finalize();
    }

    @Override
    public void onLowMemory() {
        LogUtil.logDebug(TAG,"onLowMemory");
        super.onLowMemory();
    }

    /**
     * Lets a bound client reach this instance, for example to call closeConnection.
     */
    public class PushBinder extends Binder{
        public PushService getService(){
            return PushService.this;
        }
    }

    /**连接成功*/
    @Override
    public void onConnected() {
        Log.e(TAG,"[onConnectSuccess]");
    }

    /**接收到消息*/
    @Override
    public void onReceive(PushReceive data) {
        Log.d(TAG, Thread.currentThread().getName());
        Log.e(TAG, "[onReceivePush]" + data.toString());

        // Messages for other devices are neither acknowledged nor played.
        if (data.getDestAddrId().equals(equipmentId)) {
            //发送消息ACK
            PushResponse response = new PushResponse();
            response.setMessageType("BaseNewWSACK");
            response.setData(new PushResponse.DataBean("1", equipmentId, data.getMessageId()));

            String result = JsonUtils.toJson2(response);
            connection.sendResponse(result);

            //判断消息中的桌台是否存在
            if(TableEnableChecker.isTableEnable(data.getMessage().getCode())){
                Log.e(TAG, "isTableEnable:" + "true");
                PushLogger.getInstance().log(this, "TableEnable", data.getMessage().getCode());


                //播放桌台语音提示
                List<String> queue = data.getMessage().getFiles();

                // Playback uses a fresh VoiceManager for each message; the downloader field is
                // only stopped in closeConnection.
                new VoiceManager().enqueue(queue);
            } else {
                Log.e(TAG, "isTableEnable:" + "false");
            }
        }
    }

    @Override
    public void onUnknownMessage(String message) {
        // Reached for text that fails to parse and also when handling a parsed message threw.
        LogUtil.logDebug(TAG,"[onUnkonwMessage]" + message);
    }

}
