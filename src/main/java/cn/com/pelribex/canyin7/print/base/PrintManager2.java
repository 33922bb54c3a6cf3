/*
 * Process-wide wrapper around the UMS SDK's printer and card-slot managers. isAvailable probes the
 * printer, print queues text lines and starts the job, and registerListener and stop run a card
 * search whose result goes to a PrintResultListener. release stops the search and drops the
 * singleton, so the next getInstance builds new managers.
 */
package cn.com.pelribex.canyin7.print.base;

import android.content.Context;

import cn.com.pelribex.canyin7.print.base.bean.PrintItemBean;
import cn.com.pelribex.canyin7.print.base.bean.UmsPrintItem;

import com.ums.upos.sdk.cardslot.CardSlotManager;
import com.ums.upos.sdk.printer.OnPrintResultListener;
import com.ums.upos.sdk.printer.PrinterManager;

import java.util.ArrayList;

/**
 * 银商(UMS)打印机管理，单例；也负责银商设备的读卡
 */
public class PrintManager2 {
	private static PrintManager2 instance;
	private Context context;
	private PrinterManager printer = new PrinterManager();
	private CardSlotManager cardSlot = new CardSlotManager();

	/**
	 * 读卡结果
	 */
	public enum PrintResponse {
		SUCCESS, FAIL
	}

	public interface PrintResultListener {
		void onPrintResult(int resultCode, PrintResponse printResponse, String data);
	}

	private PrintManager2(Context context) {
		// The application context is kept, so the singleton does not hold on to an activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized PrintManager2 getInstance(Context context) {
		if (instance == null) {
			instance = new PrintManager2(context);
		}
		return instance;
	}

	/**
	 * 银商设备服务是否可用
	 */
	public boolean isAvailable() {
		return printer.initPrinter() == 0;
	}

	/**
	 * 开始读卡，结果交给listener：0 成功(data 为卡号)，其它为失败
	 */
	public void registerListener(final PrintResultListener listener) {
		cardSlot.searchCard(new CardSlotManager.OnCardListener() {
			@Override
			public void onCard(int retCode, String data) {
				// retCode 0 maps to SUCCESS and any other code to FAIL, with data passed through
				// unchanged.
				listener.onPrintResult(retCode, retCode == 0 ? PrintResponse.SUCCESS : PrintResponse.FAIL, data);
			}
		});
	}

	/**
	 * 停止读卡
	 */
	public void stop() {
		cardSlot.stopSearch();
	}

	public void print(ArrayList<UmsPrintItem> items, OnPrintResultListener listener) {
		// The printer is initialised before each job; items sized big print at 24, all others at
		// 16.
		printer.initPrinter();
		for (UmsPrintItem item : items) {
			printer.setPrnText(item.getText(), item.getSize() == PrintItemBean.fontSize.big ? 24 : 16);
		}
		printer.startPrint(listener);
	}

	public synchronized void release() {
		stop();
		instance = null;
	}
}
