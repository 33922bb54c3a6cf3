/*
 * Takes key strings and applies them under a config, reporting to a listener.
 */
package com.d.a.a.a;

import android.widget.EditText;

public interface InputHandler {

    void onKeyInput(String key);

    void setEditText(EditText editText);

    void setListener(KeyboardListener listener);

    void setConfig(KeyboardConfig config);

}
