/*
 * Polls a magnetic-stripe reader on a background thread and reports to a Handler by message code:
 * 1 when opening the device fails, 2 while no card is present, 4 once one is detected, and 3
 * carrying the decoded text under "track3". start replaces any running thread with a fresh one,
 * and stop closes the device and asks the thread to end. The thread ends itself after one read
 * that yields text.
 */
package cn.com.pelribex.canyin7.server.cardread;

import android.content.Context;
import android.device.MagManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class MagReader {

	private MagManager mMagManager;
	private Handler mHandler;
	private ReaderThread mReaderThread;
	private Context mContext;
	private byte[] readBuffer = new byte[1024];

	public MagReader(Context context, Handler handler) {
		mHandler = handler;
		mContext = context;
		mMagManager = new MagManager();
	}

	/**
	 * The old thread is only flagged; it notices at its next loop check, so it may still finish
	 * its current sleep while the new one starts.
	 */
	public synchronized void start() {
		if (mReaderThread != null) {
			mReaderThread.requestStop();
			mReaderThread = null;
		}
		mReaderThread = new ReaderThread("reader--1");
		mReaderThread.start();
	}

	public synchronized void stop() {
		if (mMagManager != null) {
			mMagManager.close();
		}
		if (mReaderThread != null) {
			mReaderThread.requestStop();
			mReaderThread = null;
		}
	}

	private class ReaderThread extends Thread {
		private boolean isRun = true;

		public ReaderThread(String name) {
			super(name);
			isRun = true;
		}

		public void requestStop() {
			isRun = false;
		}

		@Override
		public void run() {
			if (mMagManager != null) {
				// A failed open ends the thread at once, after reporting code 1.
				if (mMagManager.open() != 0) {
					mHandler.sendEmptyMessage(1);
					return;
				}
			}
			while (isRun) {
				if (mMagManager != null) {
					// A non-zero check means no card; the loop waits 600 ms and polls again.
					if(mMagManager.checkCard() != 0){
						//没有MAG数据
						mHandler.sendEmptyMessage(2);
						try {
							Thread.sleep(600);
						} catch (Exception e) {
						}
						continue;
					}
				}else{
					break;
				}
				//有MAG数据
				mHandler.sendEmptyMessage(4);
				try {
					Thread.sleep(500);
				} catch (Exception e) {
				}
				StringBuffer stringBuffer = new StringBuffer();
				int retLen = 0;
				byte[] readBuffer = new byte[1024];
				retLen = mMagManager.getAllStripInfo(readBuffer);
				if(retLen > 0){
					// the length byte sits 3 bytes after the first length, the text right after it
					int Len_1 = readBuffer[1];
					// Example: if byte 1 is 5, the length byte is at index 8 and the text starts
					// at index 9. The checks keep both inside the 1024-byte buffer, and a negative
					// byte (a value above 0x7F) yields no text.
					if (Len_1 >= 0 && Len_1 + 3 < readBuffer.length) {
						int Len_2 = readBuffer[Len_1 + 3];
						if (Len_2 > 0 && Len_1 + 4 + Len_2 <= readBuffer.length) {
							stringBuffer.append(new String(readBuffer, Len_1 + 4, Len_2));
						}
					}
					if(!stringBuffer.toString().equals("")){
						stringBuffer.append("\n");
						// Drops queued "no card" messages so none arrive after the result.
						mHandler.removeMessages(2);
						android.os.Message msg = mHandler.obtainMessage(3);
						Bundle data = new Bundle();
						data.putString("track3", stringBuffer.toString());
						msg.setData(data);
						mHandler.sendMessage(msg);
						// Ends the loop only when text was found; otherwise polling resumes after
						// 800 ms.
						isRun = false;
					}
				}
				try {
					Thread.sleep(800);
				} catch (Exception e) {
				}
			}
		}
	}
}
