/*
 * Holds CRM connection settings in static fields shared by the whole process, so every caller
 * reads the same token, store id and server address. save pushes a new address, tag and
 * registration code into memory and persists them through AppSession. load reads the persisted
 * values back and also applies demo mode and the HTTP timeout. token and storeId stay null until
 * save, load or their setters run.
 */
package cn.com.pelribex.canyin7.crm;

import android.text.TextUtils;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.crm.http.ApiConstants;
import cn.com.pelribex.canyin7.crm.http.HttpClientHolder;
import cn.com.pelribex.canyin7.crm.mock.MockDispatcher;

/**
 * CRM 通用配置管理
 */
public class CrmConfig {

    private static String appKey = "YOUR_CRM_APP_KEY";

    /**
     * Null until save, load or setToken runs; getToken returns it unchanged.
     */
    private static String token;

    private static String storeId;

    private static String testAccount = "demouser";

	private static String baseUrl = "http://crm-test.example:666/api/crm/";

    private static String operatorName = "";

    private static String deviceId = "";

    private static String serverUrl = "";

	private static String clientId = "";

    public static String getToken() {
        return token;
    }

    public static String getStoreId() {
        return storeId;
    }

    public static void setToken(String token) {
        CrmConfig.token = token;
    }

    public static void setStoreId(String storeId) {
        CrmConfig.storeId = storeId;
    }

    public static void setOperatorName(String operatorName) {
        CrmConfig.operatorName = operatorName;
    }

    public static void setServerUrl(String url) {
        CrmConfig.serverUrl = url;
    }

    public static String getOperatorName() {
        return operatorName;
    }

	public static String getClientId() {
		return clientId;
	}

    public static String getServerUrl() {
        return serverUrl;
    }


    /**
     * The base URL is set from the formatted address, but the raw address is persisted, so load
     * must format it again on the next start.
     */
    public static void save(AppSession appSettings, String api, String tag, String token) {
        ApiConstants.setBaseUrl(ApiConstants.formatUrl(api));
        setStoreId(tag);
        setToken(token);
        appSettings.setCrmAddress(api);
        appSettings.setCrmMctag(tag);
        appSettings.setCrmRegistCode(token);

    }
    
    public static void load(AppSession appSettings) {
        // An empty saved address falls back to the built-in default. A saved address goes
        // through formatUrl, as in save. Demo mode and timeout are also taken from settings.
        ApiConstants.setBaseUrl(TextUtils.isEmpty(appSettings.getCrmAddress()) ? "http://crm-api.example/crm/" : ApiConstants.formatUrl(appSettings.getCrmAddress()));
        // Tag and registration code are copied as stored, with no default, unlike the address
        // above.
        storeId = appSettings.getCrmMctag();
        token = appSettings.getCrmRegistCode();
        MockDispatcher.setEnabled(appSettings.isDemoMode());
        HttpClientHolder.setTimeout(appSettings.getTimeout());
    }
}
