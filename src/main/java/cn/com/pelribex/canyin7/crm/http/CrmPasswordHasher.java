/*
 * Digests the UTF-8 bytes of the text with MD5 and writes each byte as two lowercase hex digits,
 * giving a 32-character string.
 */
package cn.com.pelribex.canyin7.crm.http;

import java.security.MessageDigest;

/**
 * 会员卡密码摘要：MD5，小写十六进制
 */
public class CrmPasswordHasher {

    public static String encrypt(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including null text, gives an empty string.
            return "";
        }
    }
}
