package com.tesla.tunguska.cpos.device;

import com.tesla.tunguska.cpos.device.protocol.PrintContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Tesla CPOS printer. print keeps each line's text in {@link #printed}; the status is 1 (ready)
 * while open and 0 otherwise.
 */
public class Printer extends Device {

    /** everything printed, one entry per line */
    public static final List<String> printed = Collections.synchronizedList(new ArrayList<String>());

    public int getStatus() {
        return opened ? 1 : 0;
    }

    public int print(PrintContent content) {
        printed.addAll(content.getLines());
        return 0;
    }
}
