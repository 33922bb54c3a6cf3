/*
 * Wires one keyboard view to one input handler and listens to both: Done hides the view, Switch
 * changes its layout, and a clicked candidate is fed to the handler as a typed key. setConfig
 * sends the same config to the view and the handler.
 */
package com.d.a.a.b;

import android.app.Activity;
import android.widget.EditText;

import com.d.a.a.a.CandidateListener;
import com.d.a.a.a.CandidateUpdater;
import com.d.a.a.a.InputHandler;
import com.d.a.a.a.KeyboardConfig;
import com.d.a.a.a.KeyboardListener;
import com.d.a.a.a.KeyboardView;

public class KeyboardController implements KeyboardListener, CandidateListener {

    private EditText inputField;

    private KeyboardView keyboardView;

    private InputHandler inputHandler;

    private CandidateUpdater candidateUpdater;

    private final String tag = "CoreController";

    public KeyboardController(Activity activity) {
        keyboardView = new KeyboardViewImpl(activity);
        keyboardView.setCandidateListener(this);

        inputHandler = new InputController();
        inputHandler.setListener(this);
    }

    public void setConfig(KeyboardConfig config) {
        keyboardView.setConfig(config);
        inputHandler.setConfig(config);

    }

    public boolean isKeyboardVisible() {
        return keyboardView.isShowing();
    }

    public void bindEditText(EditText editText) {
        inputField = editText;
        keyboardView.bindEditText(inputField);
    }

    public void bindInputField(EditText editText) {
        // Only the handler gets this field, while bindEditText binds only the view; whichever of
        // the two runs last sets the field used by reset and onDone.
        inputField = editText;
        inputHandler.setEditText(inputField);
    }

    /**
     * 展示键盘
     */
    public void showKeyboard() {
        keyboardView.show();
    }



    /**
     * 关闭键盘
     */
    public void hideKeyboard() {
        keyboardView.hide();
    }

    public void resetKeyboard() {
        keyboardView.reset();

        // Rebinding the same field makes the handler start a fresh buffer.
        inputHandler.setEditText(inputField);
    }

    /**
     * 键盘确定点击事件
     */
    @Override
    public void onDone(String result) {
        if (candidateUpdater != null) {
            candidateUpdater.updateCandidates(inputField, result, 100);
        }
        keyboardView.hide();
    }

    /**
     * 键盘切换事件
     */
    @Override
    public void onSwitch() {
        keyboardView.switchLayout();
    }

    @Override
    public void onCandidate(String candidate) {
        // Candidate text goes through the same rules as keys, so it is refused past the maximum
        // length, and a candidate equal to a control name such as "Done" acts as that key.
        inputHandler.onKeyInput(candidate);
    }

    public void setCandidates(int[] candidates, int size) {
        keyboardView.setCandidates(candidates, size);
    }

}
