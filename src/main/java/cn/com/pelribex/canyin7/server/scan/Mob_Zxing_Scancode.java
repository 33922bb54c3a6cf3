/*
 * Scan screen with two modes, chosen by the activity extra. When the extra is "pay", it submits
 * the scanned code as a barcode payment, shows a 60-second countdown, and polls the payment state
 * every 2 s through pollHandler. Once the server reports PayStatus 1, it records the payment
 * method on SettlementActivity.payBill and returns RESULT_OK. In any other case it just returns
 * the scanned text in the barCode extra. Polling continues only while appSession's QR flag is set:
 * readIntentExtras sets the flag and onDestroy clears it.
 */
package cn.com.pelribex.canyin7.server.scan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.bean.PayBill;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.request.GetPayStateRequest;
import cn.com.pelribex.canyin7.request.PayBarCodeRequest;
import cn.com.pelribex.canyin7.server.pay.SettlementActivity;
import cn.com.pelribex.canyin7.views.CommonTitleBar;
import cn.com.pelribex.canyin7.views.CountDownWaitDialog;
import cn.com.pelribex.canyin7.zxing.ViewfinderView;

import com.google.zxing.Result;

import java.io.IOException;

import org.w3c.dom.Element;

public class Mob_Zxing_Scancode extends BaseScanActivity {

    private String barCode;
    private String activityName;
    private String amount;
    private ConstraintLayout resultLayout;
    private String payWayId;
    private String payWayTypeId;
    /**
     * Delay between polls of the payment state: 2000 ms, so at most about 30 polls fit inside the
     * 60 s wait dialog.
     */
    private int pollIntervalMs = 2000;

    private CountDownWaitDialog waitDialog;
    /**
     * Message 0 is the only poll trigger; because a delayed message can fire after the user
     * leaves, it first checks isFinishing and the QR flag.
     */
    private Handler pollHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (!isFinishing() && appSession.isQrCode()) {
                        pollPayStatus();
                    }
                    break;
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_zxing_scancode;
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag means any poll message that still fires will not start a request.
        appSession.setQrCode(false);
        pollHandler.removeMessages(0); //清除消息队列，否则按取消后还会继续运行
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        // 初始化控件
        CommonTitleBar titleBar = (CommonTitleBar) findViewById(R.id.titlebar);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        resultLayout = (ConstraintLayout) findViewById(R.id.ll_info);
        titleBar.setBackClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void readIntentExtras() {
        // Set before any scan, so pollHandler accepts poll messages for this screen.
        appSession.setQrCode(true);
        payWayId = getIntent().getStringExtra("PayWayID");
        payWayTypeId = getIntent().getStringExtra("PayWayTypeID");
        activityName = getIntent().getStringExtra("activity");
        amount = getIntent().getStringExtra("amount");
        //隐藏强制结算和查询按钮
        findViewById(R.id.btn_force_settle).setVisibility(View.GONE);
        findViewById(R.id.btn_check).setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onScanResult(Result rawResult, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepAndVibrate();

        barCode = rawResult.getText();
        // An empty result neither pays nor returns, and the screen stays open.
        if (barCode.equals("")) {
            Toast.makeText(this, "扫描失败！", Toast.LENGTH_SHORT).show();
        } else if (activityName != null && activityName.equals("pay")) {
            resultLayout.setVisibility(View.VISIBLE);
            submitPayment();

        } else {
            Intent intent = new Intent();
            intent.putExtra("barCode", barCode);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Sends the code, payment method and amount; success here only leads to the wait dialog, and
     * polling then decides the final outcome.
     */
    private void submitPayment() {
        PayBarCodeRequest request = new PayBarCodeRequest(barCode, payWayId, amount);

        new ServiceClient(request, appSession, session).sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element ele) {
                showPayWaitDialog();
            }

            @Override
            public void onError(boolean retry, Element ele, IOException e) {
                // Retryable errors show nothing; otherwise the Msg element of the reply is shown,
                // and closing the dialog finishes the screen.
                if (!retry) {
                    String errorMsg = ele.getElementsByTagName("Msg").item(0).getTextContent();
                    showError(errorMsg);
                }
            }
        });
    }

    public void showPayWaitDialog() {
        // The countdown runs for 60000 ms (60 s) before onFinish2 reports a timeout.
        waitDialog = CountDownWaitDialog.newInstance(60000L, "正在支付，请等待...");
        waitDialog.setOnFinishListener(new CountDownWaitDialog.OnFinishListener() {
            @Override
            public void onFinish2(CountDownWaitDialog dialog) {
                // Removes pending poll messages so no further requests start after the timeout.
                pollHandler.removeCallbacksAndMessages(null);
                showError("支付超时");
            }
        });
        waitDialog.show(getSupportFragmentManager(), "WaitDialog");
        // The first poll runs at once; pollHandler schedules the later ones.
        pollPayStatus();
    }

    private void showError(String msg) {
        // Stops polling before the error dialog appears.
        pollHandler.removeMessages(0);
        alertPopup.showMessage(msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 轮询支付状态
     */
    private void pollPayStatus() {
        // BsCode is read from the intent again on every poll.
        GetPayStateRequest request = new GetPayStateRequest(payWayId, getIntent().getStringExtra("BsCode"));

        new ServiceClient(request, appSession, session).doRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element ele) {
                String payStatus = ele.getElementsByTagName("PayStatus").item(0).getTextContent();
                // Any status other than "1" schedules another poll after pollIntervalMs.
                if (payStatus.equals("1")) {
                    // The dialog may already have been dismissed or may have timed out, so it is
                    // dismissed only while it is visible.
                    if (waitDialog != null && waitDialog.isVisible()) {
                        waitDialog.dismiss();
                    }

                    // 记录结账方式
                    PayBill.SettlePayWay usedPayWay = new PayBill.SettlePayWay();
                    usedPayWay.PayWayID = payWayId;
                    usedPayWay.PayWayName = getIntent().getStringExtra("PayWayName");
                    usedPayWay.PayWayTypeID = payWayTypeId;
                    // PayMoney and TakeMoney are both set to the bill's online amount.
                    usedPayWay.PayMoney = SettlementActivity.payBill.getPayMoneyOnline();
                    usedPayWay.TakeMoney = SettlementActivity.payBill.getPayMoneyOnline();
                    usedPayWay.isOnline = true;

                    // 同一支付方式已存在时先移除再加入
                    int findPosition = -1;
                    // Example: with list [A, B] and payWayId B, findPosition becomes 1, B is
                    // removed and the new entry is appended, giving [A, B']; with no match the
                    // entry is simply appended.
                    for (int i = 0; i < SettlementActivity.payBill.getSettlePayWayList().size(); i++) {
                        PayBill.SettlePayWay payWay = SettlementActivity.payBill.getSettlePayWayList().get(i);
                        if (usedPayWay.PayWayID.equals(payWay.PayWayID)) {
                            findPosition = i;
                            break;
                        }
                    }

                    if (findPosition >= 0) {
                        SettlementActivity.payBill.getSettlePayWayList().remove(findPosition);
                    }

                    SettlementActivity.payBill.getSettlePayWayList().add(usedPayWay);

                    String msg = ele.getElementsByTagName("Msg").item(0).getTextContent();
                    alertPopup.showMessage(msg, new View.OnClickListener() {
                        public void onClick(View v) {
                            alertPopup.dismiss();
                            // RESULT_OK carries no extras; the recorded payment method is kept in
                            // the static SettlementActivity.payBill.
                            setResult(RESULT_OK);
                            finish();
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    });
                } else {
                    // Removing first keeps at most one poll pending, even if replies overlap.
                    pollHandler.removeMessages(0);
                    pollHandler.sendEmptyMessageDelayed(0, pollIntervalMs);
                }
            }

            @Override
            public void onError(boolean retry, Element ele, IOException e) {
                // Network or server errors keep polling at the same interval until the wait dialog
                // times out or the screen closes.
                pollHandler.removeMessages(0);
                pollHandler.sendEmptyMessageDelayed(0, pollIntervalMs);
            }
        });
    }
}
