/*
 * Base class for callbacks that receive result Parcels and a completion signal on a chosen thread.
 * dispatchParcel and finish2 wrap onResult and onComplete in Runnables and pass them to post2.
 * post2 runs each one inline, on an executor, or on a Handler for the constructor's Looper.
 * getCode gives the key under which ObserverBinder groups callbacks.
 */
package com.zalratec.sdk.core.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import com.zalratec.sdk.core.executor.TaskExecutor;

public abstract class ResultCallback {

	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean runDirect;
	private TaskExecutor executor = null;
	private Handler handler = null;
	
	/**
	 * For the main Looper, handler stays null, so getHandler falls back to the one static
	 * main-thread Handler that all such callbacks share.
	 */
	public ResultCallback(Looper looper) {
		if(looper != Looper.getMainLooper()) {
			this.handler = new Handler(looper);
		}
	}
	
	public ResultCallback() {
		this(Looper.getMainLooper());
	}
	
	protected final Handler getHandler() {
		return handler == null ? mainHandler : handler;
	}
	
	protected final TaskExecutor getExecutor() {
		return executor;
	}
	
	/**
	 * 
	 * 产生当前对象的code.
	 */
	public abstract int getCode();
	
	protected abstract void onResult(Parcel result);
	
	public final void dispatchParcel(final Parcel parcel) {
		
		post2(new Runnable(){
			@Override
			public void run() {
				onResult(parcel);
				// The Parcel is recycled as soon as onResult returns, so subclasses must read it
				// fully inside onResult and never keep it.
				parcel.recycle();
			}
		});
	}
	
	/**
	 * The order of checks is: run inline if runDirect is set, else hand off to an executor if one
	 * exists, else post to the Handler.
	 */
	protected final void post2(Runnable runnable) {
		if(runDirect) {
			runnable.run();
		} else if(getExecutor() != null) {
			getExecutor().execute(runnable);
		} else {
			getHandler().post(runnable);
		}
	}
	
	public final void finish2() {
		post2(new Runnable(){

			@Override
			public void run() {
				ResultCallback.this.onComplete();
			}});
	}
	
	public abstract void onComplete();
	
	public void onDetach() {
		
	}
}
