/*
 * Prints on a device-integrated printer through android.device.PrinterManager. It draws every line
 * onto one page and prints that page once. Titles are indented with ideographic spaces and drawn
 * larger. The page result code is turned into a success or error notification.
 */
package cn.com.pelribex.canyin7.print.driver;

import android.content.Context;
import android.device.PrinterManager;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLApplication;
import cn.com.pelribex.canyin7.print.base.bean.PrintItemBean;

import java.util.Collection;

/**
 * pos机内置打印
 */
class BuiltinPrinter extends BasePrinter {

    private PrinterManager printerManager;//打印机管理器，通过管理器来初始化打印机

    public BuiltinPrinter(Context context) {
        super(context);
        initPrinter();
    }

    /**
     * 创建设备对象，需要在其他操作前初始化
     */
    public void initPrinter() {
        //创建实例对象
        printerManager = new PrinterManager();
    }

    @Override
    public void release() {}


    @Override
    protected void doPrint(Collection<PrintItemBean> content) {
        try {

            int printResult = 0;
            String text;
            int y = 0;
            // y starts at 0 and grows by each drawTextEx return value, so lines stack down the
            // page. Titles use size 36 after padToWidth(20); other lines use size 24.
            printerManager.setupPage(384, -1);
            printerManager.clearPage();
            for (PrintItemBean item : content) {
                if (item.isTitle()) {
                    text = padToWidth(20, item.getText());
                    y += printerManager.drawTextEx(text, 0, y, 384, -1, "arial", 36, 0, 0, 0);
                } else {
                    y += printerManager.drawTextEx(item.getText(), 0, y, 384, -1, "arial", 24, 0, 0, 0);
                }
            }
            // A printPage result of 0 is success. -1 maps to the print_again string; -2 and any
            // other code map to fixed error messages.
            printResult = printerManager.printPage(0);
            if (printResult == 0) {
                notifySuccess();
            } else if (printResult == -1) {
                notifyError(TCSLApplication.getInstance().getResources().getString(R.string.print_again));
            } else if (printResult == -2) {
                notifyError("打印机高温异常");
            } else {
                notifyError("打印机未知异常");
            }

        } catch (Exception e) {
            e.printStackTrace();
            notifyFailure();
        }
    }

    @Override
    protected String padToWidth(int lineWidth, String text) {
        // Prefixes (lineWidth - textWidth) / 4 ideographic spaces. For example, lineWidth 20 and a
        // countWidth of 8 give 3 spaces. Text as wide as or wider than lineWidth gets none,
        // because the loop never runs.
        int textWidth = countWidth(text);
        String padded = "";
        int chMax = (lineWidth - textWidth) / 4;
        for (int i = 0; i < chMax; i++) {
            padded += "　";
        }
        padded += text;
        return padded;
    }
}
