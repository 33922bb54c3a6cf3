/*
 * Reads member card numbers through a cash-box SDK proxy rather than built-in hardware. The
 * constructor checks the box serial and then registers the app and merchant ids with the SDK.
 * Reads are asynchronous SDK calls whose callbacks pass the number or an error to the CardReader
 * notify methods. When the SDK reports error code 146, a message is posted to CardHandler, which
 * calls the same read method again. This loop repeats until another outcome occurs or release
 * clears the message queue.
 */
package cn.com.pelribex.canyin7.card;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.iboxpay.cashbox.minisdk.CashboxProxy;
import com.iboxpay.cashbox.minisdk.callback.IAuthCallback;
import com.iboxpay.cashbox.minisdk.callback.IFetchCardInfoCallback;
import com.iboxpay.cashbox.minisdk.model.Config;
import com.iboxpay.cashbox.minisdk.model.ErrorMsg;

import java.lang.ref.WeakReference;

public class IboxCardReader extends CardReader {

    private CardHandler handler;

    public IboxCardReader(Context context, String appid, String mchid) {
        super(context);
        String sn = CashboxProxy.getBoxSn(this.context);
        // The handler is created whether or not a box is present, so release always has a handler
        // to clear.
        handler = new CardHandler(this);
        // A serial equal to the literal text "false" is treated as no box, and in that case the
        // SDK is never initialised.
        if (sn.equals("false")) {
            notifyNoReader();
        } else {
            initSdk(appid, mchid);
        }
    }

    private void initSdk(String appid, String mchid) {
        // The Config is kept in a static field, so every instance shares the ids given most
        // recently.
        Config.config = new Config(appid);
        Config.config.setIboxMchtNo(mchid);
        try {
            CashboxProxy.getInstance(context).initAppInfo(Config.config, new IAuthCallback() {

                @Override
                public void onAuthSuccess() {

                }

                @Override
                public void onAuthFail(ErrorMsg errorMsg) {
                    notifyError("签到失败。");
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            notifyError("签到异常。\n错误信息:" + e.toString());
        }
    }

    public static class CardHandler extends Handler {
        /**
         * Held weakly so that queued retry messages do not keep a released reader alive; a
         * collected reader makes handleMessage return early.
         */
        private final WeakReference<IboxCardReader> outer;

        CardHandler(IboxCardReader outer) {
            this.outer = new WeakReference<>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            IboxCardReader outer = this.outer.get();
            if (outer == null){
                return;
            }
            // Message 101 re-runs the magnetic read and 203 the contactless one; any other code is
            // ignored.
            if (msg.what == 101) {
                outer.readMagnetic();
            }else if (msg.what == 203){
                outer.readContactless();
            }
        }
    }

    @Override
    public void readContactless() {
        try {
            CashboxProxy.getInstance(context).fetchM1CardInfo(2, "", 97, "FFFFFFFFFFFF", new IFetchCardInfoCallback() {
                @Override
                public void onFetchCardInfoSuccess(String cardNumber) {
                    // Only the first 16 characters of the returned number are passed on.
                    notifyCard(cardNumber.substring(0, 16));
                }

                @Override
                public void onFetchCardInfoFail(ErrorMsg msg) {
                    if (msg.getErrorCode().equals("146")) {
                        handler.sendEmptyMessage(203);
                    } else {
                        notifyError("读取会员卡号失败");
                    }
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
            notifyError("读取会员卡号失败");
        }
    }

    @Override
    public void readMagnetic() {
        try {
            CashboxProxy.getInstance(context).fetchCardInfo(new IFetchCardInfoCallback() {
                @Override
                public void onFetchCardInfoSuccess(String cardNumber) {
                    notifyCard(cardNumber);
                }

                @Override
                public void onFetchCardInfoFail(ErrorMsg msg) {
                    if (msg.getErrorCode().equals("146")) {
                        handler.sendEmptyMessage(101);
                    } else {
                        notifyError("读取会员卡号失败");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            notifyError("读取会员卡号失败");
        }
    }

    @Override
    public void release() {
        // Removing all callbacks and messages stops a pending retry; an SDK read already in
        // progress is not cancelled here.
        handler.removeCallbacksAndMessages(null);
    }

}
