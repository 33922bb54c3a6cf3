/*
 * Runs a scan-to-pay checkout for one bill. readIntentExtras reads the pay method and amount,
 * takes the bill from BaseSettlementActivity, and sends a pre-settle request. When the camera
 * decodes a code, scanPay submits it; on success it sets paid and starts pollSettleStatus, which
 * asks the server again every pollDelay milliseconds through handler messages with what 0 until
 * IsSettled is "1". Each route that completes the payment (the poll, the manual check and the
 * forced settle) returns the parsed CRM info as the "data" parcelable with RESULT_OK. Leaving
 * cancels the pre-settle, and a 412 error code switches to polling.
 */
package cn.com.pelribex.canyin7.server.pay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.bean.PayBill;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.print.bean.CrmInfoPrintBean;
import cn.com.pelribex.canyin7.print.receipt.XmlPrintParser;
import cn.com.pelribex.canyin7.request.CancelPreSettleRequest;
import cn.com.pelribex.canyin7.request.EnforceSettleRequest;
import cn.com.pelribex.canyin7.request.GetSettleStateRequest;
import cn.com.pelribex.canyin7.request.ManualPayRequest;
import cn.com.pelribex.canyin7.request.PayBarCodeRequest;
import cn.com.pelribex.canyin7.request.PreSettleRequest;
import cn.com.pelribex.canyin7.server.scan.BaseScanActivity;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.utils.ConfirmDialog2;
import cn.com.pelribex.canyin7.utils.EditDialog;
import cn.com.pelribex.canyin7.views.CommonTitleBar;
import cn.com.pelribex.canyin7.views.CountDownWaitDialog;
import cn.com.pelribex.canyin7.zxing.ViewfinderView;

import com.google.zxing.Result;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * 扫条码支付
 */

public class ScanZxingSettleActivity extends BaseScanActivity {

    private Button checkButton;
    private Button forceSettleButton;
    /**
     * Pay way id, type id and amount come from intent extras and are reused by the pre-settle,
     * barcode and manual-pay requests.
     */
    private String payWayId;
    /**
     * The bill is shared through BaseSettlementActivity.payBill and identifies the order in every
     * request sent here.
     */
    private PayBill bill;
    private String payWayTypeId;
    private String amount;
    private ConstraintLayout infoLayout;
    /**
     * Milliseconds between settlement status polls, so 2000 means one check about every two
     * seconds.
     */
    private int pollDelay = 2000;
    private CountDownWaitDialog waitDialog;
    private ConfirmDialog messageDialog;
    private ConfirmDialog2 tipDialog;
    /**
     * Only scanPay's success sets this; back() reads it to decide whether cancelling needs a
     * confirmation first.
     */
    boolean paid = false; //只要二维码或条码付款成功就为true。

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_zxing_scancode;
    }

    @Override
    protected void onDestroy() {
        // The handler checks appSession.isQrCode() before each poll, so clearing the flag and the
        // queued messages ends the poll loop.
        appSession.setQrCode(false);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        CommonTitleBar titlebar = findViewById(R.id.titlebar);
        viewfinderView = findViewById(R.id.viewfinder_view);
        infoLayout = findViewById(R.id.ll_info);
        forceSettleButton = findViewById(R.id.btn_force_settle);
        checkButton = findViewById(R.id.btn_check);

        titlebar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        // Lets the user report payment by hand; the server's answer decides whether the screen
        // closes.
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPayment();
            }
        });

        forceSettleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first forced settle carries an empty authorisation number; a 405 reply then
                // prompts for one.
                submitForceSettle("");
            }
        });

    }

    /**
     * Sends a forced settlement for the bill. Each confirmed prompt calls this method again with
     * the typed code, so a code the server rejects with 405 reopens the prompt.
     */
    private void submitForceSettle(String authNo) {
        EnforceSettleRequest enforceSettleRequeset = new EnforceSettleRequest(
                bill.getBSID(), bill.getBSCODE(), bill.getOrderCode(),authNo);
        ServiceClient client = new ServiceClient(enforceSettleRequeset, appSession, session);
        client.sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element data) {
                CrmInfoPrintBean crmInfoPrintBean = XmlPrintParser.parseCrmInfo(data);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("data", crmInfoPrintBean);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(boolean retry, Element data, IOException e) {
                // Replies flagged retry are not handled here; only final errors read ErrorCode and
                // Msg from the response XML.
                if(!retry){
                    if("405".equals(data.getElementsByTagName("ErrorCode").item(0).getTextContent())){
                        showAuthoNoInput();
                    }else {
                        String msg = data.getElementsByTagName("Msg").item(0).getTextContent();
                        messageDialog.showMessage(msg);
                    }
                }
            }
        });
    }

    private void showAuthoNoInput() {
        // The authorisation code is typed as masked password text.
        EditDialog dialog = new EditDialog().setTag("请输入授权码").setTitle("授权码").setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        dialog.setListener(new EditDialog.ConfirmListener() {
            @Override
            public boolean onConfirm(String content, String tag, EditDialog dialog) {
                submitForceSettle(content);
                return true;
            }
        });
        dialog.show(getSupportFragmentManager(), "EditDialog");
    }

    /**
     * Asks the server to record the payment by hand using the bill ids and payWayId; a success is
     * packaged exactly as in the forced settle.
     */
    private void checkPayment() {
        ManualPayRequest manualPayRequest = new ManualPayRequest(bill.getBSID(), bill.getBSCODE(), payWayId);
        ServiceClient client = new ServiceClient(manualPayRequest, appSession, session);
        client.sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element data) {
                CrmInfoPrintBean crmInfoPrintBean = XmlPrintParser.parseCrmInfo(data);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("data", crmInfoPrintBean);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(boolean retry, Element data, IOException e) {
                if (!retry) {
                    String msg = data.getElementsByTagName("Msg").item(0).getTextContent();
                    messageDialog.showMessage(msg);

                }
            }
        });
    }

    /**
     * After a successful scan, cancelling is routed through tipDialog: one handler just dismisses
     * it, the other cancels the order. Before any payment the order is cancelled straight away.
     */
    private void back() {
        if (paid) {
            String content = getString(R.string.tip_force_settle);
            tipDialog.setContent(content, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipDialog.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelOrder();
                }
            });
        } else {
            tipDialog.dismiss();
            cancelOrder();
        }
    }

    /**
     * Cancels the pre-settlement for the bill and closes the screen once the server accepts.
     */
    private void cancelOrder() {
        CancelPreSettleRequest cancelRequest = new CancelPreSettleRequest(bill);
        ServiceClient client = new ServiceClient(cancelRequest, appSession, session);
        client.sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element data) {
                // Clearing the queued messages stops any pending poll before finishing.
                handler.removeCallbacksAndMessages(null);
                finish();
            }

            @Override
            public void onError(boolean retry, Element data, IOException e) {
                if (!retry) {
                    String errorCode = data.getElementsByTagName("ErrorCode").item(0).getTextContent();
                    // A 412 error code switches to status polling instead of showing an error, so
                    // the screen then closes through the poll once IsSettled reports "1".
                    if (errorCode.equals("412")) {
                        pollSettleStatus();
                        return;
                    }
                    String msg = data.getElementsByTagName("Msg").item(0).getTextContent();
                    showError(msg);
                }
            }
        });
    }
    @Override
    protected void readIntentExtras() {
        // This must be set before submitPay(), because any polling it starts only runs while
        // isQrCode() is true. onDestroy() clears it.
        appSession.setQrCode(true);
        // The extras are read under these exact keys.
        payWayId = getIntent().getStringExtra("PayWayID");
        payWayTypeId = getIntent().getStringExtra("PayWayTypeID");
        amount = getIntent().getStringExtra("amount");
        // Depends on BaseSettlementActivity having set payBill before this screen starts.
        bill = BaseSettlementActivity.payBill;

        // The dialogs are created before the first request, because later callbacks and back() use
        // them.
        messageDialog = new ConfirmDialog(this);
        tipDialog = new ConfirmDialog2(this);
        submitPay();

    }


    @Override
    public void onScanResult(Result result, Bitmap bitmap) {
        // Any scan resets the inactivity timer and gives the beep and vibration, even one that
        // decodes to an empty string.
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        String resultString = result.getText();
        // An empty decode only shows a toast. Any other text reveals the info panel and is
        // submitted as the payment code.
        if (resultString.equals("")) {
            Toast.makeText(ScanZxingSettleActivity.this, "扫描失败！", Toast.LENGTH_SHORT).show();
        } else {
            infoLayout.setVisibility(View.VISIBLE);
            scanPay(resultString);
        }
    }

    /**
     * Opens the pre-settlement with the bill, pay way and amount. A success needs no action,
     * because the flow then waits for a scan.
     */
    private void submitPay() {
        PreSettleRequest preSettleRequest = new PreSettleRequest(bill, payWayId, payWayTypeId, amount);
        ServiceClient client = new ServiceClient(preSettleRequest, appSession, session);
        client.sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element data) {
            }

            @Override
            public void onError(boolean retry, Element data, IOException e) {
                if (!retry) {
                    String errorCode = data.getElementsByTagName("ErrorCode").item(0).getTextContent();
                    if (errorCode.equals("412")) {
                        pollSettleStatus();
                        return;
                    }
                    String msg = data.getElementsByTagName("Msg").item(0).getTextContent();
                    showError(msg);
                }
            }
        });
    }

    /**
     * Submits the scanned code with the pay way and amount. On success it sets paid and starts
     * polling, because the payment may settle on the server only later.
     */
    private void scanPay(String code) {
        PayBarCodeRequest payBarCodeRequest = new PayBarCodeRequest(code, payWayId, amount);
        ServiceClient client = new ServiceClient(payBarCodeRequest, appSession, session);
        client.sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element data) {
                paid = true;
                pollSettleStatus();
            }

            @Override
            public void onError(boolean retry, Element data, IOException e) {
                if (!retry) {
                    String msg = data.getElementsByTagName("Msg").item(0).getTextContent();
                    // Dismissing the failure message goes through back(), so the order is
                    // cancelled right away unless an earlier scan already set paid.
                    alertPopup.showMessage(msg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertPopup.dismiss();
                            back();
                        }
                    });
                }
            }
        });
    }

    /**
     * Stops any queued poll and closes the screen when the message is dismissed, without calling
     * setResult, so this path never returns RESULT_OK.
     */
    private void showError(String msg) {
        handler.removeMessages(0);
        alertPopup.showMessage(msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Checks whether the bill is settled. With pollDelay at 2000, an unsettled answer at t=0
     * queues the next check near t=2s. removeMessages(0) runs before every send, so at most one
     * poll message is ever pending.
     */
    private void pollSettleStatus() {
        GetSettleStateRequest settleStateRequest = new GetSettleStateRequest(bill.getBSID());
        ServiceClient client = new ServiceClient(settleStateRequest, appSession, session);
        client.doRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element data) {
                // IsSettled is compared as text, so only the exact string "1" counts as settled.
                if (data.getElementsByTagName("IsSettled").item(0).getTextContent().equals("1")) {
                    //交易成功
                    CrmInfoPrintBean crmInfoPrintBean = XmlPrintParser.parseCrmInfo(data);
                    // The wait dialog is dismissed only when it exists and is showing.
                    if (waitDialog != null && waitDialog.isVisible()) {
                        waitDialog.dismiss();
                    }
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("data", crmInfoPrintBean);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    //未收款
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0, pollDelay);
                }
            }

            @Override
            public void onError(boolean retry, Element data, IOException cause) {
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, pollDelay);
            }
        });
    }

    /**
     * Only messages with what 0 are handled. Each one polls again only while the activity is not
     * finishing and the QR flag is still set.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    if (!ScanZxingSettleActivity.this.isFinishing() && appSession.isQrCode()) {
                        pollSettleStatus();
                    }
                    break;
            }
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed on key-down and routed to back(), so it cancels the order
        // instead of finishing the activity directly.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    back();
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
