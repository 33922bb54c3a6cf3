/*
 * Reads a card through two device paths and returns its content as the "barCode" result extra.
 * onCreate sets up the view, the key defaults, a 20-second countdown and the reader. Each onResume
 * then registers a slot-data callback on PrinterController and starts a thread that listens on
 * DeviceConnector. On the DeviceConnector path, a detected card type leads to requestCard, then
 * the key is sent and the block bytes come back as hex. On the PrinterController path, the byte
 * array for slotIndex becomes a zero-padded string. Any failure shows a dialog whose button closes
 * the activity.
 */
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

import com.printer.core.DeviceConnector;
import com.printer.core.PrinterController;
import com.printer.message.ProtocolCommand;
import com.printer.message.RequestMarker;
import com.zalratec.sdk.core.exception.ServiceUnavailableException;

public class PutDownCardShanDe extends TCSLActivity {

    private TextView timeText;

    /**
     * Ticks once a second for 20 seconds and shows whole seconds left, e.g. 12500 ms remaining
     * shows 12. On expiry the activity finishes without setting a result here.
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
        // Initialised on each resume and released in onPause, so every init is paired with one
        // release.
        PrinterManager2.getInstance().init(this);
        // Registration and the listen thread run on every resume, not only the first.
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
        // Cancelled here so ticks stop touching the view once the activity is destroyed.
        timeoutTimer.cancel();
    }

	private void readCard() {
	    // listen is called off the UI thread; its callbacks reach the UI only through showError.
	    new Thread(){
            @Override
            public void run() {
                try {
                    cardReader.listen(new DetectCallback());
                } catch (ServiceUnavailableException e) {
                    e.printStackTrace();
                    showError(CardError.of(-6).message);
                }
            }

        }.start();
	}

	private void showError(final String msg) {
	    // readCard reports from its own thread, so the dialog is shown on the UI thread.
	    runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The button closes the activity, so every error ends the read attempt.
                errorDialog.showMessage(msg, new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
	    });
	}

	/**
	 * Writes each of the first length bytes as two upper-case hex digits. String.format treats a
	 * negative Byte as unsigned, so (byte) 0xAB gives "AB". A length above bytes.length throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected String bytesToHex(byte[] bytes, int length) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			sb.append(String.format("%02X", bytes[i]));
		}
		return sb.toString();
	}

	/**
	 * Maps the detected type to the name passed to requestCard: 0 gives "S50" and 1 gives "S70".
	 * Any other value, an error or a completion without a card shows an error instead.
	 */
	private class DetectCallback extends DeviceConnector.StatusListener {
        @Override
        public void onIntResult(int result) {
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
                cardReader.requestCard(type, new CardEventListener());
            } catch (ServiceUnavailableException e) {
                e.printStackTrace();
                showError(CardError.of(-3).message);
            }
        }

        @Override
        public void onError(int errorCode) {
            showError(CardError.of(-1).message);
        }

        @Override
        public void onComplete() {
            showError(CardError.of(-1).message);
        }
    }

    private class CardEventListener extends DeviceConnector.ConnectListener {
        @Override
        public void onIntResult(int result) {
            // Only onCard continues the read; this callback and the other two end in an error
            // dialog.
            showError(CardError.of(-3).message);
        }

        @Override
        public void onString(String msg) {
            showError(CardError.of(-7).message);
        }

        @Override
        public void onComplete() {
            showError(CardError.of(-3).message);
        }

        @Override
        public void onCard(RequestMarker obtainedCard) {
            // Only a ProtocolCommand handle can carry the key and block commands; any other card
            // object is reported as an error.
            if (obtainedCard instanceof ProtocolCommand) {
                final ProtocolCommand command = (ProtocolCommand) obtainedCard; // use this handler to send commands to the card

                // the block is read in e_() once the key has been sent
                try {
                    // The block query starts only from onEmpty, so the key step has to complete
                    // before any bytes are requested.
                    command.sendCommand(keyType, 2, keyBytes, new ProtocolCommand.IntResultCallback(){

                        @Override
                        public void onIntResult(int result) {

                        }

                        @Override
                        public void onEmpty() {
                            try {
                                // Reuses keyType as its first argument; the bytes arrive in
                                // BlockReadCallback.
                                command.queryBytes(keyType, new BlockReadCallback());
                            } catch (ServiceUnavailableException e) {
                                e.printStackTrace();
                                showError(CardError.of(-1).message);
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                } catch (ServiceUnavailableException e) {
                    e.printStackTrace();
                    showError(CardError.of(-1).message);
                }
            } else {
                showError(CardError.of(-7).message);
            }
        }
    }

    private class BlockReadCallback extends ProtocolCommand.BytesResultCallback {
        // Receives the bytes read from the card block.

        @Override
        public void onBytesResult(byte[] bytes) {
            // hexLength counts characters, so half of it is the byte count: 16 gives 8 bytes and
            // 16 hex digits. A reply shorter than 8 bytes would throw.
            String messageResult = bytesToHex(bytes, hexLength / 2);
            Intent intent = new Intent();
            intent.putExtra("barCode", messageResult);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        @Override
        public void onIntResult(int result) {
            // Codes 4 and 25 get their own messages, and every other code falls back to the
            // general one.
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
        public void onComplete() {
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
	 * Target length in characters, used both for the hex output and for padHex; initFields sets it
	 * to 16 again.
	 */
	protected int hexLength = 16;
    /**
     * Selects both the mode added in configureReader and the entry read in onData; initFields sets
     * it to 1.
     */
    protected int slotIndex;
    protected int keyIndex;

    //</editor-fold>

    //<editor-fold desc="Other convinient field">
    private SingleButtonDialog errorDialog;
    private DeviceConnector cardReader;
    private PrinterController readerManager;
    //</editor-fold>

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mob_putdown_card);
        bindViews();
        initFields();
        // Must run after initFields, which sets slotIndex and readerManager; in the other order
        // readerManager would still be null.
        configureReader();
    }

    //<editor-fold desc="Listeners">
    private void registerReaderListener() {
        try {
            readerManager.registerCallback(new PrinterController.ArrayResponse(){
                @Override
                public void onData(int[] modes, byte[][] data) {
                    if (data[slotIndex] != null) {
                        // Bytes are taken as characters and left-padded with zeros to hexLength,
                        // then passed to CardResult.of.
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
                public void onError(int res) {
                    showError(CardResult.of(-1).message);
                }

                @Override
                public void onComplete() {
                    showError(CardResult.of(-1).message);
                }

            });
        } catch (ServiceUnavailableException e) {
            e.printStackTrace();
        }
    }
    //</editor-fold>

    private void configureReader() {
        readerManager.setEnabled(true);
        // Slots 0, 1 and 2 add modes 1, 2 and 4. With slotIndex 1 from initFields, mode 2 is
        // added, and any other slot adds no mode.
        switch(slotIndex) {
            case 0 : {
                readerManager.addMode(1);
                break;
            }
            case 1 : {
                readerManager.addMode(2);
                break;
            }
            case 2 : {
                readerManager.addMode(4);
                break;
            }
        }
    }

    private void bindViews() {
        timeText = (TextView) findViewById(R.id.tv_time);
    }

    private void initFields() {
        keyBytes = defaultKey;
        keyType = 2;
        keyIndex = 0;
        hexLength = 16;
        blockIndex = -1;
        hexLength = 16;
        slotIndex = 1;
        // Started once per creation, so a pause and resume does not restart the 20 seconds.
        timeoutTimer.start();
        errorDialog = new SingleButtonDialog(this);
        cardReader = DeviceConnector.getInstance();
        readerManager  = PrinterController.getInstance();
    }

    public void back(View view) {
        finish();
    }

    protected String toHexString(byte[] input) {
		return padHex(bytesToAscii(input));
	}

    // left-pads with zeros up to hexLength characters
	protected String padHex(String originHex) {
		// Example: "1A2B" with hexLength 16 becomes twelve zeros followed by "1A2B". A string
		// already at or above hexLength is returned unchanged, never cut.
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
            result.append((char) b);
        }
        return result.toString();
    }
}
