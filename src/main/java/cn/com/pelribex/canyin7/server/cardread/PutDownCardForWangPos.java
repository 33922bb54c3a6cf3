/*
 * Activity that waits up to 20 seconds for a member card and returns its number as the "barCode"
 * extra with RESULT_OK, reading by two routes at once. NfcManager's foreground mode is on while
 * the screen is resumed, and intents arriving in onNewIntent go to NfcManager.readTag. The
 * registered callback either returns a number or reports an authentication failure. At the same
 * time, the handler polls the weipass manager, first after 100 ms and then every second. onDestroy
 * cancels the countdown and drops queued handler messages, which ends the polling.
 */
package cn.com.pelribex.canyin7.server.cardread;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.utils.NfcManager;
import cn.com.pelribex.canyin7.utils.SingleButtonDialog;
import cn.weipass.a.a.e;

import java.io.IOException;

@SuppressLint("NewApi")
public class PutDownCardForWangPos extends TCSLActivity {
    private String logTag = "PutDownCard";

    private boolean readEnabled = true;
    private boolean scanEnabled = true;

    private TextView timeText;
    private static int MSG_TEST_CARD = 1;
    private static int MSG_UNSUPPORTED = 2;
    private static int MSG_READ_CARD = 3;
    private NfcManager nfcManager;
    private e weipassManager;
    private SingleButtonDialog singleButtonDialog;

    /**
     * Finishes without a result after 20 seconds, even while NFC or polling is still waiting.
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
        findViews();
        initNfcAndWeipass();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The callback is set before foreground mode is enabled. onPause disables it again, so
        // cards are taken only while this screen is resumed.
        nfcManager.setCallback(nfcCallback);
        nfcManager.enableForeground(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        nfcManager.disableForeground(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
        handler.removeCallbacksAndMessages(null);
    }

    private void findViews() {
        timeText = (TextView) findViewById(R.id.tv_time);
    }

    private void initData() {

    }

    /**
     * If getting the weipass manager throws, the exception is dropped and no poll is scheduled,
     * which leaves NFC as the only route.
     */
    private void initNfcAndWeipass() {
        countDownTimer.start();
        singleButtonDialog = new SingleButtonDialog(this);
        nfcManager = NfcManager.getInstance();
        nfcManager.init2(this);
        try {
            weipassManager = cn.weipass.a.a.b.e.e().d();
            handler.sendEmptyMessageDelayed(MSG_READ_CARD, 100);
        } catch (Exception e) {

        }
    }

    public void back(View v) {
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A failed tag read is only logged, and the screen keeps waiting for another card.
        try {
            Log.i(logTag, "onNewIntent");
            nfcManager.readTag(intent);

        } catch (IOException e) {
            e.printStackTrace();
            Log.i("Tag", "NFC读卡号失败," + e.getLocalizedMessage());
        }
        super.onNewIntent(intent);
    }

    private NfcManager.NfcCallback nfcCallback = new NfcManager.NfcCallback() {

        @Override
        public void onCardRead(String cardNo) {
            // A null or empty number shows a short toast and leaves the screen open for another
            // attempt. Any other number is returned and the screen closes.
            if (cardNo == null || cardNo.length() == 0) {
                Toast.makeText(PutDownCardForWangPos.this, "读卡失败", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("barCode", cardNo);
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public void onAuthFailed() {

            // Closes with RESULT_CANCELED once the user taps the dialog button.
            singleButtonDialog.showMessage("会员卡认证失败", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            });

        }

        @Override
        public void onError(String errMsg) {

        }
    };




    /**
     * Takes the second element of the weipass result as the card number. If the array, that
     * element, or its text is missing or empty, it schedules itself again in 1000 ms, so polling
     * continues until a number appears or onDestroy clears the queue. A null manager shows a toast
     * and polling stops.
     */
    private void readWeipassCard() {
        if (weipassManager != null) {
            String[] resultInfo = weipassManager.b();
            if (resultInfo != null && resultInfo[1] != null && resultInfo[1].length() != 0) {
                Intent intent = new Intent();
                intent.putExtra("barCode", resultInfo[1]);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                handler.sendEmptyMessageDelayed(MSG_READ_CARD, 1000);
            }
        } else {
            Toast.makeText(this, "初始化失败", Toast.LENGTH_SHORT).show();
        }

    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TEST_CARD) {
                Intent intent = new Intent();
                intent.putExtra("barCode", "1001000000000008");
                setResult(RESULT_OK, intent);
                finish();
            } else if (msg.what == MSG_READ_CARD) {
                // Clearing other queued read messages keeps at most one poll pending.
                handler.removeMessages(MSG_READ_CARD);
                readWeipassCard();
            } else if (msg.what == MSG_UNSUPPORTED) {
                singleButtonDialog.showMessage("该设备不支持扫卡，请到功能设置中重新选择设备类型！", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    }
                });

            }
        }
    };
}
