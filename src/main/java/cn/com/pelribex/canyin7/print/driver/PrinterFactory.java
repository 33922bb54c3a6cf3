/*
 * Chooses the printer driver from the configured equipment index, reading it on every call so each
 * create reflects the current configuration. Indexes 11 and 12 both map to CommandPrinter, and any
 * index without a case, such as 10, gets a FailurePrinter, so the method never returns null. Every
 * driver receives the same context, which BasePrinter requires to be an Activity.
 */
package cn.com.pelribex.canyin7.print.driver;

import android.content.Context;

import cn.com.pelribex.canyin7.TCSLApplication;

public class PrinterFactory {

    public static BasePrinter create(Context context) {
        BasePrinter printer = null;
        switch (TCSLApplication.getInstance().getExistingConfig().getEquipment()) {
            case 1:
                printer = new LklPrinter(context);
                break;
            case 2:
                printer = new WangPosPrinter(context);
                break;
            case 3:
                printer = new ActivityPrinter(context);
                break;
            case 4:
                printer = new IboxPrinter(context);
                break;
            case 5:
                printer = new WoyouPrinter(context);
                break;
            case 6:
                printer = new MeiTuanPrinter(context);
                break;
            case 7:
                printer = new UmsPrinter(context);
                break;
            case 8:
                printer = new DevicePrinter(context);
                break;
            case 9:
                printer = new BuiltinPrinter(context);
                break;
            case 11:
                printer = new CommandPrinter(context);
                break;
            case 12:
                printer = new CommandPrinter(context);
                break;
            default:
                printer = new FailurePrinter(context);
                break;
        }
        return printer;
    }

}
