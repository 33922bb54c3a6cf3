/*
 * Checks that a string is a dotted IPv4 address with four decimal parts from 0 to 255.
 */
package cn.com.pelribex.canyin7.utils;

/**
 * IP地址校验
 */
public class IpUtils {

    /** 是否为 a.b.c.d 形式、每段 0-255 的IPv4地址 */
    public static boolean isValidIp(String ip) {
        if (ip == null) {
            return false;
        }
        // Limit -1 keeps trailing empty parts, so "1.2.3." yields four parts and fails on the
        // empty last one.
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            // At most three digits keeps parseInt in range; a leading zero such as "01" is
            // accepted.
            if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }
}
