/*
 * Device error for a master service that can't be found or reached, with an optional message.
 */
package com.zalratec.sdk.core.exception;

public class ServiceUnavailableException extends CardDeviceException {

	public ServiceUnavailableException(String msg) {
		super(msg);
	}
	
	public ServiceUnavailableException() {
		
	}
}
