/*
 * Shows a cancelable, titleless dialog with a code field and a confirm button. On click the
 * trimmed input is compared with the session's hezi permission value. A match calls the listener
 * with true, while empty or mismatched input only shows a toast. Dismissing the dialog is left to
 * the listener.
 */
package cn.com.pelribex.canyin7.server.table;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLApplication;
import cn.com.pelribex.canyin7.utils.ToastUtil;

// 输入授权码的对话框，校验通过后回调
public class ShowHeziCodeFragment extends DialogFragment {
    private EditText codeInput;
    private Button confirmButton;

    private ConfirmListener listener;
    private AppSession posConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(true);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TCSLDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is removed here, before the view is returned, so the dialog has no
        // title bar.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.dialog_hezi_code, container, false);

        bindViews(view);
        setupListeners();
        // Runs before the view is returned, so posConfig is already set by the time any click
        // compares against it.
        loadConfig();

        return view;
    }

    private void loadConfig() {
        posConfig = TCSLApplication.getInstance().getAppConfig();
    }

    private void setupListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Input is trimmed, so " 1234 " is compared as "1234". A blank field is treated as
                // empty.
                String password = codeInput.getText().toString().trim();

                if (TextUtils.isEmpty(password)) {
                    ToastUtil.showAppToast("请输入授权码");
                } else {
                    if (password.equals(posConfig.getHeziPermission())) {
                        if (listener != null) {
                            listener.onConfirm(true);
                        }
                    } else {
                        ToastUtil.showAppToast("密码错误");
                    }
                }

            }
        });
    }

    private void bindViews(View view) {
        codeInput = (EditText) view.findViewById(R.id.et_hezi_code);
        confirmButton = (Button) view.findViewById(R.id.bt_confirm);
    }

    /**
     * Must be set before the user confirms; with no listener, a correct code has no effect.
     */
    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * This class only ever passes true, and only after the code matches.
     */
    interface ConfirmListener {
        void onConfirm(boolean returnCode);
    }
}
