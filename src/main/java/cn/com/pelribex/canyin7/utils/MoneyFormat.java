/*
 * Formats money amounts given as Float or String with DecimalFormat, with no grouping and at least
 * one integer digit (0.5 gives "0.50"). String inputs are trimmed and passed through
 * Float.parseFloat, so text that is not a number throws NumberFormatException.
 */
package cn.com.pelribex.canyin7.utils;

import java.text.DecimalFormat;

public class MoneyFormat {

	/**
	 * 格式化为两位小数（四舍五入）
	 * @param amount
	 * @return
	 */
	public static String formatAmount(String amount) {
		return "" + new DecimalFormat("####0.00").format(Float.parseFloat(amount.trim()));
	}
	public static String formatAmount(Float amount) {
		return "" + new DecimalFormat("####0.00").format(amount);
	}

	/**
	 * Rounds to one decimal with DecimalFormat's default half-even mode, then cuts a trailing
	 * ".0": 4.0 gives "4", 2.5 stays "2.5".
	 */
	public static String formatOneDecimal(Float amount) {
		String s = new DecimalFormat("####0.0").format(amount);
		if (s.endsWith(".0")){
			s = s.substring(0,s.indexOf('.'));
		}
		return s;
	}
	public static String formatOneDecimal(String amount) {
		String s = new DecimalFormat("####0.0").format(Float.parseFloat(amount.trim()));
		if (s.endsWith(".0")){
			s = s.substring(0,s.indexOf('.'));
		}
		return s;
	}
	/**
	 * Uses the same two-decimal format with a full-width yen sign and no space, e.g. "3" gives
	 * "￥3.00".
	 */
	public static String formatYuan(String amount) {
		return "￥" + new DecimalFormat("####0.00").format(Float.parseFloat(amount.trim()));
	}
	public static String formatYuan(Float amount) {
		return "￥" + new DecimalFormat("####0.00").format(amount);
	}
}
