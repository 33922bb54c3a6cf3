package com.keyboard.lib.core.helper;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.d.a.a.a.KeyboardConfig;

/**
 * Stand-in for the custom on-screen keyboard library's helper (com.keyboard.lib.core.helper.KeyboardHelper),
 * whose in-tree copy (com.d.a.a) lacks its view, parser and helper. Until that keyboard is built, the attached
 * field is served by the system input method; the config's maximum length is applied to the field and the
 * keyboard layouts are kept for the real keyboard.
 */
public class KeyboardHelper {
    private final Activity activity;
    private int[] layouts;
    private EditText field;
    private boolean showing;

    public KeyboardHelper(Activity activity) {
        this.activity = activity;
    }

    public void setKeyboardLayouts(int[] layouts) {
        this.layouts = layouts;
    }

    public void attach(EditText editText, KeyboardConfig config) {
        field = editText;
        if (config.getMaxLength() > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(config.getMaxLength())});
        }
    }

    public void requestKeyboard(EditText editText) {
        field = editText;
        editText.requestFocus();
        showing = inputMethodManager().showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the keyboard; true only if it was showing.
     */
    public boolean hideKeyboard() {
        boolean wasShowing = showing;
        showing = false;
        if (field != null) {
            inputMethodManager().hideSoftInputFromWindow(field.getWindowToken(), 0);
        }
        return wasShowing;
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
