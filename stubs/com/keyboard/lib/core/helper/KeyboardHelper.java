package com.keyboard.lib.core.helper;

import android.app.Activity;
import android.widget.EditText;

import com.d.a.a.a.KeyboardConfig;
import com.d.a.a.b.KeyboardController;
import com.d.a.a.b.KeyboardViewImpl;

/**
 * Stand-in for the custom on-screen keyboard library's app-facing helper (com.keyboard.lib.core.helper.KeyboardHelper),
 * which the tree lacks. It drives the in-tree keyboard (com.d.a.a): a KeyboardController bound to the field, showing
 * the keyboard layouts given here in place of the system keyboard.
 */
public class KeyboardHelper {
    private final KeyboardController controller;

    public KeyboardHelper(Activity activity) {
        controller = new KeyboardController(activity);
    }

    public void setKeyboardLayouts(int[] layouts) {
        KeyboardViewImpl.setLayouts(layouts);
    }

    /**
     * The config's layout is the index in the layouts of the one shown first.
     */
    public void attach(EditText editText, KeyboardConfig config) {
        controller.setConfig(config);
        controller.bindEditText(editText);
        controller.bindInputField(editText);
    }

    public void requestKeyboard(EditText editText) {
        editText.requestFocus();
        controller.showKeyboard();
    }

    /**
     * Hides the keyboard; true only if it was showing.
     */
    public boolean hideKeyboard() {
        boolean showing = controller.isKeyboardVisible();
        controller.hideKeyboard();
        return showing;
    }
}
