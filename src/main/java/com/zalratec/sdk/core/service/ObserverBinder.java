/*
 * Binder object passed to the remote service so the service can push events back into this
 * process. Transaction code 256 triggers the listener's onForceQuit. Every other incoming
 * transaction starts with an int observer code. onTransact finds the callbacks registered under
 * that code and gives each one its own copy of the rest of the payload through dispatchParcel.
 * register, unregister, finishAll and detachAll all lock the same SparseArray, so they are
 * serialized with dispatch.
 */
package com.zalratec.sdk.core.service;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import com.zalratec.sdk.core.callback.ResultCallback;

import java.util.LinkedList;

class ObserverBinder extends Binder {

	/**
	 * Key is ResultCallback.getCode(). Each list holds callbacks in registration order with no
	 * duplicates, and unregister drops a list once it becomes empty.
	 */
	private SparseArray<LinkedList<ResultCallback>> observers = new SparseArray<LinkedList<ResultCallback>>();
	private ConnectionCallbacks serviceListener = null;

	public void setServiceListener(ConnectionCallbacks listener) {
		this.serviceListener = listener;
	}

	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		boolean result = false;
		if (code == 256
				&& serviceListener != null) {
			serviceListener.onForceQuit();
			result = super.onTransact(code, data, reply, flags);
		} else {
			// The caller's pid is kept thread-locally while dispatch runs, so ServiceClient calls
			// made on this same binder thread see hasCallingPid as true.
			int pid = Binder.getCallingPid();
			Log.i("ObsserverBinder", "------------------RECEIVED----------- ["
					+ code + "] callingPid=" + pid);
			try {
				serviceListener.setCallingPid(pid);
				LinkedList<ResultCallback> observerList;
				synchronized (observers) {
					int observerCode = data.readInt();
					Log.i("ObserverCode", "code[" + observerCode + "]");
					observerList = observers.get(observerCode);
					if (observerList != null && !observerList.isEmpty()) {
						Log.i("ObsserverBinder",
								"------------------LISTENER IS OK--------------");
						for (ResultCallback callback : observerList) {
							if (callback != null) {
								// Each callback gets a separate Parcel copied from the current
								// read position, just past the observer code, and rewound to 0.
								// dispatchParcel recycles that copy after onResult runs, possibly
								// later on another thread. Sharing one Parcel would let callbacks
								// consume each other's data.
								Parcel replyx = Parcel.obtain();
								replyx.appendFrom(data, data.dataPosition(),
										data.dataSize() - data.dataPosition());
								replyx.setDataPosition(0);
								callback.dispatchParcel(replyx);
							}
						}
						Log.i("ObsserverBinder",
								"------------------LISTENER done--------------");
					} else {
						Log.i("ObsserverBinder",
								"------------------LISTENER IS null--------------");
					}
					result = super.onTransact(code, data, reply, flags);
				}
			} finally {
				// Cleared in finally so the pid can't leak into a later transaction served by the
				// same pooled thread.
				serviceListener.clearCallingPid();
			}
		}
		return result;
	}

	/**
	 * The list is chosen by getCode at call time, and a callback already present under that code
	 * is not added again.
	 */
	public void register(ResultCallback callback) {
		synchronized (observers) {
			LinkedList<ResultCallback> observerList = observers.get(callback
					.getCode());
			if (observerList == null) {
				observerList = new LinkedList<ResultCallback>();
				observers.put(callback.getCode(), observerList);
				observerList.add(callback);
			} else if (!observerList.contains(callback)) {
				observerList.add(callback);
			}
		}
	}

	/**
	 * getCode must return the same value it did at register, or the wrong list is searched.
	 * onDetach runs whenever that code's list exists, even if this callback wasn't in it.
	 */
	public void unregister(ResultCallback callback) {
		synchronized (observers) {
			LinkedList<ResultCallback> observerList = observers.get(callback
					.getCode());
			if (observerList != null) {
				observerList.remove(callback);
				callback.onDetach();
				if (observerList.isEmpty()) {
					observers.remove(callback.getCode());
				}
			}
		}
	}

	/**
	 * Posts onComplete to every registered callback and then forgets them all. ServiceClient calls
	 * this when the remote binder dies.
	 */
	public void finishAll() {
		synchronized (observers) {
			int size = observers.size();
			for (int i = 0; i < size; i++) {
				LinkedList<ResultCallback> callbackList = observers
						.valueAt(i);
				for (ResultCallback callback : callbackList) {
					if (callback != null) {
						callback.finish2();
					}
				}
			}
			observers.clear();
		}
	}

	/**
	 * Same sweep as finishAll, but onDetach is called synchronously instead of posting onComplete.
	 * Used on disconnect and forced quit.
	 */
	public void detachAll() {
		synchronized (observers) {
			int size = observers.size();
			for (int i = 0; i < size; i++) {
				LinkedList<ResultCallback> callbackList = observers
						.valueAt(i);
				for (ResultCallback callback : callbackList) {
					if (callback != null) {
						callback.onDetach();
					}
				}
			}
			observers.clear();
		}
	}
}
