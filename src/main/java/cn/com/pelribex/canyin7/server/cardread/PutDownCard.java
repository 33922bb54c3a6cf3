/*
 * Starts a 20-second countdown and, while resumed, hands NFC intents to the shared NfcManager,
 * whose callback decides the result. A successful read returns RESULT_OK with the number. An
 * authentication failure returns RESULT_CANCELED once the dialog is confirmed, and a timeout or
 * back just finishes. Empty reads and errors only show a toast, so the card can be presented again
 * until the timer ends.
 */
package cn.com.pelribex.canyin7.server.cardread;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.utils.NfcManager;
import cn.com.pelribex.canyin7.utils.SingleButtonDialog;

import java.io.IOException;

/**
 * 放卡读卡: reads a member card through NFC (NfcManager) and returns its number as "barCode".
 * Closes by itself after 20 s.
 */
public class PutDownCard extends TCSLActivity {

    private TextView timeText;
    private NfcManager nfcManager;
    private SingleButtonDialog singleButtonDialog;

    CountDownTimer countDownTimer = new CountDownTimer(20 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, rounded down: 19,400 ms left shows 19.
            timeText.setText("倒计时" + millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            // Finishing without setResult gives the caller RESULT_CANCELED and no barCode extra.
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mob_putdown_card);
        timeText = (TextView) findViewById(R.id.tv_time);
        singleButtonDialog = new SingleButtonDialog(this);
        nfcManager = NfcManager.getInstance();
        nfcManager.init2(this);
        countDownTimer.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // NfcManager comes from getInstance, so the callback is set again on every resume in case
        // another screen replaced it.
        nfcManager.setCallback(nfcCallback);
        nfcManager.enableForeground(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with enableForeground in onResume, so the two calls stay balanced across every
        // pause and resume.
        nfcManager.disableForeground(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so that onTick and onFinish cannot run on a destroyed activity.
        countDownTimer.cancel();
    }

    public void back(View v) {
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // readTag reports through nfcCallback. An IOException is only logged, and the screen
            // stays open for another try.
            nfcManager.readTag(intent);
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onNewIntent(intent);
    }

    private NfcManager.NfcCallback nfcCallback = new NfcManager.NfcCallback() {

        @Override
        public void onCardRead(String cardNo) {
            if (cardNo == null || cardNo.length() == 0) {
                Toast.makeText(PutDownCard.this, "读卡失败", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("barCode", cardNo);
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public void onAuthFailed() {
            singleButtonDialog.showMessage("会员卡认证失败", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED, new Intent());
                    finish();
                }
            });
        }

        @Override
        public void onError(String errMsg) {
            Toast.makeText(PutDownCard.this, errMsg, Toast.LENGTH_SHORT).show();
        }
    };
}
