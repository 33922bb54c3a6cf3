package cn.com.pelribex.canyin7.card;

import a.d_2;
import a.e_2;
import a.j;

import android.content.Context;

import cn.com.pelribex.canyin7.print.base.device.PosDevices;
import cn.com.pelribex.canyin7.utils.HexUtils;

import com.tesla.tunguska.cpos.device.ContactlessCardReader;
import com.tesla.tunguska.cpos.device.MagneticStripeCardReader;

class DeviceCardReader extends CardReader {

    private MagneticStripeCardReader magReader = PosDevices.getMagneticCardReader();
    private ContactlessCardReader contactlessReader = PosDevices.getContactlessCardReader();
    a.h.b_2 subscriptions = new a.h.b_2();

    public DeviceCardReader(Context context) {
        super(context);
    }

    @Override
    public void readContactless() {
        if (contactlessReader == null && magReader == null) {
            notifySuccess();
        } else if (contactlessReader != null) {
            contactlessReader.open();
            subscriptions.a(d_2.a(new d_2.a_2<String>() {
                @Override
                public void a(j<? super String> subscriber) {
                    if (contactlessReader.waitForCard(0, 1, -1) == 0) {

                        int[] pnCardType = new int[1];
                        int[] pnSubType = new int[1];
                        contactlessReader.getCardType(pnCardType, pnSubType);
                        int temp = pnSubType[0];
                        // Mifare sub types that are read as Mifare cards
                        switch (temp) {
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
                                subscriber.a(new Exception("射频卡读写测试功能未完善"));
                        }
                    }
                }
            }).b(a.g.a_2.a()).a(a.a.b.a_2.a()).a(resultObserver));
        }
    }

    @Override
    public void readMagnetic() {
        if (contactlessReader == null && magReader == null) {
            notifySuccess();
        } else if (magReader != null) {
            magReader.open();
            subscriptions.a(d_2.a(new d_2.a_2<String>() {
                @Override
                public void a(j<? super String> subscriber) {
                    if (magReader.waitForCard(100000) == 0) {
                        byte[] aby1 = magReader.getTrackData(0);
                        byte[] aby2 = magReader.getTrackData(1);
                        byte[] aby3 = magReader.getTrackData(2);
                        if (aby1 == null && aby2 == null && aby3 == null) {
                            subscriber.a(new Exception("读磁条卡错误"));
                        } else {
                            String msg = extractTrack(aby2);
                            subscriber.a(msg);
                        }
                    }
                }
            }).b(a.g.a_2.a()).a(a.a.b.a_2.a()).a(resultObserver));
        }
    }

    void readMifareCard(j<? super String> subscriber) {
        // placeholder Mifare key
        if (contactlessReader.verifyPinMifare(0, 0, new byte[]{0, 0, 0, 0, 0, 0}) >= 0) {
            byte[] bufer = new byte[16];
            if (contactlessReader.readMifare(0, 2, bufer) >= 0) {
                String msg = HexUtils.bytesToHex(bufer, 8);
                subscriber.a(msg);
            } else {
                subscriber.a(new Exception("读操作失败"));
            }
        } else {
            subscriber.a(new Exception("密码认证失败"));
        }
    }

    @Override
    public void release() {
        subscriptions.c();
        if (contactlessReader != null) {
            contactlessReader.close();
        }
        if (magReader != null) {
            magReader.close();
        }
    }

    private final e_2<String> resultObserver = new e_2<String>() {

        @Override
        public void h_() {

        }

        @Override
        public void a(Throwable e) {
            notifyError(e.getMessage());
        }

        @Override
        public void a(String s) {
            notifyCard(s);
        }
    };

    private String extractTrack(byte[] bytes) {
        String info = "no track info";
        if (bytes == null)
            return info;
        info = new String(trimTrailingZeros(bytes));
        return info;
    }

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
