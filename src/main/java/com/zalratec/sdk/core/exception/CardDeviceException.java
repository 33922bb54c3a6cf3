/*
 * Device-level reader error, with or without a message; ServiceUnavailableException extends it.
 */
package com.zalratec.sdk.core.exception;

public class CardDeviceException extends ReaderException {

	public CardDeviceException(String msg) {
		super(msg);
	}
	
	public CardDeviceException() {
		
	}
}
