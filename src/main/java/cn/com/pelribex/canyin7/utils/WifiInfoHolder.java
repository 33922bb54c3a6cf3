/*
 * Captures the Wi-Fi IP and MAC address once, at construction, turning Wi-Fi on first if it is
 * off.
 */
package cn.com.pelribex.canyin7.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiInfoHolder {
		
	private String macAddress = "";
	private int ipAddress=0;
	
	public WifiInfoHolder(Context context) {
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if(!wifiManager.isWifiEnabled())
				wifiManager.setWifiEnabled(true);
			
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			ipAddress = wifiInfo.getIpAddress();
			macAddress = wifiInfo.getMacAddress();
			
		} catch (Exception e) {
			ipAddress=0;
			macAddress = "";
		}
	}

	public String getMacAddress() {
		return macAddress;
	}
}
