/*
 * One static method with no state.
 */
package com.printer.util;

import java.io.UnsupportedEncodingException;

/**
 * Turns text into the bytes sent to the printer service: GBK when supported, otherwise the
 * platform default charset. Null gives null.
 */
public class StringBytes {

	public static byte[] encode(String text) {
		if (text == null)
			return null;
		try {
			return text.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			// This runs only when the runtime lacks GBK; getBytes() with no argument cannot throw
			// here.
			return text.getBytes();
		}
	}
}
