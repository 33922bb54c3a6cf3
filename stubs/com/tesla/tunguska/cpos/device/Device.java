package com.tesla.tunguska.cpos.device;

/**
 * Stand-in for a Tesla CPOS device (printer or card reader): it is opened before use and closed after.
 */
public class Device {

    protected boolean opened;

    public int open() {
        opened = true;
        return 0;
    }

    public int close() {
        opened = false;
        return 0;
    }
}
