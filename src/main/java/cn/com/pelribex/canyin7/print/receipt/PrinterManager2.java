/*
 * Process-wide holder for the printer connection. getInstance returns one instance, created when
 * InstanceHolder is first initialized. init connects through PrinterFacade, and release
 * disconnects.
 */
package cn.com.pelribex.canyin7.print.receipt;

import android.content.Context;

import com.printer.PrinterFacade;
import com.zalratec.sdk.core.exception.CardBusyException;
import com.zalratec.sdk.core.exception.CardNotFoundException;
import com.zalratec.sdk.core.exception.PermissionDeniedException;
import com.zalratec.sdk.core.exception.ServiceUnavailableException;

/**
 * 打印机管理类
 *
 */
public class PrinterManager2 {
	
	private PrinterManager2(){
		
	}

	public static class InstanceHolder{
		private static PrinterManager2 INSTANCE = new PrinterManager2();
	}
	
	public static PrinterManager2 getInstance(){
		
		return InstanceHolder.INSTANCE;
	}

	public void init(Context context) {
		// Each of the four connect exceptions is printed and dropped, so init returns normally
		// whether or not the connection was made.
		try {
			PrinterFacade.connect(context);
		} catch (CardNotFoundException e) {
			e.printStackTrace();
		} catch (PermissionDeniedException e) {
			e.printStackTrace();
		} catch (CardBusyException e) {
			e.printStackTrace();
		} catch (ServiceUnavailableException e) {
			e.printStackTrace();
		}
	}

	public void release() {
		PrinterFacade.disconnect();
	}
}
