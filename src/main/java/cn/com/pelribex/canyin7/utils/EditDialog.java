/*
 * Shows a non-cancelable dialog with a title, a warning line, a main input box and a second input
 * field, and passes both trimmed texts to a ConfirmListener when commit is pressed. The chained
 * setters store title, warning and input type in fields that onCreateView copies into the views,
 * so they must be called before the dialog is shown. showInputError, setAuthoHint and
 * showAuthoNoInput act on the views directly, so they only work once onCreateView has run. The
 * dialog hides the soft keyboard and closes on cancel, or on commit when the listener returns
 * true.
 */
package cn.com.pelribex.canyin7.utils;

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
import android.widget.TextView;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;

/**
 * 带标题、提示和输入框的弹窗
 */
public class EditDialog extends DialogFragment {
    private TCSLActivity activity;
    private AppSession dataHolder;
    private String title = "";
    private int inputType = InputType.TYPE_CLASS_NUMBER;
    private String warning = "";
    private TextView titleView;
    private TextView warningView;
    private EditText inputEdit;
    private Button commitButton;
    private Button cancelButton;
    private View rootView;
    private EditText authoNoEdit;
    private ConfirmListener confirmListener;
    private String tag;
    private InputMethodManager inputMethodManager;
    public EditDialog() {

    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a TCSLActivity; onCreate reads
        // this field's appSession, so it depends on onAttach having run first.
        this.activity = (TCSLActivity) activity;
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // With cancelling off, back presses and outside taps do not close the dialog; only the two
        // buttons dismiss it.
        setCancelable(false);
        dataHolder = activity.appSession;
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TCSLDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_input, null);
        titleView = (TextView) rootView.findViewById(R.id.title);
        warningView = (TextView) rootView.findViewById(R.id.warning);
        inputEdit = (EditText) rootView.findViewById(R.id.et_input);
        authoNoEdit = (EditText) rootView.findViewById(R.id.et_authoNo);
        commitButton = (Button) rootView.findViewById(R.id.btn_commit);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        // These values are read only here, so setTitle, setWarning or setInputType called after
        // the view exists do not change what is shown.
        titleView.setText(title);
        warningView.setText(warning);
        inputEdit.setInputType(inputType);

        commitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // The && short-circuits, so with no listener set confirm is false and the dialog
                // stays open; a listener can also return false, for example after calling
                // showInputError, to keep it open.
                boolean confirm = confirmListener!=null &&confirmListener.onConfirm(inputEdit.getText().toString().trim(),authoNoEdit.getText().toString().trim(), EditDialog.this);

                if(confirm)
                {
                    // The keyboard is hidden through the commit button's window token before
                    // dismissing, so it does not stay on screen after the dialog is gone.
                    inputMethodManager.hideSoftInputFromWindow(commitButton.getWindowToken(), 0);
                    dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view) {
                inputMethodManager.hideSoftInputFromWindow(commitButton.getWindowToken(), 0);
                dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle saved)
    {
        super.onViewCreated(view, saved);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public EditDialog setListener(ConfirmListener listener) {
        this.confirmListener = listener;
        return this;
    }

    public EditDialog setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public EditDialog setTitle(String title)
    {
        this.title = title;
        return this;
    }

    public EditDialog setWarning(String warning)
    {
        this.warning = warning;
        return this;
    }

    /**
     * inputEdit is null until onCreateView runs, so calling this earlier throws
     * NullPointerException.
     */
    public void showInputError(String error)
    {
        inputEdit.setError(error);
    }

    public void setAuthoHint(String hintString)
    {
        authoNoEdit.setHint(hintString);
    }

    /**
     * Only makes the second field visible; nothing in this class hides it again.
     */
    public void showAuthoNoInput()
    {
        authoNoEdit.setVisibility(View.VISIBLE);
    }

    public EditDialog setInputType(int inputType) {
        this.inputType = inputType;
        return this;
    }

    /**
     * The returned boolean decides closing: true dismisses the dialog, false leaves it open with
     * its input intact.
     */
    public interface ConfirmListener
    {
        boolean onConfirm(String input,String authoInput, EditDialog dialog);
    }
}
