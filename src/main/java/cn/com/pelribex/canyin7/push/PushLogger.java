/*
 * Filters push connection events and passes the ones that survive to WriteLogIntentService, one
 * service start per written line. A single shared instance remembers the last close event, and
 * that memory decides whether later events are written.
 */
package cn.com.pelribex.canyin7.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.pelribex.canyin7.service.WriteLogIntentService;
import cn.com.pelribex.canyin7.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**推送日志*/
public class PushLogger {
    private static PushLogger instance;

    /**
     * Empty means no close has been seen since the last open; while it is set, only close and open
     * events get through.
     */
    private String tempLogTag = "";
    private String tempLogName = "";

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:ss:mm");
    private List<Object> logQueue = new ArrayList<Object>();

    private PushLogger(){}

    /**
     * Created on the first call; the same object is returned afterwards.
     */
    public static PushLogger getInstance(){
        if (instance == null) {
            instance = new PushLogger();
        }
        return instance;
    }

    /**
     * Example: onClose "network is unreachable" is written, then createNewClient and an identical
     * second onClose are dropped. A different close reason is written, and onOpen is written and
     * clears the state.
     */
    public void log(Context context,String tag, String msg) {
        //日志过滤
        LogUtil.logDebug("PushLogger","tag="+tag+",msg="+msg);
        LogUtil.logDebug("PushLogger","tempLogTag="+tempLogTag+",tempLogName="+tempLogName);
        // Before any close, every tag is written; only an onClose is remembered.
        if (TextUtils.isEmpty(tempLogTag)) {//第一条
            if ("onClose".equals(tag)) {
                tempLogTag = tag;
                tempLogName = msg;
            }
        } else {
            if ("onClose".equals(tag)) {
                tempLogTag = tag;
                if (tempLogName.equals(msg)) {//两次同样的消息
                    return;
                } else {
                    tempLogName = msg;
                }
            } else if ("onOpen".equals(tag)) {
                tempLogTag = "";
                tempLogName = "";
            } else {
                return;
            }
        }

        writeLog(context,tag,msg);
    }

    private void writeLog(Context context,String tag, String msg) {
        Intent intent = new Intent(context,WriteLogIntentService.class);
        // Gives lines such as [Push]--[onOpen] when the message is empty.
        intent.putExtra("msg","[Push]--["+tag+"]"+msg);
        context.startService(intent);
    }
}
