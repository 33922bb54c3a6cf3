package cn.com.pelribex.canyin7.server.cardread;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.print.receipt.PrinterManager2;
import cn.com.pelribex.canyin7.utils.SingleButtonDialog;

import com.printer.message.j;
import com.printer.core.d;

/**
 * Reads a card and returns its content as the "barCode" extra with RESULT_OK. Every failure path
 * shows a dialog whose button closes the activity. The activity also closes by itself when the 20
 * second timer ends.
 */
public class PutDownCardShanDe extends TCSLActivity {

    private TextView timeText;

    /**
     * Runs 20 s and ticks every second. The division truncates, so 19999 ms shows as 19.
     */
    CountDownTimer timeoutTimer = new CountDownTimer(20000, 1000){

        @Override
        public void onTick(long millisUntilFinished) {
            timeText.setText("倒计时" + millisUntilFinished / 1000+"秒");
        }

        @Override
        public void onFinish() {finish();}

    };

    @Override
    protected void onResume() {
        super.onResume();
        // The init here is paired with the release in onPause. Registering and reading run on
        // every resume, so each return to the foreground starts a new read.
        PrinterManager2.getInstance().init(this);
        registerReaderListener();
        readCard();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PrinterManager2. getInstance().release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a late tick or onFinish from touching the destroyed activity.
        timeoutTimer.cancel();
    }

	private void readCard() {
	    new Thread(){
            @Override
            public void run() {
                try {
                    cardReader.a(new DetectCallback());
                } catch (com.e.a.a.c.c e) {
                    e.printStackTrace();
                    showError(CardError.of(-6).message);
                }
            }

        }.start();
	}

	private void showError(String msg) {
	    errorDialog.showMessage(msg, new OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
	    });
	}

	/**
	 * Writes the first length bytes as two uppercase hex digits each. For example, {0x0A, 0xFF}
	 * with length 2 gives "0AFF". length must not exceed bytes.length.
	 */
	protected String bytesToHex(byte[] bytes, int length) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			sb.append(String.format("%02X", bytes[i]));
		}
		return sb.toString();
	}

	/**
	 * A result of 0 selects "S50" and 1 selects "S70". Any other value shows error -7 and stops
	 * the read.
	 */
	private class DetectCallback extends d.b_2 {
        @Override
        public void a(int result) {
            String type = null;
            switch (result) {
                case 0: type = "S50"; break;
                case 1: type = "S70"; break;
                default: {
                    showError(CardError.of(-7).message);
                    return;
                }
            }

            try {
                cardReader.a(type, new CardEventListener());
            } catch (com.e.a.a.c.c e) {
                e.printStackTrace();
                showError(CardError.of(-3).message);
            }
        }

        @Override
        public void b(int errorCode) {
            showError(CardError.of(-1).message);
        }

        @Override
        public void a() {
            showError(CardError.of(-1).message);
        }
    }

    private class CardEventListener extends d.a_2 {
        @Override
        public void a(int result) {
            showError(CardError.of(-3).message);
        }

        @Override
        public void a(String msg) {
            showError(CardError.of(-7).message);
        }

        @Override
        public void a() {
            showError(CardError.of(-3).message);
        }

        @Override
        public void a(j obtainedCard) {
            if (obtainedCard instanceof com.e.a.a.a.g) {
                final com.e.a.a.a.g command = (com.e.a.a.a.g) obtainedCard; // use this handler to send commands to the card

                // the block is read in e_() once the key has been sent
                try {
                    // The block is requested only from e_(). The other two callbacks do nothing,
                    // so only the timer or the back button ends the activity in those cases.
                    command.a(keyType, 2, keyBytes, new com.e.a.a.a.g.b_2(){

                        @Override
                        public void a(int result) {

                        }

                        @Override
                        public void e_() {
                            try {
                                command.a(keyType, new BlockReadCallback());
                            } catch (com.e.a.a.c.c e) {
                                e.printStackTrace();
                                showError(CardError.of(-1).message);
                            }
                        }

                        @Override
                        public void a() {

                        }
                    });
                } catch (com.e.a.a.c.c e) {
                    e.printStackTrace();
                    showError(CardError.of(-1).message);
                }
            } else {
                showError(CardError.of(-7).message);
            }
        }
    }

    private class BlockReadCallback extends com.e.a.a.a.g.a_2 {
        // Receives the bytes read from the card block.

        @Override
        public void a(byte[] bytes) {
            // Takes hexLength / 2 bytes, which gives hexLength characters. With 16, the first 8
            // bytes become 16 hex digits, so bytes must hold at least 8.
            String messageResult = bytesToHex(bytes, hexLength / 2);
            Intent intent = new Intent();
            intent.putExtra("barCode", messageResult);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        @Override
        public void a(int result) {
            // Result 4 maps to error -3, 25 maps to -7, and everything else maps to -1.
            switch (result) {
                case 4: {
                    showError(CardError.of(-3).message);
                    break;
                }
                case 25: {
                    showError(CardError.of(-7).message);
                    break;
                }
                default: {
                    showError(CardError.of(-1).message);
                    break;
                }
            }
        }

        @Override
        public void a() {
            showError(CardError.of(-1).message);
        }

    }

    //<editor-fold desc="Read Process Represents">
    protected static final byte[] defaultKey = new byte[]{
            (byte) 0x00,(byte) 0x00,(byte) 0x00,(byte) 0x00,(byte) 0x00,(byte) 0x00 // sector key placeholder
    };
	protected int keyType; // 相关校验所需
	protected byte[] keyBytes;
	protected int blockIndex;	// 块索引
	/**
	 * Serves as the pad width in padHex and, halved, as the byte count in BlockReadCallback.
	 */
	protected int hexLength = 16;
    protected int slotIndex;
    protected int keyIndex;

    //</editor-fold>

    //<editor-fold desc="Other convinient field">
    private SingleButtonDialog errorDialog;
    private d cardReader;
    private com.e.a.a.b.a_2 readerManager;
    //</editor-fold>

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mob_putdown_card);
        bindViews();
        initFields();
        configureReader();
    }

    //<editor-fold desc="Listeners">
    private void registerReaderListener() {
        try {
            // data must have at least slotIndex + 1 entries. A null entry for the slot is reported
            // as an error.
            readerManager.a(new com.e.a.a.b.a_2.a_3(){
                @Override
                public void a(int[] modes, byte[][] data) {
                    if (data[slotIndex] != null) {
                        CardResult result = CardResult.of(toHexString(data[slotIndex]));
                        String messageResult = result.data;
                        Intent intent = new Intent();
                        intent.putExtra("barCode", messageResult);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        showError(CardResult.of(-1).message);
                    }
                }

                @Override
                public void a(int res) {
                    showError(CardResult.of(-1).message);
                }

                @Override
                public void a() {
                    showError(CardResult.of(-1).message);
                }

            });
        } catch (com.e.a.a.c.c e) {
            // A failed registration is only logged, and the read started in onResume still runs.
            e.printStackTrace();
        }
    }
    //</editor-fold>

    private void configureReader() {
        readerManager.a(true);
        // Slot n passes 1 << n: 0 → 1, 1 → 2, 2 → 4. Any other slot sets no mode.
        switch(slotIndex) {
            case 0 : {
                readerManager.a(1);
                break;
            }
            case 1 : {
                readerManager.a(2);
                break;
            }
            case 2 : {
                readerManager.a(4);
                break;
            }
        }
    }

    private void bindViews() {
        timeText = (TextView) findViewById(R.id.tv_time);
    }

    /**
     * Must run after bindViews, because the timer started here writes to timeText. Must run before
     * configureReader, which needs readerManager and slotIndex.
     */
    private void initFields() {
        // keyBytes refers to the shared defaultKey array. It is not a copy.
        keyBytes = defaultKey;
        keyType = 2;
        keyIndex = 0;
        hexLength = 16;
        blockIndex = -1;
        hexLength = 16;
        // Slot 1 makes configureReader pass 2.
        slotIndex = 1;
        timeoutTimer.start();
        errorDialog = new SingleButtonDialog(this);
        cardReader = d.a();
        readerManager  = com.e.a.a.b.a_2.a();
    }

    public void back(View view) {
        finish();
    }

    /**
     * This does not hex-encode. Bytes become characters and are then left-padded. For example,
     * "1234" becomes twelve zeros followed by "1234".
     */
    protected String toHexString(byte[] input) {
		return padHex(bytesToAscii(input));
	}

    // left-pads with zeros up to hexLength characters
	protected String padHex(String originHex) {
		// Strings at or above hexLength are returned unchanged, never truncated. "ABC" with 16
		// gives 13 zeros plus "ABC".
		if (originHex.length() < hexLength) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < hexLength - originHex.length(); i++) {
				sb.append("0");
			}
			originHex = sb.append(originHex).toString();
		}
		return originHex;
	}

    protected String bytesToAscii(byte[] input) {
        StringBuffer result = new StringBuffer();
        for (byte b : input) {
            // Bytes of 0x80 and above are negative. They widen to chars U+FF80–U+FFFF, so only
            // ASCII maps one to one.
            result.append((char) b);
        }
        return result.toString();
    }
}
