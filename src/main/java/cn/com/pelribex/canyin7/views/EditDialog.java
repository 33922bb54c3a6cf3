/*
 * Single-field input dialog. onCreateView applies the hint and input type to the field. The commit
 * button passes the trimmed text to the listener and closes the dialog only when the listener
 * returns true. The keyboard is hidden just before dismissing, using the InputMethodManager
 * fetched in onAttach.
 */
package cn.com.pelribex.canyin7.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.com.pelribex.canyin7.R;

/**
 * 输入对话框
 */
public class EditDialog extends DialogFragment {
    private View rootView;
    private EditText input;
    private String hint;
    private Button commitButton;
    private OnEditConfirmListener confirmListener;
    private InputMethodManager inputMethodManager;
    /**
     * Defaults to numeric input; the value is applied once, when the view is created.
     */
    private int inputType = InputType.TYPE_CLASS_NUMBER;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_input, null);
        input = (EditText) rootView.findViewById(R.id.et_input);
        input.setHint(hint);
        input.setInputType(inputType);
        commitButton = (Button) rootView.findViewById(R.id.btn_commit);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing listener or a false result leaves the dialog open, so the listener can
                // reject the text and keep the user editing.
                if (confirmListener != null && confirmListener.onConfirm(input.getText().toString()
                        .trim(), EditDialog.this)) {
                    inputMethodManager.hideSoftInputFromWindow(commitButton
                            .getWindowToken(), 0);
                    dismiss();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Removes the dialog's title area.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setOnEditConfirmListener(OnEditConfirmListener listener) {
        confirmListener = listener;
    }

    public interface OnEditConfirmListener {
        boolean onConfirm(String input, EditDialog dialog);
    }
}
