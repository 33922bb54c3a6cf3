package com.jungly.gridpasswordview;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Stand-in for GridPasswordView (com.jungly:gridpasswordview, not served): a 6-digit numeric
 * password field. The members the callers use are getPassWord and setPassword.
 */
public class GridPasswordView extends EditText {

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Fixed at 6; the library's view reads its length from an XML attribute.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        setSingleLine(true);
    }

    public String getPassWord() {
        return getText().toString();
    }

    public void setPassword(String password) {
        setText(password);
    }
}
