/*
 * Activity for a payment-box device that lets the user choose a magnetic-stripe or M1 card read
 * and returns the card number as the "barCode" extra with RESULT_OK. onCreate shows both choices,
 * starts a 20-second countdown, and initialises the box SDK only when CashboxProxy.getBoxSn does
 * not return "false". Each button starts one SDK read. Its callback stores the number in cardNo
 * and posts a message, and the handler then returns the result, shows a failure dialog, or repeats
 * the same read. In demo mode, any successful read returns a fixed number instead of the card's.
 */
package cn.com.pelribex.canyin7.server.cardread;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.pay.utils.PayConfig;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.utils.SingleButtonDialog;

import com.iboxpay.cashbox.minisdk.CashboxProxy;
import com.iboxpay.cashbox.minisdk.callback.IAuthCallback;
import com.iboxpay.cashbox.minisdk.callback.IFetchCardInfoCallback;
import com.iboxpay.cashbox.minisdk.model.Config;
import com.iboxpay.cashbox.minisdk.model.ErrorMsg;

public class PutDownCardHezi extends TCSLActivity {
    private TextView timeText;

    private TextView cCardText, mCardText;
    private LinearLayout cardLayout;
    private int MSG_C_CARD_SUCCESS = 100;
    private int MSG_M_CARD_SUCCESS = 200;
    private int MSG_C_CARD_FAIL = 101;
    private int MSG_M_CARD_FAIL = 201;
    private int MSG_C_CARD_RETRY = 103;
    private int MSG_M_CARD_RETRY = 203;
    private String cardNo = "";
    private SingleButtonDialog singleButtonDialog;
    private ConfirmDialog confirmDialog;

    /**
     * Finishes without a result after 20 seconds, even while an SDK read is pending.
     */
    CountDownTimer countDownTimer = new CountDownTimer(20 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            timeText.setText("倒计时" + millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mob_putdown_card);
        timeText = (TextView) findViewById(R.id.tv_time);
        cCardText = (TextView) findViewById(R.id.c_card);
        mCardText = (TextView) findViewById(R.id.m_card);
        cardLayout = (LinearLayout) findViewById(R.id.card_ln);
        cardLayout.setVisibility(View.VISIBLE);
        singleButtonDialog = new SingleButtonDialog(this);
        confirmDialog = new ConfirmDialog(this);
        countDownTimer.start();

        // When getBoxSn returns the string "false", initSdk is skipped and the dialog closes the
        // screen with RESULT_CANCELED. The read buttons below are still wired up.
        String deviceId = CashboxProxy.getBoxSn(this);
        if (deviceId.equals("false")) {
            singleButtonDialog.showMessage("该设备不支持扫卡，请到功能设置中重新选择设备类型！",new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            });
        } else {
            initSdk();
        }

        cCardText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(PutDownCardHezi.this, "请刷磁条卡", Toast.LENGTH_SHORT).show();
                readCCard();
            }
        });

        mCardText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(PutDownCardHezi.this, "请刷M1卡", Toast.LENGTH_SHORT).show();
                readMCard();
            }
        });



    }

    public void back(View v) {
        finish();
    }

    /**
     * The number reaches the handler through the cardNo field, which is written before
     * MSG_C_CARD_SUCCESS is sent so the handler reads the new value. Error code "146" repeats this
     * same read through MSG_C_CARD_RETRY with no limit on attempts. Every other error code, and
     * any exception thrown while starting the read, ends in the failure dialog.
     */
    private void readCCard() {
        try {
            CashboxProxy.getInstance(this).fetchCardInfo(
                    new IFetchCardInfoCallback() {

                        @Override
                        public void onFetchCardInfoSuccess(String cardNo) {

                            // In demo mode the card's own number is ignored and the fixed number
                            // is returned directly from the callback.
                            if (appSession.isDemoMode()) {
                                Intent intent = new Intent();
                                intent.putExtra("barCode", "1001000000000008");
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                PutDownCardHezi.this.cardNo = cardNo;
                                handler.sendEmptyMessage(MSG_C_CARD_SUCCESS);
                            }

                        }

                        @Override
                        public void onFetchCardInfoFail(ErrorMsg errorMsg) {
                            if (errorMsg.getErrorCode().equals("146")) {
                                handler.sendEmptyMessage(MSG_C_CARD_RETRY);
                            } else {
                                handler.sendEmptyMessage(MSG_C_CARD_FAIL);
                            }
                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(MSG_C_CARD_FAIL);
        }
    }

    /**
     * Requests M1 card data with fixed arguments and keeps the first 16 characters of the returned
     * text as the card number. A result shorter than 16 characters makes substring throw. Only
     * RemoteException is caught here, whereas readCCard catches any Exception. The retry and
     * failure messages mirror the magnetic path.
     */
    private void readMCard() {
        try {
            CashboxProxy.getInstance(PutDownCardHezi.this).fetchM1CardInfo(2,
                    "", 0x61, "000000000000", new IFetchCardInfoCallback() {

                        @Override
                        public void onFetchCardInfoSuccess(String cardInfo) {
                            if (appSession.isDemoMode()) {
                                Intent intent = new Intent();
                                intent.putExtra("barCode", "1001000000000008");
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                PutDownCardHezi.this.cardNo = cardInfo.substring(0, 16);
                                handler.sendEmptyMessage(MSG_M_CARD_SUCCESS);
                            }
                        }

                        @Override
                        public void onFetchCardInfoFail(ErrorMsg errorMsg) {
                            if (errorMsg.getErrorCode().equals("146")) {
                                handler.sendEmptyMessage(MSG_M_CARD_RETRY);
                            } else {
                                handler.sendEmptyMessage(MSG_M_CARD_FAIL);
                            }
                        }
                    });
        } catch (RemoteException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(MSG_M_CARD_FAIL);
        }
    }

    /**
     * Builds the SDK config from PayConfig.config plus this session's merchant number, then
     * registers it. Success needs no action. A failure is moved to the UI thread before the
     * confirm dialog shows its message and code, and anything thrown while registering is shown
     * directly.
     */
    private void initSdk() {
        Config.config = new Config(PayConfig.config);
        Config.config.setIboxMchtNo(appSession.getHeziMerchantNum());
        try {
            CashboxProxy.getInstance(this).initAppInfo(Config.config,
                    new IAuthCallback() {

                        @Override
                        public void onAuthSuccess() {
                        }

                        @Override
                        public void onAuthFail(final ErrorMsg errorMsg) {
                            PutDownCardHezi.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    confirmDialog.showMessage("签到失败。" + errorMsg.getErrorMsg() + "["
                                            + errorMsg.getErrorCode() + "]");
                                }
                            });
                        }
                    });
        } catch (Throwable t) {
            t.printStackTrace();
            confirmDialog.showMessage("签到异常。\n错误信息:" + t.toString());
        }
    }

    /**
     * Created with the activity on the main thread, so the results of SDK callbacks are handled
     * there. Both success codes share one path because cardNo already holds the number. Both
     * failure codes share one dialog that closes with RESULT_CANCELED.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_C_CARD_SUCCESS || msg.what == MSG_M_CARD_SUCCESS) {
                Intent intent = new Intent();
                intent.putExtra("barCode", cardNo);
                setResult(RESULT_OK, intent);
                finish();
            } else if (msg.what == MSG_C_CARD_FAIL || msg.what == MSG_M_CARD_FAIL) {
                singleButtonDialog.showMessage("读取会员卡号失败", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent();
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    }
                });
            } else if (msg.what == MSG_C_CARD_RETRY) {
                readCCard();
            } else if (msg.what == MSG_M_CARD_RETRY) {
                readMCard();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued messages stops a pending retry or result from running after the screen
        // is gone. Dismissing a dialog that is still showing keeps it from outliving the activity
        // window.
        handler.removeCallbacksAndMessages(null);
        if (singleButtonDialog.isShowing()) {
            singleButtonDialog.dismiss();
        }
    }


}
