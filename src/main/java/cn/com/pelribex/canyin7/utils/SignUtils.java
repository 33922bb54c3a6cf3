/*
 * Builds a request signature from the amount, order number, trade number, the config's app code
 * and any extra fields. Non-empty fields are joined as key=value&... in name order, the key is
 * appended, and the result is an uppercase hex MD5.
 */
package cn.com.pelribex.canyin7.utils;

import com.iboxpay.cashbox.minisdk.model.Config;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 盒子交易签名：参数按名称排序拼成 key=value&...，末尾接签名密钥，取大写 MD5
 */
public class SignUtils {

	public static String makeSign(Config config, String amount, String orderNo, String tradeNo, String key,
			Map<String, String> reserved) {
		// TreeMap keeps the keys sorted, which fixes the order in which fields are joined.
		TreeMap<String, String> fields = new TreeMap<String, String>();
		if (reserved != null) {
			fields.putAll(reserved);
		}
		// The fixed fields are put after reserved, so they replace any reserved entries with the
		// same names.
		if (config != null) {
			fields.put("appCode", config.getAppCode());
		}
		fields.put("amount", amount);
		fields.put("orderNo", orderNo);
		fields.put("tradeNo", tradeNo);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : fields.entrySet()) {
			// Null or empty values are left out entirely, including their names.
			if (e.getValue() == null || e.getValue().length() == 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		// The key is appended right after the last value, with no separator.
		sb.append(key);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
			// %032X zero-pads to 32 uppercase hex digits, so a digest with a leading zero byte
			// keeps its leading zeros. Any failure returns an empty string.
			return String.format("%032X", new BigInteger(1, digest));
		} catch (Exception e) {
			return "";
		}
	}
}
