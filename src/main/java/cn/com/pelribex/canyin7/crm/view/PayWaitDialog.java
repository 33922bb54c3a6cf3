package cn.com.pelribex.canyin7.crm.view;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;

/**
 * 扫码支付等待对话框：倒计时结束仍未关闭则回调超时
 */
public class PayWaitDialog extends DialogFragment {

    private static final long TIMEOUT_MILLIS = 60000L;

    private CountDownTimer timer;
    private OnTimeoutListener timeoutListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.PayWaitDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        View view = inflater.inflate(R.layout.dlg_online_pay_wait, container, false);
        final TextView countdownText = (TextView) view.findViewById(R.id.pay_wait_timecount);
        ((TextView) view.findViewById(R.id.tv_show)).setText("正在支付，请稍候…");
        timer = new CountDownTimer(TIMEOUT_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countdownText.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                dismissAllowingStateLoss();
                if (timeoutListener != null) {
                    timeoutListener.onTimeout();
                }
            }
        }.start();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (timer != null) {
            timer.cancel();
        }
    }

    public void setOnTimeoutListener(OnTimeoutListener listener) {
        timeoutListener = listener;
    }

    public interface OnTimeoutListener {
        void onTimeout();
    }
}
