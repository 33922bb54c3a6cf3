/*
 * Masks names and mobile numbers for printouts, returning short or empty input unchanged.
 */
package cn.com.pelribex.canyin7.crm.util;

import android.text.TextUtils;

/**
 * 打印用的信息脱敏
 */
public class CrmDataMasker {

    /**
     * 姓名只保留第一个字，其余用*代替
     */
    public static String maskName(String name) {
        // An empty or one-character name is returned as is; "ABC" becomes "A**", one star per
        // hidden character.
        if (TextUtils.isEmpty(name) || name.length() < 2) {
            return name;
        }
        StringBuilder sb = new StringBuilder(name.substring(0, 1));
        for (int i = 1; i < name.length(); i++) {
            sb.append('*');
        }
        return sb.toString();
    }

    /**
     * 手机号保留前3位和后4位，如 138****0002
     */
    public static String maskMobile(String mobile) {
        // There are always exactly four stars: "123456789" keeps 123 and 6789, giving
        // "123****6789".
        if (TextUtils.isEmpty(mobile) || mobile.length() < 8) {
            return mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }
}
