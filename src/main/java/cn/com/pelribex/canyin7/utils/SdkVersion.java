/*
 * Reads the SDK level by parsing Build.VERSION.SDK, and returns 0 if the text is not a number.
 */
package cn.com.pelribex.canyin7.utils;

import android.os.Build;

public class SdkVersion {
		
	/**
	 * Get android sdk version.
	 * 
	 */
	public static int getSdkVersion() {
		int sdkVersion = 0;

		try {
			sdkVersion = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return sdkVersion;

	}
	
}
