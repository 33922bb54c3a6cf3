/*
 * Prints through a bound device service. The constructor binds it, and the connection callback
 * fetches the printer interface and creates the listener. doPrint sends a list of PrintItemObj
 * lines, and the outcome comes back through that listener. Until the service connects, or after it
 * disconnects, doPrint reports notifyFailure. release unbinds the connection.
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
import cn.com.pelribex.canyin7.print.base.bean.PrintItemBean;

import com.lkl.cloudpos.aidl.AidlDeviceService;
import com.lkl.cloudpos.aidl.printer.AidlPrinter;
import com.lkl.cloudpos.aidl.printer.AidlPrinterListener;
import com.lkl.cloudpos.aidl.printer.PrintItemObj;

import java.util.ArrayList;
import java.util.Collection;

public class LklPrinter extends BasePrinter {
    private AidlPrinter aidlPrinter;
    private PrintListener listener = null;
    /**
     * If getPrinter throws, the exception is only printed. aidlPrinter and listener are then left
     * unset, so prints keep failing.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.e(tag, "aidlService服务连接成功");
            if (iBinder != null) {
                AidlDeviceService aidlDeviceService = AidlDeviceService.Stub.asInterface(iBinder);
                try {
                    aidlPrinter = AidlPrinter.Stub.asInterface(aidlDeviceService.getPrinter());
                    listener = new PrintListener();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only aidlPrinter is cleared. The null check on it in doPrint is enough to stop
            // prints after a disconnect.
            Log.e(tag, "AidlService服务断开了");
            aidlPrinter = null;
        }
    };


    public LklPrinter(Context context) {
        super(context);
        bindPrinterService();
    }

    @Override
    protected void doPrint(Collection<PrintItemBean> content) {
        try {
            ArrayList<PrintItemObj> printLines = new ArrayList<>();
            for (PrintItemBean item : content) {
                if (item.isTitle()) {
                    // Titles are sent centred with 24 and true, and big lines go left-aligned with
                    // the same values. All other lines go left-aligned with 8 and false.
                    printLines.add(new PrintItemObj(item.getText(), 24, true, PrintItemObj.ALIGN.CENTER));
                } else if(item.getSize() == PrintItemBean.fontSize.big){
                    printLines.add(new PrintItemObj(item.getText(), 24, true, PrintItemObj.ALIGN.LEFT));
                }else{
                    printLines.add(new PrintItemObj(item.getText(), 8, false, PrintItemObj.ALIGN.LEFT));
                }
            }
            // The field is read once into a local, so the null check and the printText call use
            // the same reference even if a disconnect clears the field in between.
            AidlPrinter printer = aidlPrinter;
            if (printer == null || listener == null) {
                notifyFailure();
                return;
            }
            printer.printText(printLines, listener);
        } catch (RemoteException e) {
            e.printStackTrace();
            notifyFailure();
        }
    }

    @Override
    public void release() {
        super.release();
        // Undoes the bindService call made in the constructor.
        context.unbindService(connection);
    }

    /**
     * 连接拉卡拉服务
     */
    private void bindPrinterService() {
        Intent intent = new Intent();
        intent.setAction("lkl_cloudpos_mid_service");
        intent.setPackage("com.lklcloudpos.midservice");
        // The bind result is only logged. If binding fails, no connection callback arrives, so
        // aidlPrinter stays null and every doPrint reports notifyFailure.
        if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            Log.e("服务绑定成功", "服务绑定成功");
        } else {
            Log.e("服务绑定失败", "服务绑定失败");
        }
    }

    private class PrintListener extends AidlPrinterListener.Stub {

        @Override
        public void onPrintFinish() throws RemoteException {
            notifySuccess();
        }

        @Override
        public void onError(int code) throws RemoteException {
            // Code 1 maps to the print_again string; 2 and every other code map to fixed failure
            // messages. All of them go through notifyError.
            String msg;
            switch (code) {
                case 1:
                    msg = context.getResources().getString(R.string.print_again);
                    break;
                case 2:
                    msg = "打印失败，设备高温异常。";
                    break;
                default:
                    msg = "打印失败，未知异常。";
            }
            notifyError(msg);
        }
    }
}
