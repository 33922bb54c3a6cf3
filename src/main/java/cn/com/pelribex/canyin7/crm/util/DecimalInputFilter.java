/*
 * Restricts an EditText to a non-negative decimal with one dot, at most maxDecimals digits after
 * it, and a value no greater than Integer.MAX_VALUE. Each keystroke's source is checked against
 * the current text dest. Returning the replaced span of dest rejects the input, while returning ""
 * for an empty source lets deletions through.
 */
package cn.com.pelribex.canyin7.crm.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 覆盖EditText的输入法过滤器、判断输入的数字的合法性
 */

public class DecimalInputFilter implements InputFilter {

    Pattern numberPattern =
            Pattern.compile("[0-9]*(\\.[0-9]*)?");
    /**
     * Static, so the one-argument constructor sets the limit for every instance.
     */
    private static int maxDecimals = 2;

    public DecimalInputFilter() {
    }

    public DecimalInputFilter(int maxDecimals) {
        this();
        DecimalInputFilter.maxDecimals = maxDecimals;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend) {
        String sourceText = source.toString();
        String destText = dest.toString();
        //验证删除等按键
        if (TextUtils.isEmpty(sourceText)) {
            return "";
        }
        Matcher matcher = numberPattern.matcher(source);

        //验证非数字或者小数点的情况
        if (destText.contains(".")) {
            if (!matcher.matches()) {
                return "";
            } else {
                if (sourceText.contains(".")) {
                    return "";
                }
                int dotPos = destText.indexOf(".");
                // dend is the insertion position. With dest "12.3" the dot is at index 2, so
                // typing at 4 gives 4-2=2 and is allowed, while typing at 5 in "12.34" gives 3,
                // which exceeds 2 and is rejected.
                if (dend - dotPos > maxDecimals) {
                    return dest.subSequence(dstart, dend);
                }
            }
        } else {
            if (!matcher.matches()) {
                return "";
            } else {
                // A dot cannot be the first character.
                if (".".equals(sourceText) && TextUtils.isEmpty(destText)) {
                    return "";
                }
            }
        }

        //验证输入金额的大小
        double sumText = Double.parseDouble(destText + sourceText);
        // Source is appended to the whole of dest regardless of the cursor. For example,
        // "2147483647" plus "0" gives 21474836470, which is above the limit, so the digit is
        // refused.
        if (sumText > Integer.MAX_VALUE) {
            return dest.subSequence(dstart, dend);
        }

        return dest.subSequence(dstart, dend) + sourceText;
    }

}
