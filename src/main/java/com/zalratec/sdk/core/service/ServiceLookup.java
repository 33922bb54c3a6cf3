package com.zalratec.sdk.core.service;

import android.os.IBinder;

/**
 * Looks a system service binder up by name through the hidden android.os.ServiceManager. Any
 * failure of the lookup reaches the caller as an exception.
 */
class ServiceLookup {

	static IBinder getService(String name) throws Exception {
		return (IBinder) Class.forName("android.os.ServiceManager")
				.getMethod("getService", String.class).invoke(null, name);
	}
}
