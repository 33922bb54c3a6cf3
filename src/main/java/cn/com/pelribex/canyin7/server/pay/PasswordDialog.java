/*
 * Collects a six-digit password in a grid input and hands it to a PasswordCallback, which the
 * caller must set before showing the dialog. Back and outside touches do not close it; only its
 * cancel button or a completed entry do. It is shown through a transaction that tolerates state
 * loss.
 */
package cn.com.pelribex.canyin7.server.pay;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.utils.ToastUtil;

import com.jungly.gridpasswordview.GridPasswordView;

public class PasswordDialog extends DialogFragment implements View.OnClickListener {

    private Button cancelButton;
    private GridPasswordView passwordView;
    private Button completeButton;
    private View rootView;

    private Context context;
    /**
     * Without a callback, the complete button does nothing, not even close the dialog.
     */
    private PasswordCallback callback;

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Because the dialog is not cancelable, back and outside touches leave it open, so the
        // cancel button is the only way out besides completing.
        setCancelable(false);
        rootView = inflater.inflate(R.layout.dialog_password, null);
        bindViews(rootView);
        return rootView;
    }

    private void bindViews(View v) {
        cancelButton = (Button) v.findViewById(R.id.btn_password_cancel);
        passwordView = (GridPasswordView) v.findViewById(R.id.gpsw_password);
        completeButton = (Button) v.findViewById(R.id.btn_password_complete);

        cancelButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_password_cancel:
                dismiss();
                break;
            case R.id.btn_password_complete:
                if (callback != null) {
                    String pwd = passwordView.getPassWord();
                    // Only a partly filled entry is refused; a blank entry and a full one both go
                    // to the callback. For example, entering three digits shows the toast and
                    // keeps the dialog open.
                    if (pwd.length() < 6 && !pwd.equals("")) {
                        ToastUtil.showToastWithDuration(context, "请输入6位密码", Toast.LENGTH_SHORT);
                        return;
                    }
                    // The callback runs before dismiss, so it can start the next step while the
                    // dialog is still attached.
                    callback.onPasswordEntered(pwd, this);
                    dismiss();
                }
                break;
        }
    }

    public void setCallback(PasswordCallback callback) {
        this.callback = callback;
    }

    public interface PasswordCallback {
        void onPasswordEntered(String password, DialogFragment dialog);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
