/*
 * Runs a QR-code payment for the bill held in BaseSettlementActivity.payBill. On start it sends a
 * pre-settle request, then fetches a pay URL and tip, draws the URL as a QR code and polls the
 * settle state every pollInterval milliseconds until the server reports the bill as settled.
 * Settlement, a manual check and a forced settlement each return the parsed CrmInfoPrintBean as
 * the "data" extra with RESULT_OK. Back asks for confirmation and then cancels the pre-settlement.
 * The session QR flag (set in initData, cleared in onDestroy) gates each poll tick, and message 0
 * on pollHandler is the pending poll.
 */
package cn.com.pelribex.canyin7.server.pay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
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
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.utils.ConfirmDialog2;
import cn.com.pelribex.canyin7.utils.EditDialog;
import cn.com.pelribex.canyin7.utils.QrCodeUtils;
import cn.com.pelribex.canyin7.utils.ScreenMetrics;
import cn.com.pelribex.canyin7.utils.ScrollText;
import cn.com.pelribex.canyin7.utils.SingleButtonDialog;
import cn.com.pelribex.canyin7.views.CommonTitleBar;

import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 扫码支付，收银
 */
public class ScanSettleActivity extends TCSLActivity {

    private CommonTitleBar titleBar;

    private ScrollText infoText;
    private TextView payMoneyText;
    private ImageView barCodeImage;

    private SingleButtonDialog messageDialog;
    private ConfirmDialog tipHelper;
    private ConfirmDialog2 forceSettleDialog;

    private Button forceSettleButton;//耍赖结账按钮
    private Button checkButton;
    private String payAmount;
    private String payWayId;
    private PayBill bill;

    /**
     * Passed to every ServiceClient. It is separate from pollHandler, which only carries poll
     * ticks.
     */
    private Handler handler = new Handler();
    /**
     * Delay in milliseconds between settle-state queries.
     */
    private int pollInterval = 2000;//2秒轮询支付结果

    private String payUrl = "";
    private String pay2DBarTip = "";
    private String payWayTypeId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_scancode);

        initViews();
        initData();
        bindListeners();
    }

    //handler轮询支付结果
    private Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (!isFinishing() && appSession.isQrCode()) {
                        pollSettleStatus();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Both steps are needed: removing messages drops ticks already queued, and the cleared
        // flag stops ticks that a late response schedules afterwards from polling.
        appSession.setQrCode(false);
        pollHandler.removeMessages(0);//去除轮询的message
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag;
        // A back key press opens the cancel confirmation instead of the default back handling.
        // Every other key goes to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    back();
                    flag = true;
                    break;
                default:
                    flag = super.dispatchKeyEvent(event);
                    break;
            }
        } else {
            flag = super.dispatchKeyEvent(event);
        }
        return flag;
    }

    private void initViews() {
        titleBar = (CommonTitleBar) findViewById(R.id.titlebar);

        infoText = (ScrollText) findViewById(R.id.tv_info);
        payMoneyText = (TextView) findViewById(R.id.tv_pay_money);

        barCodeImage = (ImageView) findViewById(R.id.iv_bar_code);

        forceSettleButton = (Button) findViewById(R.id.btn_force_settle);
        checkButton = (Button) findViewById(R.id.btn_check);
    }

    private void initData() {
        // Set before submitPay so that polls started by this flow pass the check in pollHandler.
        appSession.setQrCode(true);

        messageDialog = new SingleButtonDialog(this);
        tipHelper = new ConfirmDialog(this);
        forceSettleDialog = new ConfirmDialog2(this);

        ScreenMetrics metrics = ScreenMetrics.getInstance();
        infoText.setScrollSpeed(metrics.dpToPx(1.0F));
        infoText.setScrollMode(ScrollText.ScrollMode.RIGHT_TO_LEFT);
        infoText.setFontSize(metrics.dpToPx(38.0F));
        infoText.setFontColor(getResources().getColor(R.color.erythrine));

        payWayId = getIntent().getStringExtra("PayWayID");
        payWayTypeId = getIntent().getStringExtra("PayWayTypeID");//支付方式类型
        payAmount = getIntent().getStringExtra("amount");
        payMoneyText.setText(String.format("支付金额：￥%s", payAmount));

        // Read from a static field, so the caller must set it before starting this activity. Every
        // request here uses it.
        bill = BaseSettlementActivity.payBill;//获取账单
        // Starts the chain submitPay, then requestPayCode, then pollSettleStatus.
        submitPay();
    }

    private void bindListeners() {
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        //检查
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryPayStatus();
            }
        });

        //强制结账
        forceSettleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first forced settlement sends an empty authorization code. An error code of
                // "405" then asks for one and retries.
                settleWithAuthCode("");
            }
        });
    }

    /**
     * @param auth:授权码
     */
    private void settleWithAuthCode(String auth) {
        // Sends a forced-settle request for the bill. Error handling runs only when retry is
        // false: error code "405" opens the authorization dialog, which calls back into this
        // method with the entered code, so each further "405" prompts again. Any other code shows
        // the server's Msg text.
        EnforceSettleRequest enforceSettleRequest = new EnforceSettleRequest(bill.getBSID(),
                bill.getBSCODE(), bill.getOrderCode(), auth);
        ServiceClient serviceClient = new ServiceClient(enforceSettleRequest, appSession, handler);
        serviceClient.sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element rootElement) {
                CrmInfoPrintBean crmBeanPrint = XmlPrintParser.parseCrmInfo(rootElement);
                Intent resultIntent = new Intent();
                Bundle resultBundle = new Bundle();
                resultBundle.putParcelable("data", crmBeanPrint);
                resultIntent.putExtras(resultBundle);
                setResult(RESULT_OK, resultIntent);
                finish();
            }

            @Override
            public void onError(boolean retry, Element rootElement, IOException error) {
                if (!retry) {
                    NodeList codeNodeList = rootElement.getElementsByTagName("ErrorCode");
                    String code = codeNodeList.item(0).getTextContent();
                    if ("405".equals(code)) {
                        showAuthCodeDialog();
                    } else {
                        NodeList msgNodeList = rootElement.getElementsByTagName("Msg");
                        String errorMsg = msgNodeList.item(0).getTextContent();
                        tipHelper.showMessage(errorMsg);
                    }

                }
            }
        });
    }

    /**
     * 显示授权码的dialog
     */
    private void showAuthCodeDialog() {
        // The input is masked as a password.
        EditDialog dialog = new EditDialog()
                .setTag("请输入授权码")
                .setTitle("授权码")
                .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        dialog.setListener(new EditDialog.ConfirmListener() {
            @Override
            public boolean onConfirm(String editText, String extra, EditDialog editDialog) {
                settleWithAuthCode(editText);
                return true;
            }
        });

        dialog.show(getSupportFragmentManager(), "EditDialog");
    }

    //查询支付状态
    private void queryPayStatus() {
        // Asks the server for the payment result through this pay way. Success ends the activity
        // like a settlement. An error only shows the message and leaves polling running.
        ManualPayRequest manualPayRequest = new ManualPayRequest(bill.getBSID(), bill.getBSCODE(), payWayId);
        ServiceClient serviceClient = new ServiceClient(manualPayRequest, appSession, handler);
        serviceClient.sendRequest(ScanSettleActivity.this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element rootElement) {
                CrmInfoPrintBean crmBeanPrint = XmlPrintParser.parseCrmInfo(rootElement);
                Intent resultIntent = new Intent();
                Bundle resultBundle = new Bundle();
                resultBundle.putParcelable("data", crmBeanPrint);
                resultIntent.putExtras(resultBundle);
                setResult(RESULT_OK, resultIntent);
                finish();
            }

            @Override
            public void onError(boolean retry, Element rootElement, IOException error) {
                if (!retry) {
                    NodeList msgNodeList = rootElement.getElementsByTagName("Msg");
                    String errorMsg = msgNodeList.item(0).getTextContent();
                    tipHelper.showMessage(errorMsg);
                }
            }
        });
    }

    //返回前确认，确认后取消支付
    private void back() {
        // The first listener only closes the dialog. The second closes it and cancels the
        // pre-settlement.
        forceSettleDialog.setContent(getString(R.string.tip_force_settle),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        forceSettleDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        forceSettleDialog.dismiss();
                        cancelPayment();
                    }
                });
    }

    private void cancelPayment() {
        // On success all pending poll ticks are cleared before finishing. Error code "412" goes
        // back to polling instead of closing. Other codes go to showError, which ends the activity
        // once the user confirms.
        CancelPreSettleRequest request = new CancelPreSettleRequest(bill);
        ServiceClient client = new ServiceClient(request, appSession, handler);
        client.sendRequest(ScanSettleActivity.this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element rootElement) {
                pollHandler.removeCallbacksAndMessages(null);
                finish();
            }

            @Override
            public void onError(boolean retry, Element rootElement, IOException error) {
                if (!retry) {
                    NodeList list = rootElement.getElementsByTagName("ErrorCode");
                    String code = list.item(0).getTextContent();
                    if (code.equals("412")) {
                        pollSettleStatus();
                    } else {

                        NodeList msgNodeList = rootElement.getElementsByTagName("Msg");
                        String errorMsg = msgNodeList.item(0).getTextContent();

                        showError(errorMsg);
                    }
                }
            }
        });
    }

    //后台支付
    private void submitPay() {
        // Success moves on to fetching the pay code. Error code "412" skips the QR step and goes
        // straight to polling. Other errors show the message and end the activity through
        // showError.
        PreSettleRequest preSettleRequest = new PreSettleRequest(bill, payWayId, payWayTypeId, payAmount);
        ServiceClient serviceClient = new ServiceClient(preSettleRequest, appSession, handler);
        serviceClient.sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element rootElement) {
                requestPayCode();
            }

            @Override
            public void onError(boolean retry, Element rootElement, IOException error) {
                if (!retry) {
                    NodeList list = rootElement.getElementsByTagName("ErrorCode");
                    String code = list.item(0).getTextContent();
                    if (code.equals("412")) {
                        pollSettleStatus();
                    } else {

                        NodeList msgNodeList = rootElement.getElementsByTagName("Msg");
                        String errorMsg = msgNodeList.item(0).getTextContent();

                        showError(errorMsg);
                    }
                }
            }
        });
    }

    private void requestPayCode() {
        PayBarCodeRequest request = new PayBarCodeRequest("", payWayId, payAmount);
        ServiceClient client = new ServiceClient(request, appSession, handler);
        client.sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element rootElement) {
                // Both PayUrl and Pay2DBarTip tags are expected in the response.
                payUrl = rootElement.getElementsByTagName("PayUrl").item(0).getTextContent();
                pay2DBarTip = rootElement.getElementsByTagName("Pay2DBarTip").item(0).getTextContent();

                try {
                    // An empty URL leaves the image blank. Any exception while building the QR
                    // code is only printed, so the tip is still set and polling still starts.
                    if (!payUrl.equals("")) {
                        Bitmap qrCode = QrCodeUtils.createQrCode(payUrl, ScreenMetrics.getInstance().dpToPx(350.0F));
                        barCodeImage.setImageBitmap(qrCode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                infoText.setText(pay2DBarTip);
                pollSettleStatus();
            }

            @Override
            public void onError(boolean retry, Element rootElement, IOException error) {
                if (!retry) {
                    NodeList msgNodeList = rootElement.getElementsByTagName("Msg");
                    String errorMsg = msgNodeList.item(0).getTextContent();

                    // A failure here shows the message but starts no polling.
                    tipHelper.showMessage(errorMsg);
                }
            }
        });
    }

    //轮询查询结账状态
    private void pollSettleStatus() {
        GetSettleStateRequest getSettleStateRequest =
                new GetSettleStateRequest(bill.getBSID());
        ServiceClient serviceClient = new ServiceClient(getSettleStateRequest,
                appSession, handler);
        serviceClient.doRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element rootElement) {
                // Only "1" counts as settled. Any other value schedules the next query.
                if (rootElement.getElementsByTagName("IsSettled").item(0)
                        .getTextContent().equals("1")) {

                    CrmInfoPrintBean crmBeanPrint = XmlPrintParser
                            .parseCrmInfo(rootElement);

                    Intent resultIntent = new Intent();
                    Bundle resultBundle = new Bundle();
                    resultBundle.putParcelable("data", crmBeanPrint);
                    resultIntent.putExtras(resultBundle);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                } else {
                    // Removing message 0 before sending keeps at most one tick queued when several
                    // paths (the pay-code chain, the cancel "412" branch, errors) start polling.
                    pollHandler.removeMessages(0);
                    pollHandler.sendEmptyMessageDelayed(0, pollInterval);
                }
            }

            @Override
            public void onError(boolean retry, Element rootElement,
                                IOException error) {
                // Every error, including retryable ones, schedules another query, so polling
                // continues through failed requests.
                pollHandler.removeMessages(0);
                pollHandler.sendEmptyMessageDelayed(0, pollInterval);
            }
        });

    }

    private void showError(String errorMsg) {
        // Drops the queued poll tick so the queue triggers no further status query while the error
        // is shown. Clicking the dialog button finishes the activity.
        pollHandler.removeMessages(0);

        messageDialog.showMessage(errorMsg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
