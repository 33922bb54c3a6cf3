/*
 * Single connector that runs two one-at-a-time exchanges with the service over the shared client,
 * both under the fixed tag "USERCARD". listen registers a StatusListener and sends request 513;
 * requestCard looks up a card, registers a ConnectListener and sends 517 with the card name. Each
 * listener is marked listening and owned by this connector before sending, is added as an
 * observer, and on its reply clears its flag and unregisters itself through the owner. A listener
 * already listening for another connector is rejected, and while one of each kind is registered,
 * further calls of that kind return silently.
 */
package com.printer.core;

import android.os.Parcel;

import com.zalratec.sdk.core.callback.ResultCallback;
import com.zalratec.sdk.core.manager.card.CardManager;
import com.zalratec.sdk.core.exception.ServiceUnavailableException;
import com.printer.message.RequestMarker;
import com.zalratec.sdk.core.service.CallbackRegistry;
import com.zalratec.sdk.core.service.ServiceClient;
import com.printer.util.StringBytes;

public class DeviceConnector {
	private static DeviceConnector instance = new DeviceConnector();
	
	private int listenerId = 0;
	private int connectListenerId = 0;
	/**
	 * Written into every request and compared with the optional tag string at the end of a reply;
	 * a reply naming a different tag is ignored.
	 */
	private String tag = "USERCARD";
	private ServiceClient manager = ServiceClient.getInstance();
	
	public static DeviceConnector getInstance() {
		return instance;
	}
	
	public synchronized void listen(StatusListener statusListener) throws ServiceUnavailableException {
		// Proceeds only when no callback is registered under the stored id, so a second listen
		// while one is pending returns without sending.
		if(statusListener != null && CallbackRegistry.getCallback(listenerId) == null) {
			synchronized(statusListener) {
				if(statusListener.isListening() && statusListener.getOwner() != this)
					throw new IllegalArgumentException("one listener cannot be used to listen two devices!");
				else {
					statusListener.setOwner(this);
					statusListener.setListening(true);
				}
			}
			// The registry id is kept so unregisterListener can later remove exactly this callback
			// and its observer.
			listenerId = CallbackRegistry.register(statusListener);
		}
		else return;
		
		Parcel v = Parcel.obtain();
		v.writeByteArray(StringBytes.encode(tag));
		try {
			manager.addObserver(statusListener);
			manager.notifyCode(-1);
			manager.send(513, v, statusListener);
		} catch(ServiceUnavailableException e) {
			// A failed send undoes registration and the listening flag before rethrowing, so a
			// later listen can start over.
			unregisterListener();
			synchronized(statusListener) {
				statusListener.setListening(false);
			}
			throw e;
		}finally {
			v.recycle();
		}
	}
	
	public RequestMarker findCard(String cardName) {
		return CardManager.getInstance().getCard(tag, cardName);
	}
	
	public synchronized void requestCard(final String cardName, ConnectListener listener) throws ServiceUnavailableException {
		if(listener == null)
			return;
		
		RequestMarker card = findCard(cardName);
		// An unknown card is not an error: the requested name is passed back to onString through
		// post2, and nothing is registered or sent.
		if(card == null) {
			listener.postString(cardName);
			return;
		}
		
		// Same guard as listen, but on its own id, so one status listener and one connect listener
		// can be pending together.
		if(CallbackRegistry.getCallback(connectListenerId) == null) {
			synchronized(listener) {
				if(listener.isListening() && listener.getOwner() != this) {
					throw new IllegalArgumentException("one listener cannot be used to listen two devices!");
				} else {
					listener.setOwner(this);
					listener.setListening(true);
				}
			}
			
			connectListenerId = CallbackRegistry.register(listener);
			// Stored before sending so onResult can pass the looked-up card to onCard when the
			// reply succeeds.
			listener.setCard(card);
			manager.addObserver(listener);
		} else return;
		
		Parcel v = Parcel.obtain();
		try {
			
			// Payload order is card name, then tag; both are encoded by StringBytes.
			v.writeByteArray(StringBytes.encode(cardName));
			v.writeByteArray(StringBytes.encode(tag));
			manager.send(517, v, listener);
		} catch(ServiceUnavailableException e) {
			unregisterConnectListener();
			synchronized(listener) {
				listener.setListening(false);
			}
			throw e;
		}finally {
			v.recycle();
		}
	}
	
	/**
	 * Returns false when nothing was registered under listenerId, for example when the reply
	 * already cleaned up.
	 */
	private synchronized boolean unregisterListener() {
		ResultCallback result = CallbackRegistry.unregister(listenerId);
		if(result == null) return false;
		else {
			manager.removeObserver(result);
			return true;
		}
	}
	
	private synchronized void unregisterConnectListener() {
		ResultCallback result = CallbackRegistry.unregister(connectListenerId);
		if(result != null) {
			manager.removeObserver(result);
		}
	}
	
	public abstract static class ConnectListener extends ResultCallback {
		private byte[] payload;
		private boolean listening;
		private RequestMarker card = null;
		private DeviceConnector owner = null;
		
		void setOwner(DeviceConnector owner) {
			this.owner = owner;
		}
		
		public void setListening(boolean listening) {
			this.listening = listening;
		}
		
		public boolean isListening() {
			return listening;
		}
		
		public DeviceConnector getOwner() {
			return owner;
		}
		
		protected final void setCard(RequestMarker card) {
			this.card = card;
		}
		
		@Override
		protected final void onResult(Parcel buffer) {
			// Reply layout: int error code, a byte array only when the code is 0, then an optional
			// tag string.
			int errCode = buffer.readInt();
			byte[] data = null;
			if(errCode == 0) {
				data = buffer.createByteArray();
			}
			
			DeviceConnector owner = this.owner;
			if(buffer.dataAvail() > 0) {
				String localname = buffer.readString();
				// An empty or missing tag counts as addressed here; on a mismatch the listener
				// stays registered and listening for a later reply.
				if(localname != null && !localname.isEmpty() && !owner.tag.equals(localname))
					return; // result addressed to another tag
			}
			
			synchronized(this) {
				setListening(false);
			}
			releaseOwner(owner);
			// The bytes read on success are kept in payload; onIntResult gets any nonzero code,
			// otherwise onCard gets the stored card.
			payload = data;
			if(errCode != 0)
				onIntResult(errCode);
			else
				onCard(card);
		}

		private void releaseOwner(DeviceConnector owner) {
			if(owner != null)
				owner.unregisterConnectListener();
		}

		@Override
		public void onDetach() {
			// Detaching only clears the flag; the registry entry and observer are removed only by
			// a handled reply or a failed send.
			synchronized(this) {
				setListening(false);
			}
		}

		public abstract void onIntResult(int errorCode);
		public abstract void onCard(RequestMarker card);
		@Override
		public final int getCode() {
			return 770;
		}
		public abstract void onString(String s);

		protected final void postString(final String s) {
			post2(new Runnable() {
				@Override
				public void run() {
					ConnectListener.this.onString(s);
				}
			});
		}
	}
	
	public abstract static class StatusListener extends ResultCallback {
		
		private DeviceConnector owner;
		Parcel buffer;
		private boolean listening;

		public abstract void onIntResult(int errorCode);
		public abstract void onError(int resultCode);
		public void setListening(boolean listening) {
			this.listening = listening;
		}
		
		public boolean isListening() {
			return listening;
		}
		
		public DeviceConnector getOwner() {
			return owner;
		}
		
		void setOwner(DeviceConnector owner) {
			this.owner = owner;
		}
		
		@Override
		public final int getCode() {
			return 769;
		}
		
		@Override
		protected final void onResult(Parcel buffer) {
			this.buffer = buffer;
			// On success the reply carries an int after the code, passed to onIntResult; on
			// failure no tag check is made and onError gets the code.
			int code = buffer.readInt();
			if(code == 0) {
				int bitmap = buffer.readInt();
				if(buffer.dataAvail() > 0) { // a trailing string names the addressed tag
					String localName = buffer.readString();
					// Returning here skips disconnectOwner, so the listener remains registered and
					// buffer keeps this reply.
					if(!localName.equals(owner.tag)) 
						return; // result addressed to another tag
				}
				disconnectOwner();
				onIntResult(bitmap);
			} else {
				disconnectOwner();
				onError(code);
			}
			this.buffer = null;
		}
		
		/**
		 * Clears listening under the listener's lock, then unregisters through the owner, which
		 * also removes the observer.
		 */
		private void disconnectOwner() {
			DeviceConnector owner = this.owner;
			synchronized(StatusListener.this) {
				setListening(false);
			}
			owner.unregisterListener();
		}
		
		@Override
		public void onDetach() {
			synchronized(this) {
			
				setListening(false);
			}
		}
	}
}
