/*
 * Non-cancelable wait dialog that shows a looping animation, a tip and a seconds countdown, then
 * closes itself. newInstance stores the duration and tip in the arguments. onCreateView binds the
 * views and starts a CountDownTimer from those arguments; when it finishes, the timer dismisses
 * the dialog and then calls the optional listener. onDestroyView cancels the timer, so a dialog
 * torn down early never reaches that finish step.
 */
package cn.com.pelribex.canyin7.views;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;

/**
 * 带有倒计时的等待对话框
 */
public class CountDownWaitDialog extends DialogFragment {

    private View rootView;
    private ImageView loadingIcon;
    private TextView countdownText;
    private TextView tipText;
    private CountDownTimer timer;

    private long durationMillis;
    private String tip;
    private OnFinishListener finishListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.PayWaitDialog);

    }

    /**
     * Arguments survive fragment recreation; the listener is a plain field and does not.
     */
    public static CountDownWaitDialog newInstance(long millis, String tip) {
        Bundle args = new Bundle();
        args.putLong("time", millis);
        args.putString("tip", tip);
        CountDownWaitDialog fragment = new CountDownWaitDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        rootView = inflater.inflate(R.layout.dlg_online_pay_wait, container, false);
        bindViews();
        startCountDown();
        return rootView;
    }

    private void startCountDown() {
        // Falls back to 6000 ms when no time argument is present.
        durationMillis = getArguments().getLong("time", 6000L);
        tip = getArguments().getString("tip");

        ((AnimationDrawable) loadingIcon.getBackground()).start();
        tipText.setText(tip);
        timer = new CountDownTimer(durationMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates: 5999 ms remaining shows 5.
                countdownText.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Allowing state loss lets the dialog close even after the host has saved its
                // state, instead of throwing.
                dismissAllowingStateLoss();
                if (finishListener != null) {
                    finishListener.onFinish2(CountDownWaitDialog.this);
                }
            }
        }.start();
    }

    /**
     * Commits allowing state loss, so the dialog can be shown after the host has saved its state;
     * the add may then be lost when that state is restored.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here stops onTick and onFinish from touching views and a dialog that are
        // already gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void bindViews() {
        loadingIcon = (ImageView) rootView.findViewById(R.id.pay_wait_loading);
        countdownText = (TextView) rootView.findViewById(R.id.pay_wait_timecount);
        tipText = (TextView) rootView.findViewById(R.id.tv_show);
    }

    public void setOnFinishListener(OnFinishListener listener) {
        finishListener = listener;
    }

    public interface OnFinishListener {
        void onFinish2(CountDownWaitDialog dialog);
    }
}
