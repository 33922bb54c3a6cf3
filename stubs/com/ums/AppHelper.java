package com.ums;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the UMS payment-component helper. It starts the payment app for request code 1000 with the
 * transaction in the extras; whatever answers that request (a test) puts appName, resultCode and transData
 * in the result, which filterTransResult reads back. A null result throws NullPointerException.
 */
public class AppHelper {

    public static void callTrans(Activity activity, String appName, String transName, JSONObject params) {
        Intent intent = new Intent("com.ums.tss.mastercontrol.TRANS");
        intent.putExtra("appName", appName);
        intent.putExtra("transName", transName);
        intent.putExtra("transData", params.toString());
        activity.startActivityForResult(intent, 1000);
    }

    public static Map<String, String> filterTransResult(Intent data) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("appName", data.getStringExtra("appName"));
        result.put("resultCode", data.getStringExtra("resultCode"));
        result.put("transData", data.getStringExtra("transData"));
        return result;
    }
}
