/*
 * Reads a member card number from built-in POS hardware, either a contactless Mifare card or a
 * magnetic stripe. Each read opens the matching reader and runs its blocking wait on an RxJava io
 * thread. The number or error is delivered on the Android main thread to one shared observer,
 * which forwards it to the CardReader notify methods. Every subscription is collected in one
 * CompositeSubscription, so release can cancel pending reads before it closes both readers.
 */
package cn.com.pelribex.canyin7.card;

import android.content.Context;

import cn.com.pelribex.canyin7.print.base.device.PosDevices;
import cn.com.pelribex.canyin7.utils.HexUtils;

import com.tesla.tunguska.cpos.device.ContactlessCardReader;
import com.tesla.tunguska.cpos.device.MagneticStripeCardReader;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

class DeviceCardReader extends CardReader {

    /**
     * Either reader may be null, and every read checks for that before using it.
     */
    private MagneticStripeCardReader magReader = PosDevices.getMagneticCardReader();
    private ContactlessCardReader contactlessReader = PosDevices.getContactlessCardReader();
    CompositeSubscription subscriptions = new CompositeSubscription();

    public DeviceCardReader(Context context) {
        super(context);
    }

    @Override
    public void readContactless() {
        // The listener hears of a missing reader only when both readers are absent; if only the
        // contactless reader is missing, the call silently does nothing.
        if (contactlessReader == null && magReader == null) {
            notifyNoReader();
        } else if (contactlessReader != null) {
            contactlessReader.open();
            subscriptions.add(Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    // Blocks the io thread until a card arrives; a nonzero result ends the call
                    // without emitting anything, so the observer is never told.
                    if (contactlessReader.waitForCard(0, 1, -1) == 0) {

                        int[] pnCardType = new int[1];
                        int[] pnSubType = new int[1];
                        contactlessReader.getCardType(pnCardType, pnSubType);
                        // Mifare sub types that are read as Mifare cards
                        switch (pnSubType[0]) {
                            case 1:
                            case 2:
                            case 3:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                                readMifareCard(subscriber);
                                break;
                            default:
                                // Contactless cards whose subtype is not in the list above are
                                // reported as an error rather than read.
                                subscriber.onError(new Exception("射频卡读写测试功能未完善"));
                        }
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(resultObserver));
        }
    }

    @Override
    public void readMagnetic() {
        if (contactlessReader == null && magReader == null) {
            notifyNoReader();
        } else if (magReader != null) {
            magReader.open();
            subscriptions.add(Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    // The same rule applies here: a nonzero wait result emits nothing to the
                    // observer.
                    if (magReader.waitForCard(100000) == 0) {
                        byte[] track1 = magReader.getTrackData(0);
                        byte[] track2 = magReader.getTrackData(1);
                        byte[] track3 = magReader.getTrackData(2);
                        // An error is raised only when all three tracks are null; otherwise the
                        // number comes from track 2 alone, so a card without track 2 yields the
                        // fixed no-track text from extractTrack.
                        if (track1 == null && track2 == null && track3 == null) {
                            subscriber.onError(new Exception("读磁条卡错误"));
                        } else {
                            String msg = extractTrack(track2);
                            subscriber.onNext(msg);
                        }
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(resultObserver));
        }
    }

    /**
     * Authenticates, then reads a 16-byte block and emits it as hex. Each failing step ends with
     * onError instead of onNext, so exactly one event reaches resultObserver.
     */
    void readMifareCard(Subscriber<? super String> subscriber) {
        // placeholder Mifare key
        if (contactlessReader.verifyPinMifare(0, 0, new byte[]{0, 0, 0, 0, 0, 0}) >= 0) {
            byte[] bufer = new byte[16];
            if (contactlessReader.readMifare(0, 2, bufer) >= 0) {
                String msg = HexUtils.bytesToHex(bufer, 8);
                subscriber.onNext(msg);
            } else {
                subscriber.onError(new Exception("读操作失败"));
            }
        } else {
            subscriber.onError(new Exception("密码认证失败"));
        }
    }

    @Override
    public void release() {
        // Unsubscribing before closing the readers drops any pending result, so the observer
        // cannot fire after the hardware is closed.
        subscriptions.unsubscribe();
        if (contactlessReader != null) {
            contactlessReader.close();
        }
        if (magReader != null) {
            magReader.close();
        }
    }

    /**
     * Shared by both read paths; onCompleted is left empty because neither observable ever
     * completes.
     */
    private final Observer<String> resultObserver = new Observer<String>() {

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            notifyError(e.getMessage());
        }

        @Override
        public void onNext(String s) {
            notifyCard(s);
        }
    };

    /**
     * Decodes the track with the platform charset after stripping trailing zero padding; a null
     * track returns the fixed no-info text.
     */
    private String extractTrack(byte[] bytes) {
        String info = "no track info";
        if (bytes == null)
            return info;
        info = new String(trimTrailingZeros(bytes));
        return info;
    }

    /**
     * Scans back from the end past zero bytes, e.g. {0x31,0x32,0,0} moves max from 3 to 1 and
     * copies 2 bytes. An all-zero array drives max to -1, which is reset to 0, so one zero byte is
     * returned rather than an empty array.
     */
    private byte[] trimTrailingZeros(byte[] source) {
        if (source == null || source.length == 0)
            return "".getBytes();
        int max = source.length - 1;
        while (true) {
            if (max < 0) {
                max = 0;
                break;
            } else if (source[max] == (byte) 0) {
                max--;
            } else {
                break;
            }
        }
        byte[] data = new byte[max + 1];
        System.arraycopy(source, 0, data, 0, max + 1);
        return data;
    }


}
