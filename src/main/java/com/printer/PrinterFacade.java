/*
 * Thin static entry point to the shared service client: connect authorizes it with an Android
 * context and can throw card or service exceptions, and disconnect ends the client's connection.
 */
package com.printer;

import android.content.Context;

import com.zalratec.sdk.core.exception.CardBusyException;
import com.zalratec.sdk.core.exception.CardNotFoundException;
import com.zalratec.sdk.core.exception.PermissionDeniedException;
import com.zalratec.sdk.core.exception.ServiceUnavailableException;
import com.zalratec.sdk.core.service.ServiceClient;

public class PrinterFacade {
	
	public static void connect(Context context) throws CardNotFoundException, PermissionDeniedException, CardBusyException, ServiceUnavailableException{
		ServiceClient manager = ServiceClient.getInstance();
		manager.authorize(context);
	}
	
	public static void disconnect() {
		ServiceClient manager = ServiceClient.getInstance();
		manager.disconnect();
	}
}
