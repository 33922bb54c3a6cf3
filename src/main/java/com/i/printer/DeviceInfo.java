/*
 * Reports the device's Build.PRODUCT name, which drives printer selection.
 */
package com.i.printer;

import android.os.Build;

public class DeviceInfo {

    public static String getProductName() {
        return Build.PRODUCT;
    }
}
