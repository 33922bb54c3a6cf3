/*
 * Static, lock-guarded table that maps integer ids to ResultCallbacks. register hands out
 * increasing ids, getCallback looks them up, and unregister removes an entry and returns it.
 */
package com.zalratec.sdk.core.service;

import com.zalratec.sdk.core.callback.ResultCallback;

import java.util.HashMap;

public class CallbackRegistry {
	
	private static int nextId = 1;
	
	private static HashMap<Integer, ResultCallback> callbacks = new HashMap<Integer, ResultCallback>();

	public static ResultCallback getCallback(int id) {
		synchronized(callbacks) {
			return callbacks.get(id);
		}
	}
	
	public static int register(ResultCallback callback) {
		synchronized (callbacks) {
			// Once nextId++ overflows past Integer.MAX_VALUE and climbs through the negatives back
			// to 0, 0 is skipped, so id 0 is never issued.
			if (nextId == 0) {
				nextId = 1;
			}
			callbacks.put(nextId, callback);
			return nextId++;
		}
	}
	
	public static ResultCallback unregister(int id){
		synchronized(callbacks) {
			return callbacks.remove(id);
		}
	}
	
	public static void clear() {
		synchronized(callbacks) {
			callbacks.clear();
		}
	}
}
