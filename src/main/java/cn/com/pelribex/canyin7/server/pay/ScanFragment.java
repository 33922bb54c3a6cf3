/*
 * Shows a title-less dialog with two images: one to choose scanning a code and one to choose
 * showing a payment code. Tapping an image reports the choice to the ScanListener registered
 * through setScanListener and then closes the dialog.
 */
package cn.com.pelribex.canyin7.server.pay;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import cn.com.pelribex.canyin7.R;

public class ScanFragment extends DialogFragment {

    private View rootView;

    private ImageView scanCodeView;//扫码页面view
    private ImageView paymentCodeView;//收款页面view

    private ScanListener listener;

    public interface ScanListener {
        void onScanCodeSelected();

        void onPaymentCodeSelected();
    }

    public ScanFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is added, so this runs
        // before the layout is inflated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.fragment_scan, null);

        initViews();
        setListeners();
        return rootView;
    }

    //监听事件
    private void setListeners() {
        scanCodeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no listener registered, taps do nothing and the dialog stays open.
                if (listener != null) {
                    listener.onScanCodeSelected();
                    dismiss();
                }
            }
        });
        paymentCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPaymentCodeSelected();
                    dismiss();
                }
            }
        });
    }

    //初始化控件
    private void initViews() {
        scanCodeView = (ImageView) rootView.findViewById(R.id.iv_scan_code);
        paymentCodeView = (ImageView) rootView.findViewById(R.id.iv_payment_code);
    }

    public void setScanListener(ScanListener listener) {
        this.listener = listener;
    }

}
