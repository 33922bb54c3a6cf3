/*
 * Validates a Chinese resident ID number in three steps: its shape, the birth date embedded in it
 * and, for 18-digit numbers, the mod-11 check character.
 */
package cn.com.pelribex.canyin7.crm.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 身份证号码校验：合格返回 "YES"，否则返回错误说明。输入须为小写（末位校验码 x）。
 */
public class ResultChecker {

    /**
     * Per-position weights for the first 17 digits; the weighted sum mod 11 indexes CHECK_CODES,
     * so a remainder of 2 requires the final character to be x.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10x98765432";

    public static String check(String idCard) {
        String birthday;
        if (idCard.matches("\\d{15}")) {
            // Digits 6 to 11 of a 15-digit number hold yyMMdd, so prefixing 19 gives the yyyyMMdd
            // form used below.
            birthday = "19" + idCard.substring(6, 12);
        } else if (idCard.matches("\\d{17}[0-9x]")) {
            birthday = idCard.substring(6, 14);
        } else {
            return "身份证号码应为15位或18位";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing rejects dates such as 19990230 instead of rolling them over into March.
        format.setLenient(false);
        try {
            format.parse(birthday);
        } catch (ParseException e) {
            return "身份证号码中的出生日期无效";
        }
        // Only 18-digit numbers carry a check character; a 15-digit number passes once its date
        // parses.
        if (idCard.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
            }
            if (CHECK_CODES.charAt(sum % 11) != idCard.charAt(17)) {
                return "身份证号码校验位不正确";
            }
        }
        return "YES";
    }
}
