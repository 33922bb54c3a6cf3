package cn.com.pelribex.canyin7.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Arithmetic runs in BigDecimal on decimal strings, so no binary float error is added. Float and
 * Double results are converted back and can round again.
 */
public class CalcUtils {

	/**
	 * 乘法字符串转换
	 * 
	 * @param arg1
	 *            乘数1
	 * @param arg2
	 *            乘数2
	 * @return 乘积
	 */
	public static String multiplyToString(Object arg1, Object arg2) {
		// Null or unsupported arguments become "0". A non-numeric string throws
		// NumberFormatException from BigDecimal.
		String[] args = toDecimalStrings(arg1, arg2);
		String a = args[0];
		String b = args[1];
		BigDecimal c = new BigDecimal(a);
		BigDecimal d = new BigDecimal(b);
		BigDecimal e = c.multiply(d);
		return e.toString();
	}

	/**
	 * 乘法浮点转换
	 * 
	 * @param arg1
	 *            乘数1
	 * @param arg2
	 *            乘数2
	 * @return 乘积
	 */
	public static Float multiplyAsFloat(Object arg1, Object arg2) {
		String[] args = toDecimalStrings(arg1, arg2);
		String a = args[0];
		String b = args[1];
		BigDecimal c = new BigDecimal(a);
		BigDecimal d = new BigDecimal(b);
		BigDecimal e = c.multiply(d);
		// For example, "0.1" times "3" is exactly 0.3 before the float conversion.
		return Float.valueOf(e.toString());
	}

	/**
	 * 除法浮点转换，保留两位小数，除数为0时返回0
	 * 
	 * @param arg1
	 *            被除数
	 * @param arg2
	 *            除数
	 * @return 商
	 */
	public static Float divideAsFloat(Object arg1, Object arg2) {
		String[] args = toDecimalStrings(arg1, arg2);
		String a = args[0];
		String b = args[1];
		// signum catches zero at any scale, e.g. "0.00".
		if (new BigDecimal(b).signum() == 0) {
			return 0f;
		} else {
			BigDecimal c = new BigDecimal(a);
			BigDecimal d = new BigDecimal(b);
			// Two decimals, with ties rounded toward zero: 1/8 = 0.125 gives 0.12, and 2/3 gives
			// 0.67.
			BigDecimal e = c.divide(d, 2, RoundingMode.HALF_DOWN);
			return Float.valueOf(e.toString());
		}
	}

	/**
	 * 加法字符串转换
	 * 
	 * @param arg1
	 *            加数1
	 * @param arg2
	 *            加数2
	 * @return 和
	 */
	public static String addToString(Object arg1, Object arg2) {
		String[] args = toDecimalStrings(arg1, arg2);
		String a = args[0];
		String b = args[1];
		BigDecimal c = new BigDecimal(a);
		BigDecimal d = new BigDecimal(b);
		BigDecimal e = c.add(d);
		return e.toString();
	}

	/**
	 * 加法浮点转换
	 * 
	 * @param arg1
	 *            加数1
	 * @param arg2
	 *            加数2
	 * @return 和
	 */
	public static Float addAsFloat(Object arg1, Object arg2) {
		String[] args = toDecimalStrings(arg1, arg2);
		String a = args[0];
		String b = args[1];
		BigDecimal c = new BigDecimal(a);
		BigDecimal d = new BigDecimal(b);
		BigDecimal e = c.add(d);
		return Float.valueOf(e.toString());
	}

	/**
	 * 加法双精度浮点转换
	 * 
	 * @param arg1
	 *            加数1
	 * @param arg2
	 *            加数2
	 * @return 和
	 */
	public static Double addAsDouble(Object arg1, Object arg2) {
		String[] args = toDecimalStrings(arg1, arg2);
		String a = args[0];
		String b = args[1];
		BigDecimal c = new BigDecimal(a);
		BigDecimal d = new BigDecimal(b);
		BigDecimal e = c.add(d);
		return Double.valueOf(e.toString());
	}

	/**
	 * 减法字符串转换 当arg1小于arg2的时候，转到负数处理
	 * 
	 * @param arg1
	 *            被减数
	 * @param arg2
	 *            减数
	 * @return 差
	 */
	public static String subtractToString(Object arg1, Object arg2) {
		String[] args = toDecimalStrings(arg1, arg2);
		String a = args[0];
		String b = args[1];
		BigDecimal c = new BigDecimal(a);
		BigDecimal d = new BigDecimal(b);
		BigDecimal e = c.subtract(d);
		return e.toString();
	}

	/**
	 * 减法浮点转换
	 * 
	 * @param arg1
	 *            被减数
	 * @param arg2
	 *            减数
	 * @return 差
	 */
	public static Float subtractAsFloat(Object arg1, Object arg2) {
		String[] args = toDecimalStrings(arg1, arg2);
		String a = args[0];
		String b = args[1];
		BigDecimal c = new BigDecimal(a);
		BigDecimal d = new BigDecimal(b);
		BigDecimal e = c.subtract(d);
		return Float.valueOf(e.toString());
	}

	/**
	 * 减法双精度浮点转换
	 * 
	 * @param arg1
	 *            被减数
	 * @param arg2
	 *            减数
	 * @return 差
	 */
	public static Double subtractAsDouble(Object arg1, Object arg2) {
		String[] args = toDecimalStrings(arg1, arg2);
		String a = args[0];
		String b = args[1];
		BigDecimal c = new BigDecimal(a);
		BigDecimal d = new BigDecimal(b);
		BigDecimal e = c.subtract(d);
		return Double.valueOf(e.toString());
	}

	/**
	 * 转换为10进制字符串，任一参数为null或类型不支持时使用"0"
	 * 
	 * @param arg1
	 *            参数1
	 * @param arg2
	 *            参数2
	 * @return 合法的字符串数组
	 */
	private static String[] toDecimalStrings(Object arg1, Object arg2) {
		// A null in either argument leaves both as "0", so addToString(5, null) gives "0", not
		// "5".
		String[] result = { "0", "0" };
		if (arg1 != null && arg2 != null) {
			if (arg1 instanceof String) {
				// An empty string counts as 0.
				if (!"".equals(arg1)) {
					// 有参数才改值
					result[0] = (String) arg1;
				}
			} else if (arg1 instanceof Integer || arg1 instanceof Float
					|| arg1 instanceof Double) {
				// Float and Double go through String.valueOf, so 0.1f becomes "0.1" rather than
				// its binary expansion. Long, BigDecimal and other types become "0".
				result[0] = String.valueOf(arg1);
			} else {
				result[0] = "0";
			}

			if (arg2 instanceof String) {
				if (!"".equals(arg2)) {
					result[1] = (String) arg2;
				}
			} else if (arg2 instanceof Integer || arg2 instanceof Float
					|| arg2 instanceof Double) {
				result[1] = String.valueOf(arg2);
			} else {
				result[1] = "0";
			}
		} 
		return result;
	}
}
