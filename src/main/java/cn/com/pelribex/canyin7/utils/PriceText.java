/*
 * Price text helpers. One strips trailing zeros from decimal strings; the other two format a price
 * to two decimals through MoneyFormat, with an optional yen sign and a space in front.
 */
package cn.com.pelribex.canyin7.utils;

public class PriceText {
	public static String trimTrailingZeros(String src) {

		StringBuffer sb = new StringBuffer(src);

		// Walks back from the end, deleting zeros and the dot once it is reached: "12.00" gives
		// "12", "12.50" gives "12.5". Strings without a dot are returned unchanged.
		if (src.contains(".")) {
			for (int i = src.length() - 1; i > 1; i--) {
				if (sb.charAt(i) == '0') {
					sb.deleteCharAt(i);
					if (sb.charAt(i - 1) == '.') {
						sb.deleteCharAt(i - 1);
						break;
					}
				} else {
					break;
				}
			}

		}

		return sb.toString();
	}

	public static String formatPrice(float price, boolean showSymbol) {
		String rawPrice = MoneyFormat.formatAmount(price);
		return showSymbol ? "\u00a5 " + rawPrice : rawPrice;
	}

	public static String formatPriceString(String price, boolean showSymbol) {
		String rawPrice = MoneyFormat.formatAmount(price);
		return showSymbol ? "\u00a5 " + rawPrice : rawPrice;

	}
	
	
}
