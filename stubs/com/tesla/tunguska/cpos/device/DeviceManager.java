package com.tesla.tunguska.cpos.device;

import android.content.Context;

/**
 * Stand-in for the Tesla CPOS device manager. Starting it reports the service ready (0); it has one device of each
 * type: 0 contactless card reader, 1 magnetic stripe card reader, 2 printer.
 */
public class DeviceManager {

    public interface DeviceManagerListener {
        int serviceEventNotify(int type);

        int deviceEventNotify(Device device, int type);
    }

    private final Device[][] devices = {
            {new ContactlessCardReader()}, {new MagneticStripeCardReader()}, {new Printer()}};

    public static DeviceManager createInstance(Context context) {
        return new DeviceManager();
    }

    public int start(DeviceManagerListener listener) {
        listener.serviceEventNotify(0);
        return 0;
    }

    public Device[] getDeviceByType(int type) {
        return type >= 0 && type < devices.length ? devices[type] : null;
    }
}
