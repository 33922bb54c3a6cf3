/*
 * Checks form fields for the CRM screens. Each method returns null when the value passes and an
 * error message otherwise.
 */
package cn.com.pelribex.canyin7.crm.util;

import android.content.Context;
import android.text.TextUtils;

import cn.com.pelribex.canyin7.R;

public class FormValidator {

    public static String validateMobile(Context context, String mobileno) {
        // Only the length of 11 and the leading 1 are checked, not that every character is a
        // digit.
        if (TextUtils.isEmpty(mobileno) || mobileno.length() != 11 || !mobileno.startsWith("1")) {
            return context.getString(R.string.crm_error_mobile);
        } else {
            return null;
        }
    }

    public static String validateCardNo(Context context, String cardno) {
        String msg = null;
        if (TextUtils.isEmpty(cardno)) {
            msg = context.getString(R.string.crm_error_cardno);
        }
        return msg;
    }


    public static String validateMoney(Context context, String money) {
        String msg = null;
        // A trailing dot is refused, and the integer part may not have a leading zero. "05.5"
        // fails, "0.5" passes, and ".5" passes because its integer part is empty.
        if (TextUtils.isEmpty(money) || money.endsWith(".")) {
            msg = context.getString(R.string.crm_error_money);
        } else {
            if (money.contains(".")) {
                money = money.split("\\.")[0];
            }
            if (money.length() > 1 && money.startsWith("0")) {
                msg = context.getString(R.string.crm_error_money);
            }
        }
        return msg;
    }

    /**
     * 返回null:验证通过
     */
    public static String validateIdCard(String idCard) {
        // Any result other than "YES" is returned as the error.
        String res = ResultChecker.check(idCard);
        if ("YES".equals(res)) {
            res = null;
        }
        return res;
    }
}
