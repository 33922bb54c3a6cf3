/*
 * Picks the receipt builder from the configured equipment index: 4 and 9 pair different builders
 * with a FullWidthColumnFormatter, and every other index uses DefaultReceiptFormatter with a
 * ColumnFormatter.
 */
package cn.com.pelribex.canyin7.print.receipt;

import cn.com.pelribex.canyin7.TCSLApplication;

public class PrintChannelFactory {

    public static ReceiptBuilder create() {
        switch (TCSLApplication.getInstance().getExistingConfig().getEquipment()) {
            case 4:
                return new ReceiptFormatter(new FullWidthColumnFormatter());
            case 9:
                return new DefaultPrintParser(new FullWidthColumnFormatter());
            default:
                return new DefaultReceiptFormatter(new ColumnFormatter());
        }
    }
}
