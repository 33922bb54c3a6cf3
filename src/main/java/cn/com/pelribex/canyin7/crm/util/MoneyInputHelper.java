package cn.com.pelribex.canyin7.crm.util;

import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

public class MoneyInputHelper {
    /**
     * Shows a numeric keyboard with a decimal point and replaces all of the field's filters with a
     * two-decimal DecimalInputFilter, which also resets the shared decimal limit to 2.
     */
    public static void applyMoneyFilter(EditText money) {
        money.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        money.setFilters(new InputFilter[]{new DecimalInputFilter(2)});
    }
}
