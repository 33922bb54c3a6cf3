/*
 * Stands in for the system service registry of the zalratec devices (printer types 11 and 12), which only those
 * devices have: "masterCtlService" is the plain in-process device stand-in MasterControllerService; any other
 * name is looked up through the hidden android.os.ServiceManager as on a device.
 */
package com.zalratec.sdk.core.service;

import android.os.IBinder;

/**
 * Looks a system service binder up by name. Any failure of the lookup reaches the caller as an exception.
 */
class ServiceLookup {

	static IBinder getService(String name) throws Exception {
		if ("masterCtlService".equals(name)) {
			return MasterControllerService.available ? MasterControllerService.INSTANCE : null;
		}
		return (IBinder) Class.forName("android.os.ServiceManager")
				.getMethod("getService", String.class).invoke(null, name);
	}
}
