/*
 * Shows a QR code for an online payment and polls the server until the payment is confirmed.
 * initViews reads PayWayID, PayWayTypeID and amount from the intent and calls requestPayCode. On
 * success, requestPayCode draws PayUrl as a QR image, scrolls the Pay2DBarTip text and starts
 * queryPayStatus. Each status reply other than PayStatus 1, and each error, schedules message 0 on
 * pollHandler two seconds later, which calls queryPayStatus again; onDestroy removes that pending
 * message. On PayStatus 1, the paid method is written into the shared SettlementActivity.payBill
 * list, and once the message is confirmed the screen closes with RESULT_OK.
 */
package cn.com.pelribex.canyin7.server.pay;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.bean.PayBill;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.request.GetPayStateRequest;
import cn.com.pelribex.canyin7.request.PayBarCodeRequest;
import cn.com.pelribex.canyin7.utils.QrCodeUtils;
import cn.com.pelribex.canyin7.utils.ScreenMetrics;
import cn.com.pelribex.canyin7.utils.ScrollText;
import cn.com.pelribex.canyin7.utils.SingleButtonDialog;
import cn.com.pelribex.canyin7.views.CommonTitleBar;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * 扫描付款
 */
public class PayScanCodeActivity extends TCSLActivity {
    private ImageView ivBarCode;
    private TextView tvPayMoney;
    private ScrollText scrollTextInfo;
    private CommonTitleBar titleBar;

    private SingleButtonDialog dialog;

    /**
     * Passed to ServiceClient for its callbacks; polling uses the separate pollHandler.
     */
    private Handler handler = new Handler();
    /**
     * Delay before the next status query after an unpaid reply or an error.
     */
    private int pollIntervalMs = 2000;

    /**
     * The amount arrives as a string extra, and is sent to the server and displayed as given.
     */
    private String amount, payWayId;

    /**
     * Empty defaults; a PayUrl that stays empty leaves the QR image unset.
     */
    private String payUrl = "", payBarTip = "", payWayTypeId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_scancode);

        findViews();
        initViews();
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        // Drops a queued poll so that no further query is started from the queue after the screen
        // is destroyed.
        pollHandler.removeMessages(0);
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back key-down finishes the screen without passing the event on; back key-up and all
        // other events use the default dispatch.
        boolean res = true;
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            res = super.dispatchKeyEvent(event);
        }
        return res;
    }

    private void findViews() {
        titleBar = (CommonTitleBar) findViewById(R.id.titlebar);
        scrollTextInfo = (ScrollText) findViewById(R.id.tv_info);
        tvPayMoney = (TextView) findViewById(R.id.tv_pay_money);
        ivBarCode = (ImageView) findViewById(R.id.iv_bar_code);
    }

    private void initViews() {
        findViewById(R.id.btn_force_settle).setVisibility(View.GONE);
        findViewById(R.id.btn_check).setVisibility(View.GONE);

        appSession.setQrCode(true);
        dialog = new SingleButtonDialog(this);

        ScreenMetrics metrics = ScreenMetrics.getInstance();
        // A scroll speed of 1 dp and a font size of 38 dp are converted to pixels for the current
        // screen.
        scrollTextInfo.setScrollSpeed(metrics.dpToPx(1));
        scrollTextInfo.setScrollMode(ScrollText.ScrollMode.RIGHT_TO_LEFT);
        scrollTextInfo.setFontSize(metrics.dpToPx(38));
        scrollTextInfo.setFontColor(getResources().getColor(R.color.erythrine));
        payWayId = getIntent().getStringExtra("PayWayID");
        payWayTypeId = getIntent().getStringExtra("PayWayTypeID");
        amount = getIntent().getStringExtra("amount");
        tvPayMoney.setText(String.format("￥%s", amount));
        requestPayCode();
    }

    private void setupListeners() {
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void requestPayCode() {
        // The first argument is an empty string; PayWayID and amount come from the intent.
        PayBarCodeRequest request = new PayBarCodeRequest("", payWayId, amount);
        new ServiceClient(request, appSession, handler).sendRequest(this,
                new ServiceClient.ResponseListener() {
                    @Override
                    public void onSuccess(Element response) {
                        // Takes the first PayUrl and Pay2DBarTip elements of the reply.
                        payUrl = response.getElementsByTagName("PayUrl").item(0).getTextContent();
                        payBarTip = response.getElementsByTagName("Pay2DBarTip").item(0).getTextContent();

                        // A QR creation failure is only logged; the tip is still shown and polling
                        // still starts.
                        try {
                            if (!payUrl.equals("")) {
                                // The QR side length is 350 dp converted to pixels.
                                Bitmap bitmap = QrCodeUtils.createQrCode(payUrl, ScreenMetrics.getInstance().dpToPx(350));
                                ivBarCode.setImageBitmap(bitmap);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        scrollTextInfo.setText(payBarTip);
                        queryPayStatus();
                    }

                    @Override
                    public void onError(boolean retry, Element response, IOException exception) {

                        // A message is shown, and the screen closes after it is confirmed, only
                        // when retry is false. Otherwise nothing is shown and polling
                        // never starts.
                        if (!retry) {
                            dialog.showMessage(response.getElementsByTagName("Msg").item(0).getTextContent(),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            finish();
                                            overridePendingTransition(
                                                    R.anim.push_left_in,
                                                    R.anim.push_left_out);
                                        }
                                    });
                        }
                    }
                }); // 发送请求，接收响应，解析结果

    }

    /**
     * 定时查询支付结果
     */
    private void queryPayStatus() {
        // BsCode is read from the intent again on every poll.
        GetPayStateRequest request = new GetPayStateRequest(payWayId,
                getIntent().getStringExtra("BsCode"));
        new ServiceClient(request, appSession, handler).doRequest(this,
                new ServiceClient.ResponseListener() {
                    @Override
                    public void onSuccess(Element response) {
                        String payStatus = response.getElementsByTagName("PayStatus")
                                .item(0).getTextContent();
                        // Only the exact string 1 counts as paid; any other status keeps polling.
                        if (payStatus.equals("1")) {
                            // 添加线上支付方式到已选支付中
                            PayBill.SettlePayWay s = new PayBill.SettlePayWay();
                            s.PayWayID = payWayId;
                            s.PayWayName = getIntent().getStringExtra("PayWayName");
                            s.PayWayTypeID = payWayTypeId;
                            // Both pay and take money are set to the online amount held by
                            // payBill, not to this screen's amount extra.
                            s.PayMoney = SettlementActivity.payBill.getPayMoneyOnline();
                            s.TakeMoney = SettlementActivity.payBill.getPayMoneyOnline();
                            s.isOnline = true;
                            //之前是否添加过这个支付方式
                            int flag = -1;
                            for (int i = 0; i < SettlementActivity.payBill
                                    .getSettlePayWayList().size(); i++) {
                                PayBill.SettlePayWay item = SettlementActivity.payBill
                                        .getSettlePayWayList().get(i);
                                if (s.PayWayID.equals(item.PayWayID)) {
                                    flag = i;
                                    break;
                                }
                            }

                            // Remove, then append: the entry moves to the end of the list, e.g.
                            // [cash, this, card] becomes [cash, card, this].
                            if (flag >= 0) {
                                SettlementActivity.payBill.getSettlePayWayList().remove(flag);
                            }
                            SettlementActivity.payBill.getSettlePayWayList().add(s);
                            dialog.showMessage(response
                                    .getElementsByTagName("Msg").item(0)
                                    .getTextContent(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // No data intent is set; the payment itself is already in the
                                    // shared payBill list.
                                    setResult(RESULT_OK);
                                    finish();
                                    overridePendingTransition(
                                            R.anim.push_left_in,
                                            R.anim.push_left_out);
                                }
                            });
                        } else {
                            // Removing before sending keeps at most one poll queued, so replies
                            // arriving close together do not start parallel loops.
                            pollHandler.removeMessages(0);
                            pollHandler.sendEmptyMessageDelayed(0, pollIntervalMs);
                        }
                    }

                    @Override
                    public void onError(boolean retry, Element response, IOException exception) {
                        // Errors, including IO failures, are handled like an unpaid status and
                        // retried on the same interval.
                        pollHandler.removeMessages(0);
                        pollHandler.sendEmptyMessageDelayed(0, pollIntervalMs);
                    }
                });
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the activity. Message 0 is the only one acted on; other codes are ignored.
     */
    private Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    queryPayStatus();
                    break;
                default:
                    break;
            }
        }
    };
}
