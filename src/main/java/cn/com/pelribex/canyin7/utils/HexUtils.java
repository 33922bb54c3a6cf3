/*
 * Builds a string of two uppercase hex digits for each of the first lenght bytes, e.g. {0x0A,
 * (byte) 0xFF} gives "0AFF".
 */
package cn.com.pelribex.canyin7.utils;

public class HexUtils {
	static public String bytesToHex(byte[] buffer, int lenght) {
		String s = new String();
		for (int i = 0; i < lenght; i++)
			s+=String.format("%02X", buffer[i]);
		return s;
	}
}
