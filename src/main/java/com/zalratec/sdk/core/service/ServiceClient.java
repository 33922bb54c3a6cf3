/*
 * Process-wide client for the remote master control service, which it finds through ServiceLookup
 * by name. authorize sends the ObserverBinder and package name, maps error states in the reply to
 * exceptions, and records whether the app is permitted. Later calls read packageName and permitted
 * from it. transact2 and send forward commands in a packed Parcel as transaction 4 and can hand a
 * copy of the reply to a ResultCallback. notifyCode uses transaction 5. disconnect, a forced quit
 * from the service, and death of the linked binder each clear connected, empty the observer lists
 * and clear CallbackRegistry.
 */
package com.zalratec.sdk.core.service;

import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.zalratec.sdk.core.callback.ResultCallback;
import com.zalratec.sdk.core.exception.CardBusyException;
import com.zalratec.sdk.core.exception.CardNotFoundException;
import com.zalratec.sdk.core.exception.PermissionDeniedException;
import com.zalratec.sdk.core.exception.ServiceUnavailableException;

public class ServiceClient implements ConnectionCallbacks {

	private boolean connected = false;

	private static ServiceClient instance = new ServiceClient();

	private IBinder remoteBinder = null;

	/**
	 * True when authorize's second reply int is 1. Together with a calling pid, it lets transact2
	 * send the command without the package header.
	 */
	private boolean permitted;

	private ObserverBinder observer = null;

	private String packageName = null;
	
	/**
	 * Set only while ObserverBinder dispatches an incoming transaction on the current thread.
	 */
	private ThreadLocal<Integer> callingPid = new ThreadLocal<Integer>();
	
	
	/**
	 * Registers itself as the binder's listener so force-quit and calling-pid events reach this
	 * client.
	 */
	private ServiceClient() {
		observer = new ObserverBinder();
		observer.setServiceListener(this);
	}

	public static ServiceClient getInstance() {
		return instance;
	}

	/**
	 * Any lookup failure, including a null result, is rethrown as a ServiceUnavailableException
	 * with no message.
	 */
	private IBinder getMasterService() throws ServiceUnavailableException {
		IBinder masterService = null;
		try {
			masterService = ServiceLookup.getService("masterCtlService");
			if(masterService == null)  {
				throw new ServiceUnavailableException();
			}
		} catch (Exception e) {
			throw new ServiceUnavailableException();
		}
		return masterService;
	}
	
	private IBinder getMasterExtendService() throws ServiceUnavailableException {
		IBinder masterService = null;
		try {
			masterService = ServiceLookup.getService("masterCtlService_extend");
			if(masterService == null)  {
				throw new ServiceUnavailableException();
			}
		} catch (Exception e) {
			throw new ServiceUnavailableException();
		}
		return masterService;
	}
	
	/**
	 * Only the first call made while disconnected, with a non-null context, contacts the service
	 * and returns true. Other calls return false with no I/O. Example: a reply of 0 then 1 sets
	 * permitted and connected. A reply of 2 throws CardBusyException and leaves connected false,
	 * so a retry contacts the service again.
	 */
	public synchronized boolean authorize(Context context)
			throws CardNotFoundException, PermissionDeniedException,
			CardBusyException, ServiceUnavailableException {
		boolean first = false;
		if (!connected && context != null) {
			first = true;
			Context appContext = context.getApplicationContext();
			if (packageName == null) {
				packageName = appContext.getPackageName();
			}
			Parcel data = Parcel.obtain();
			// Request layout: the observer binder first, then the package name.
			data.writeStrongBinder(observer);
			data.writeString(this.packageName);

			Parcel reply = Parcel.obtain();
			try {
				getMasterService().transact(2, data, reply, 0);
				int state = reply.readInt();
				switch (state) {
				case 1:
					throw new PermissionDeniedException();
				case 2:
					throw new CardBusyException();
				case 3:
					throw new CardNotFoundException();
				default:
					permitted = reply.readInt() == 1;
				}
			} catch (RemoteException e) {
				throw new ServiceUnavailableException();
			} finally {
				data.recycle();
				;
				reply.recycle();
			}
			connected=true;
		}
		return first;
	}

	/**
	 * Local observers and the registry are torn down and connected is cleared before the service
	 * is told with transaction 3. The local teardown therefore happens even when the service can't
	 * be reached. Returns true only if that notification was sent.
	 */
	public synchronized boolean disconnect() {
		boolean notified = false;
		if (connected) {
			observer.detachAll();
			CallbackRegistry.clear();
			connected = false;
			Parcel data = Parcel.obtain();
			data.writeString(this.packageName);
			Parcel reply = Parcel.obtain();
			try {
				getMasterService().transact(3, data,
						reply, 0);
			} catch (RemoteException e) {
				return notified;
			} catch (ServiceUnavailableException e) {
				return notified;
			} finally {
				data.recycle();;
				reply.recycle();
			}
			notified = true;
		}
		return notified;
	}

	public void addObserver(ResultCallback cb) {
		observer.register(cb);
	}

	public void removeObserver(ResultCallback cb) {
		observer.unregister(cb);
	}

	/**
	 * When bit 31 of code is set, the call goes to the extended service, bit 30 asks for the
	 * observer binder to be attached, and the low 30 bits are the command. Without bit 31 the code
	 * is sent unchanged to the cached binder. Example: 0xC0000005 goes to masterCtlService_extend
	 * as command 5 with the observer attached.
	 */
	public void transact2(int code, Parcel data, Parcel reply, ResultCallback callback) throws ServiceUnavailableException {
		boolean exCode = (code & 0x80000000) != 0;
		boolean attachObserver = false;
		if(exCode) {
			attachObserver = (code & 0x40000000) != 0;
			int mask = 0x3fffffff;
			code = code & mask;
		}
		// Inside an incoming dispatch on a permitted client the header is just the command int.
		// Otherwise the package name, the command and the optional observer come before the
		// payload.
		boolean skipPackage = permitted && hasCallingPid();
		Parcel xdata = Parcel.obtain();
		try {
			IBinder masterService = exCode ? getMasterExtendService() : getBinder();
			if(!skipPackage) {
				xdata.writeString(this.packageName);
				xdata.writeInt(code);
				if(attachObserver) {
					xdata.writeStrongBinder(observer);
				}
			} else {
				xdata.writeInt(code);	
			}
			
			if (data != null) {
				// The whole caller payload is appended from offset 0. The caller keeps ownership
				// of data and reply.
				xdata.appendFrom(data, 0, data.dataSize());
			}
			masterService.transact(4,
					xdata, reply, 0);
			
			// The full reply is copied and rewound for the callback, which recycles the copy. send
			// passes a null reply, so this step is skipped for it.
			if(callback != null && reply != null) {
				Parcel rdata = Parcel.obtain();
				rdata.appendFrom(reply, 0, reply.dataSize());
				rdata.setDataPosition(0);
				callback.dispatchParcel(rdata);
			}
		} catch(SecurityException e) {
			throw new ServiceUnavailableException("no permission!");
		}catch (RemoteException e) {
			Log.e("ERROR", "master controller service down !");
			if(!exCode) {
				//只有非扩展的调用，才判断是否远程掉线.
				resetBinder();
			}
			throw new ServiceUnavailableException();
		} finally {
			if (xdata != null) {
				xdata.recycle();
			}
		}
	}

	/**
	 * Sends the package name and appCode as transaction 5 and ignores the reply. A RemoteException
	 * drops the cached binder so the next call looks the service up again.
	 */
	public void notifyCode(int appCode) throws ServiceUnavailableException {
		Parcel data=Parcel.obtain();
		Parcel reply=Parcel.obtain();
		try {
			IBinder masterService = getBinder();
			data.writeString(this.packageName);
			data.writeInt(appCode);
			masterService.transact(5, data,
					reply, 0);
		}catch(SecurityException e) {
			throw new ServiceUnavailableException("no permission !");
		} catch (RemoteException e) {
			Log.e("ERROR", "master controller service down !");
			resetBinder();
			throw new ServiceUnavailableException();
		} finally {
			data.recycle();
			reply.recycle();
		}
	}

	

	/**
	 * Makes the next getBinder call look the service up again and link the death recipient to the
	 * new binder.
	 */
	synchronized void resetBinder() {
		remoteBinder = null;

	}

	/**
	 * Unlike disconnect, pending callbacks receive onComplete through finishAll rather than
	 * onDetach.
	 */
	private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {

		// 当底层服务死亡时，客户端连接状态也相应变为未连接状态.
		public void binderDied() {
			connected = false;
			observer.finishAll();
			CallbackRegistry.clear();
		}
	};

	/**
	 * Caches the master binder on first use and links the death recipient once per lookup.
	 * Synchronized so concurrent callers share a single lookup.
	 */
	synchronized IBinder getBinder() throws ServiceUnavailableException,
			RemoteException {
		if (remoteBinder == null) {
			remoteBinder = getMasterService();
			remoteBinder.linkToDeath(deathRecipient, 0);
		}
		return remoteBinder;
	}

	/**
	 * Fire-and-forget form: because no reply Parcel is passed, transact2 never invokes the
	 * callback.
	 */
	public void send(int code, Parcel data, ResultCallback callback) throws ServiceUnavailableException {
		transact2(code, data, null, callback);
	}

	@Override
	public void onForceQuit() {
		observer.detachAll();
		CallbackRegistry.clear();
		connected = false;
		Log.d("","=============CLIENT FORCE QUIT============");
	}

	public boolean hasCallingPid() {
		return callingPid.get() != null;
	}
	
	@Override
	public void setCallingPid(int callingPid) {
		this.callingPid.set(callingPid);
	}

	@Override
	public void clearCallingPid() {
		callingPid.remove();
	}

}
