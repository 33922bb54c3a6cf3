package com.ums.upos.sdk.printer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the UMS printer. Texts set since initPrinter are printed by startPrint, which moves them to
 * {@link #printed} and reports 0 (printed) to the listener.
 */
public class PrinterManager {

    /** everything printed, one entry per text */
    public static final List<String> printed = Collections.synchronizedList(new ArrayList<String>());

    private final List<String> buffer = new ArrayList<String>();

    /** readies the printer; 0 when it is there */
    public int initPrinter() {
        buffer.clear();
        return 0;
    }

    public int setPrnText(String text, int fontSize) {
        buffer.add(text);
        return 0;
    }

    public void startPrint(OnPrintResultListener listener) {
        printed.addAll(buffer);
        buffer.clear();
        listener.onPrintResult(0);
    }
}
