/*
 * Checked root of this SDK's reader exceptions, with an optional message.
 */
package com.zalratec.sdk.core.exception;

public class ReaderException extends Exception {

	
	public ReaderException() {
		
	}
	
	public ReaderException(String msg) {
		super(msg);
	}
}
