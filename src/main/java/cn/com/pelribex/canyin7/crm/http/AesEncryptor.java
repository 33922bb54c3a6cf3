/*
 * Encrypts request text with AES under a key read from URL-safe Base64 and returns the ciphertext
 * as Base64 text. One instance holds one key and one shared Cipher.
 */
package cn.com.pelribex.canyin7.crm.http;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor {
    private Cipher cipher;
    private org.apache.commons.codec.binary.Base64 keyHelper;
    private SecretKey secretKey;
    private byte[] salt = new byte[]{};

    public AesEncryptor(String keyText) {
        try {
            // The arguments are line length, line separator and URL-safe. salt is passed as the
            // separator, so, being empty, it puts nothing between output lines.
            keyHelper = new org.apache.commons.codec.binary.Base64(256 / 8, salt, true);
            byte[] keyBytes = keyHelper.decode(keyText);
            secretKey = new SecretKeySpec(keyBytes, "AES");
            cipher = Cipher.getInstance("AES");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized because the single Cipher is re-initialised and used on every call. The plain
     * text is turned into bytes with the platform default charset.
     */
    public synchronized String encrypt(String plainText)
            throws Exception {
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        byte[] encrypted = cipher.doFinal(plainText.getBytes());
        return new String(keyHelper.encode(encrypted));
    }

}
