/*
 * Gives lazy, static access to a device manager built on the application context, and hands out
 * the first printer, magnetic stripe reader or contactless reader it reports. Each getter first
 * calls getManager when no manager exists, then asks the manager for devices of one numeric type
 * (2, 1 or 0) and casts the first entry. The getter returns null when the manager reports no array
 * or the lookup throws. The listener passed to start records service readiness in a static flag
 * and shows a toast for event 2.
 */
package cn.com.pelribex.canyin7.print.base.device;

import android.widget.Toast;

import cn.com.pelribex.canyin7.TCSLApplication;

import com.tesla.tunguska.cpos.device.ContactlessCardReader;
import com.tesla.tunguska.cpos.device.Device;
import com.tesla.tunguska.cpos.device.DeviceManager;
import com.tesla.tunguska.cpos.device.MagneticStripeCardReader;
import com.tesla.tunguska.cpos.device.Printer;

public class PosDevices {

	/**
	 * Set true on service event 0 and false on event 1; event 2 leaves it unchanged.
	 */
	private static boolean sdkReady = false;

	private static DeviceManager manager = null;

	public static DeviceManager getManager() {
		// Creation and start happen together on the first call only; later calls return the same
		// instance.
		if (manager == null) {
			manager = DeviceManager.createInstance(TCSLApplication.getInstance());
			manager.start(deviceListener);
		}
		return manager;
	}

	/**
	 * Started together with the manager; device events are answered with 0 and otherwise ignored.
	 */
	static DeviceManager.DeviceManagerListener deviceListener = new DeviceManager.DeviceManagerListener() {
		@Override
		public int serviceEventNotify(int type) {
			if (type == 0) {
				sdkReady = true;
			} else if (type == 2) {
				// 版本不兼容
				Toast.makeText(TCSLApplication.getInstance(), "SDK Version is not compatable!!!", Toast.LENGTH_SHORT).show();
			} else if (type == 1) {
				// 服务不可用
				sdkReady = false;
			}
			return 0;
		}

		@Override
		public int deviceEventNotify(Device device, int type) {
			return 0;
		}
	};

	/**
	 * 获取打印机.
	 */
	public static Printer getPrinter() {
		if (manager == null)
			getManager();

		Printer printer = null;

		try {
			// Only the first element is used; an exception thrown by the lookup, the indexing or
			// the cast is printed and turns the result into null.
			Device[] printers = manager.getDeviceByType(2);

			if (printers != null) {
				// 只取第一项
				printer = (Printer) printers[0];
			}

		} catch (Exception e) {
			printer = null;
			e.printStackTrace();
		}

		return printer;
	}

	/**
	 * 获取磁卡读卡器.
	 */
	public static MagneticStripeCardReader getMagneticCardReader() {
		if (manager == null) {
			getManager();
		}

		MagneticStripeCardReader reader = null;

		try {
			// Same lookup pattern as getPrinter, with type 1 and a cast to the magnetic stripe
			// reader.
			Device[] readers = manager.getDeviceByType(1);

			if (readers != null) {
				// 只取第一项
				reader = (MagneticStripeCardReader) readers[0];
			}
		} catch (Exception e) {
			reader = null;
			e.printStackTrace();
		}

		return reader;
	}

	/**
	 * 获取非接触式读卡器.
	 */
	public static ContactlessCardReader getContactlessCardReader() {
		if (manager == null) {
			getManager();
		}

		ContactlessCardReader reader = null;

		try {
			// Same lookup pattern again, with type 0 and a cast to the contactless reader.
			Device[] readers = manager.getDeviceByType(0);

			if (readers != null) {
				// 只取第一项
				reader = (ContactlessCardReader) readers[0];
			}
		} catch (Exception e) {
			reader = null;
			e.printStackTrace();
		}

		return reader;
	}
}
