package com.iboxpay.print.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the iBoxPay print job: the items to print, in order.
 */
public class PrintJobInfo {

    private final List<PrintItemJobInfo> items = new ArrayList<PrintItemJobInfo>();

    public void addPrintItemJobTask(PrintItemJobInfo item) {
        items.add(item);
    }

    public List<PrintItemJobInfo> getItems() {
        return items;
    }
}
