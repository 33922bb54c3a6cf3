/*
 * Activity that waits for a card on the device's magnetic-stripe reader, its contactless reader,
 * or both, and returns the card number to the caller as the "barCode" extra with RESULT_OK.
 * onCreate gets the readers from PosDevices and starts a 20-second countdown. onResume builds one
 * Rx read stream for each reader that is present, and the first number delivered on the main
 * thread ends the activity. A read error shows a dialog that closes the screen. The countdown
 * closes it without a result, and onDestroy cancels the streams and closes the readers.
 */
package cn.com.pelribex.canyin7.server.cardread;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;
import rx.android.schedulers.AndroidSchedulers;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.print.base.device.PosDevices;
import cn.com.pelribex.canyin7.utils.HexUtils;
import cn.com.pelribex.canyin7.utils.SingleButtonDialog;

import com.tesla.tunguska.cpos.device.ContactlessCardReader;
import com.tesla.tunguska.cpos.device.Device;
import com.tesla.tunguska.cpos.device.MagneticStripeCardReader;

public class PutDownCardCPOS extends TCSLActivity {

    private MagneticStripeCardReader magCardReader;
    private ContactlessCardReader rfCardReader;
    SingleButtonDialog singleButtonDialog;
    CompositeSubscription subscriptions;
    private TextView timeText;
    /**
     * Shows the whole seconds left in tv_time, so at 15,400 ms left the text shows 15. When the
     * countdown runs out, the activity finishes without calling setResult, so the caller gets no
     * barCode.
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
        initReaders();


    }

    /**
     * Either reader may come back null; startReading checks for that. The dialog and the
     * subscription container must exist before onResume calls startReading, and onCreate makes
     * sure of this by running this method first.
     */
    private void initReaders() {
        magCardReader = PosDevices.getMagneticCardReader();
        rfCardReader = PosDevices.getContactlessCardReader();
        singleButtonDialog = new SingleButtonDialog(this);
        subscriptions = new CompositeSubscription();
        countDownTimer.start();
    }

    public void back(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startReading();
    }

    /**
     * Runs on every onResume. If neither reader is present, it shows a dialog whose button closes
     * the screen. Otherwise flatMap opens each non-null reader and merges their read streams. With
     * both readers present, both wait at the same time, and whichever yields a number first
     * decides the result. Each subscription is held in subscriptions until onDestroy.
     */
    private void startReading() {
        if (magCardReader == null && rfCardReader == null) {
            singleButtonDialog.showMessage("该设备类型不支持刷卡，请重新设置设备类型", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();

                }
            });
            return;
        }
        subscriptions.add(
                Observable.just(magCardReader, rfCardReader)
                        .filter(new Func1<Device, Boolean>() {
                            @Override
                            public Boolean call(Device device) {
                                return device != null;
                            }
                        })
                        .flatMap(new Func1<Device, Observable<String>>() {
                            @Override
                            public Observable<String> call(Device device) {
                                // Only the two readers enter the stream, so anything that is not
                                // the magnetic reader is the contactless one.
                                if (device instanceof MagneticStripeCardReader) {
                                    magCardReader.open();
                                    return readMagCard();
                                } else {
                                    rfCardReader.open();
                                    return readRfCard();
                                }
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        singleButtonDialog.showMessage(e.getMessage(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onNext(String cardNo) {
                        Intent intent = new Intent();
                        intent.putExtra("barCode", cardNo);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                }));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops delivery from pending reads before the readers are closed. Each
        // close is guarded because either reader may be null.
        subscriptions.unsubscribe();
        if (magCardReader != null)
            magCardReader.close();
        if (rfCardReader != null)
            rfCardReader.close();
    }

    /**
     * Blocks an io thread for up to 100,000 ms waiting for a swipe. Only a zero result reads the
     * tracks; any other result emits nothing. If all three tracks are null, the stream errors.
     * Otherwise only the second track (index 1) is emitted, so a swipe that carries only track 1
     * or track 3 yields "no track info".
     */
    Observable<String> readMagCard() {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {

                int result = magCardReader.waitForCard(100 * 1000);
                if (result == 0) {
                    byte[] track1 = magCardReader.getTrackData(0);
                    byte[] track2 = magCardReader.getTrackData(1);
                    byte[] track3 = magCardReader.getTrackData(2);

                    if (track1 == null && track2 == null && track3 == null) {
                        subscriber.onError(new Exception("读磁条卡错误"));
                    } else {
                        subscriber.onNext(trackToString(track2));
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Waits on an io thread for a contactless card. getCardType fills the one-element arrays as
     * output parameters, and the type is taken from the second array. The listed type codes go to
     * readMifareBlock and every other type errors. A non-zero wait result emits nothing.
     */
    Observable<String> readRfCard() {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                int result = rfCardReader.waitForCard(0, 1, -1);
                if (result == 0) {
                    int[] atr = new int[1];
                    int[] cardCardType = new int[1];
                    rfCardReader.getCardType(atr, cardCardType);

                    int cardType = cardCardType[0];
                    switch (cardType) {
                        case 1:
                        case 2:
                        case 3:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            readMifareBlock(subscriber);
                            break;
                        default:
                            subscriber.onError(new Exception("射频卡读写测试功能未完善"));

                    }
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Authenticates with the six-byte key, then reads into a 16-byte buffer. A negative result
     * from either call is a failure, while zero or positive counts as success. The text from
     * HexUtils.bytesToHex, called with the buffer and 8, is emitted as the card number.
     */
    void readMifareBlock(Subscriber<? super String> subscriber) {
        byte[] mifareKey = new byte[]{0, 0, 0, 0, 0, 0};
        int result = rfCardReader.verifyPinMifare(0, 0, mifareKey);
        if (result >= 0) {
            byte[] byData = new byte[16];
            result = rfCardReader.readMifare(0, 2, byData);
            if (result >= 0) {
                subscriber.onNext(HexUtils.bytesToHex(byData, 8));
            } else {
                subscriber.onError(new Exception("读操作失败"));
            }

        } else {
            subscriber.onError(new Exception("密码认证失败"));
        }
    }

    /**
     * A null track becomes the text "no track info", which is passed on as the number. Other data
     * loses its trailing zero bytes and is decoded with the platform default charset.
     */
    private String trackToString(byte[] data) {
        if (data == null) {
            return "no track info";
        } else {
            return new String(trimTrailingZeros(data));
        }
    }

    /**
     * Walks back from the last byte to the last non-zero byte and copies up to it, so {0x31, 0x32,
     * 0, 0} keeps 2 bytes. The loop stops at index 0, so the first byte is always kept, and an
     * all-zero array of length 3 returns one zero byte.
     */
    private byte[] trimTrailingZeros(byte[] data) {
        byte[] ss;
        if (data == null || data.length == 0) {
            ss = "".getBytes();
            return ss;
        } else {
            int end = data.length - 1;
            while (end > 0) {
                if (data[end] != 0) {
                    break;

                }
                end--;
            }
            ss = new byte[end + 1];
            System.arraycopy(data, 0, ss, 0, end + 1);
            return ss;
        }
    }

    private void findViews() {
        timeText = (TextView) findViewById(R.id.tv_time);
    }
}
