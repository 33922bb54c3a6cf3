/*
 * Turns key strings into text, either in an internal buffer or directly in a bound EditText,
 * chosen per key by the config's editable flag. Both paths treat Clear, Delete, Switch and Done as
 * control keys and forward Switch and Done to the listener. Any other key is added subject to the
 * maximum length and, for input type 1, to number rules. The config and listener must be set
 * before keys arrive, and setEditText also starts a fresh buffer.
 */
package com.d.a.a.b;

import android.text.Editable;
import android.util.Log;
import android.widget.EditText;

import com.d.a.a.a.InputHandler;
import com.d.a.a.a.KeyboardConfig;
import com.d.a.a.a.KeyboardListener;
import com.d.a.a.a.TerminalInfo;

public class InputController implements InputHandler {

    /**
     * Holds the value in non-editable mode; it is replaced, not cleared, on Clear, Done and
     * setEditText.
     */
    private StringBuffer buffer = new StringBuffer();

    /**
     * When non-null, this is told the new text after each key that isn't refused, since refused
     * keys return before the notification.
     */
    private TerminalInfo controller;

    private EditText editText;

    private KeyboardListener listener;

    private KeyboardConfig config;

    private final String tag = "InputController";

    @Override
    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public void setConfig(KeyboardConfig config) {
        this.config = config;
    }

    /**
     * 键盘字符输入点击事件回调
     */
    @Override
    public void onKeyInput(String key) {
        Log.d(tag, "onKeyInput " + key);
        // The flag is read on every key, so a new config switches the path at once, while the
        // buffer and the field text are kept separately.
        if (config.isEditable()) {
            handleTextKey(key);
        } else {
            handleKey(key);
        }

    }

    private void handleKey(String key) {
        if ("Clear".equals(key)) {
            buffer = new StringBuffer();
        } else if ("Delete".equals(key)) {
            if (buffer.length() > 0) {
                buffer.deleteCharAt(buffer.length() - 1);
            }
        } else if ("Switch".equals(key)) {
            listener.onSwitch();
        } else if ("Done".equals(key)) {
            // The result is sent before the buffer is replaced, so the listener sees the full
            // value and the next key starts from empty.
            listener.onDone(buffer.toString());
            buffer = new StringBuffer();
        } else {
            // Control keys skip this check. A multi-character key that would pass the maximum is
            // refused whole: with a max of 5, a length of 4 and the key "12", nothing is appended.
            if (buffer.length() + key.length() > config.getMaxLength()) {
                return;
            }
            // 输入类型 1 只允许数字输入
            if (config.getInputType() == 1) {
                if (".".equals(key)) {
                    // A point needs a leading digit and may appear only once: an empty buffer or
                    // "1.5" refuses it, and "12" becomes "12.".
                    if (buffer.toString().contains(".")
                            || buffer.length() == 0) {
                        return;

                    }
                    buffer.append(key);
                } else if ("-".equals(key)) {
                    // A minus is accepted only as the first character.
                    if (buffer.length() > 0) {
                        return;
                    }
                    buffer.append(key);
                } else {
                    String tempStr = buffer.toString();
                    // After a lone zero no other key is appended, so "0" then "5" stays "0"; "0"
                    // then "." takes the branch above and gives "0.".
                    if (tempStr.equals("-0") || tempStr.equals("0")) {
                        if (!key.equals(".")) {
                            return;
                        }
                    } else {
                        buffer.append(key);
                    }

                }

            } else {
                buffer.append(key);
            }
        }
        if (controller != null) {
            controller.onInputChanged(buffer.toString());
        }
    }

    private void handleTextKey(String key) {
        final Editable editable = editText.getText();
        final int start = editText.getSelectionStart();
        if ("Clear".equals(key)) {
            editText.setText("");
        } else if ("Delete".equals(key)) {
            // Removes the character before the cursor; at the start of the text nothing happens.
            if (editable != null
                    && editable.length() > 0 && start > 0) {
                editable.delete(start - 1, start);
            }
        } else if ("Switch".equals(key)) {
            listener.onSwitch();
        } else if ("Done".equals(key)) {
            // Unlike the buffer path, the field text stays in place after Done.
            listener.onDone(editText.getText().toString());
        } else {
            if (editable.length() >= config.getMaxLength()) {
                return;
            }
            final String str = editText.getText().toString();
            // 输入类型 1 只允许数字输入
            if (config.getInputType() == 1) {
                if (".".equals(key)) {
                    if (str.contains(".")
                            || str.length() == 0) {
                        return;

                    }
                    editable.insert(start, key);
                } else if ("-".equals(key)) {
                    if (str.length() > 0) {
                        return;
                    }
                    editable.insert(start, key);
                } else {
                    if (str.equals("-0")
                            || str.equals("0")) {
                        if (!key.equals(".")) {
                            return;
                        }
                    } else {
                        editable.insert(start, key);
                    }

                }
            } else {
                editable.insert(start, key);
            }


        }
        if (controller != null) {
            controller.onInputChanged(editText.getText().toString());
        }
    }

    /*
     * 绑定EditText, 并进行重置动作
     */
    public void setEditText(EditText editText) {
        this.editText = editText;
        buffer = new StringBuffer();
    }
}
