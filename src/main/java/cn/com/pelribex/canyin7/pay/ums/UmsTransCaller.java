/*
 * Builds the JSON parameters for a UMS transaction and passes them to AppHelper.callTrans under a
 * fixed component name. consume is the only public entry and sends the amount in cents as a string
 * under "amt".
 */
package cn.com.pelribex.canyin7.pay.ums;

import android.app.Activity;

import com.ums.AppHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UmsTransCaller {

    /**
     * A null map sends empty parameters, and an entry whose put throws is logged and skipped.
     */
    private static final void callTrans(Activity activity, String trans, final Map<String, String> outsideMap) {
        final JSONObject params = new JSONObject();
        if (outsideMap != null) {
            for (String param : outsideMap.keySet()) {
                try {
                    params.put(param, outsideMap.get(param));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // This is the same component-name literal that UmsQmhPayment compares appName against when
        // the result comes back.
        AppHelper.callTrans(activity, "全民惠".toString(), trans, params);
    }

    public static final void consume(Activity activity, int amt) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("amt", String.valueOf(amt));
        callTrans(activity, "消费".toString(), map);
    }

}
