/*
 * Prints through a bound printer service. The constructor starts and binds it, and the connection
 * callback stores the service interface. doPrint sends each line as a separate call with its own
 * alignment and size. Only the final call carries WoyouCallback, so the job outcome is reported
 * once, from its onRunResult. Until the service connects, doPrint reports notifyFailure.
 */
package cn.com.pelribex.canyin7.print.driver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLApplication;
import cn.com.pelribex.canyin7.print.base.bean.PrintItemBean;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

import java.util.Collection;

public class WoyouPrinter extends BasePrinter {
    private IWoyouService woyouService;//打印机服务
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.e(tag, "商米服务断开了");
            woyouService = null;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.e(tag, "商米服务连接成功");
            woyouService = IWoyouService.Stub.asInterface(iBinder);
        }
    };
    private WoyouCallback woyouCallback;

    public WoyouPrinter(Context context) {
        super(context);
        bindWoyouService();
    }

    private void bindWoyouService() {
        Intent intent = new Intent();
        intent.setPackage("woyou.aidlservice.jiuiv5");
        intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
        context.startService(intent);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        woyouCallback = new WoyouCallback();
    }

    @Override
    protected void doPrint(Collection<PrintItemBean> content) {
        if (woyouService == null) {
            notifyFailure();
            return;
        }
        try {
            for (PrintItemBean item : content) {
                // Alignment is set before every line: 1 for titles and 0 otherwise. Sizes are 48
                // for titles, 36 for fontSize.big and 24 for the rest.
                if (item.isTitle()) {
                    //居中
                    woyouService.setAlignment(1, null);
                    woyouService.printTextWithFont(item.getText() + "\n", "", 48F, null);
                } else {
                    //居左
                    woyouService.setAlignment(0, null);
                    if(item.getSize() == PrintItemBean.fontSize.big){
                        woyouService.printTextWithFont(item.getText() + "\n", "", 36F, null);
                    }else{
                        woyouService.printTextWithFont(item.getText() + "\n", "", 24F, null);
                    }
                }
            }
            // This trailing two-space line is the only call that passes woyouCallback, so its
            // onRunResult reports the outcome of the whole job. The earlier calls pass null and
            // report nothing.
            woyouService.printTextWithFont("  ", "", 24F, this.woyouCallback);
        } catch (RemoteException e) {
            // A RemoteException at any line ends the job with notifyFailure and skips the
            // remaining lines.
            notifyFailure();
        }
    }

    @Override
    public void release() {
        super.release();
        context.unbindService(connection);
    }

    private class WoyouCallback extends ICallback.Stub {
        @Override
        public void onRunResult(boolean isSuccess) throws RemoteException {
            Log.e(tag, "onRunResult:" + isSuccess);
            // true reports success; false reports the print_again string.
            if (isSuccess) {
                notifySuccess();
            } else {
                notifyError(TCSLApplication.getInstance().getResources().getString(R.string.print_again));
            }
        }

        @Override
        public void onReturnString(String s) throws RemoteException {
            Log.e(tag, "printlength:" + s + "\n");
        }

        @Override
        public void onRaiseException(int i, String s) throws RemoteException {
            // Exceptions raised by the service are only logged, not passed to notifyError.
            Log.e(tag, "onRaiseException: " + s);
        }
    }
}
