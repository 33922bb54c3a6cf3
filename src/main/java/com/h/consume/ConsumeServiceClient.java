/*
 * Sends consume requests to an external service found by an intent action, binding to it on demand
 * and unbinding once the answer arrives. consume adds the caller's package as origin and passes a
 * callback stub to the single shared client. bindAndSend either dispatches at once if a service is
 * connected, or stores the action and binds; onServiceConnected then posts the stored request to
 * dispatch. The callback relays success or failure to the listener on the main thread and then
 * calls unbind, which clears the shared state. The pending action, parameters and callback live in
 * single fields, so a second request started before the first finishes replaces them.
 */
package com.h.consume;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.List;

public class ConsumeServiceClient {

    /**
     * Receives the outcome on the main thread: onResult on success, onError on failure, including
     * when no service is found.
     */
    public interface ConsumeResultListener {
        void onResult(String result);

        void onError(String error);
    }

    private static ConsumeServiceClient instance;
    /**
     * Bound to the main looper, so listener calls run on the main thread whichever binder thread
     * delivers the callback.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void consume(final Context context, HashMap<String, String> params, final ConsumeResultListener listener) {
        consumeInternal(context, ConsumeService.ConsumeServiceStub.__MASK_CONSUME, params, listener);
    }

    private static void consumeInternal(final Context context, int type, HashMap<String, String> params,
                                        final ConsumeResultListener listener) {
        final ConsumeServiceClient client = getInstance();
        // Changes the caller's map: the request always carries the caller's package under origin,
        // overwriting any value already there.
        params.put("origin", context.getPackageName());
        client.bindAndSend(context, type, params, new ConsumeCallback.ConsumeCallbackStub() {
            @Override
            public void onSuccess(final String result) throws RemoteException {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (listener != null) {
                                listener.onResult(result);
                            }
                        } finally {
                            // Unbinding in finally runs even when the listener throws, so the
                            // connection is released after each answer.
                            client.unbind(context);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final String error) throws RemoteException {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (listener != null) {
                                listener.onError(error);
                            }
                        } finally {
                            client.unbind(context);
                        }
                    }
                });
            }
        });
    }

    private Context context;

    private ConsumeServiceClient() {
    }

    /**
     * Lazily creates the one shared client that every request goes through.
     */
    private static ConsumeServiceClient getInstance() {
        if (instance == null) {
            synchronized (ConsumeServiceClient.class) {
                if (instance == null) {
                    instance = new ConsumeServiceClient();
                }
            }
        }
        return instance;
    }

    private HashMap<String, String> pendingParams;
    private ConsumeService service;
    /**
     * 0 means nothing is pending; it matches no transaction code, so dispatch ignores it.
     */
    private int pendingAction = 0;
    private ConsumeCallback callback;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that first calls
     * getInstance.
     */
    private Handler handler = new Handler();
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ConsumeService.ConsumeServiceStub.asInterface(binder);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // pendingAction is read and cleared before dispatching, so a later reconnect
                    // does not send the same request again.
                    int action = pendingAction;
                    pendingAction = 0;
                    dispatch(action, pendingParams, callback);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    /**
     * All request state is cleared in finally, also when unbindService throws, for example because
     * nothing was bound.
     */
    private void unbind(Context context) {
        try {
            context.unbindService(connection);
        } catch (Exception e) {
            return;
        } finally {
            this.context = null;
            service = null;
            pendingParams = null;
            callback = null;
            pendingAction = 0;
        }
    }


    private void bindAndSend(Context context, int action, HashMap<String, String> params, ConsumeCallback callBack) {
        this.context = context;
        pendingParams = params;
        callback = callBack;

        // With a live connection the request goes out directly, and pendingAction is left
        // untouched.
        if (service != null) {
            dispatch(action, params, callBack);
        } else {
            // the pending action is sent once the service is connected
            pendingAction = action;
            Intent outerInvokeIntent = new Intent("com.wangpos.cashier.service.OUTER_INVOKE");
            outerInvokeIntent.putExtra("origin", context.getPackageName());
            Intent explicitIntent = resolveService(context, outerInvokeIntent);
            // No match, or more than one, fails the request at once through the callback instead
            // of binding.
            if (explicitIntent == null) {
                try {
                    callBack.onFailure("consume service not found");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return;
            }
            // BIND_AUTO_CREATE starts the service if needed; the request itself is sent later from
            // onServiceConnected.
            context.bindService(explicitIntent,
                    connection, Context.BIND_AUTO_CREATE);
        }
    }

    private Intent resolveService(Context context, Intent implicitIntent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryIntentServices(implicitIntent, 0);
        // Exactly one matching service is required; zero or several matches return null.
        if (resolveInfos == null || resolveInfos.size() != 1) {
            return null;
        }

        ResolveInfo resolveInfo = resolveInfos.get(0);
        String packageName = resolveInfo.serviceInfo.packageName;
        String className = resolveInfo.serviceInfo.name;
        ComponentName componentName = new ComponentName(packageName, className);

        // The copy keeps the action and the origin extra, and setting the component makes it an
        // explicit intent for bindService.
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(componentName);

        return explicitIntent;
    }

    private void dispatch(int action, HashMap<String, String> params, ConsumeCallback callback) {
        // Without a connection the request is dropped here; only a request stored in pendingAction
        // is sent after connecting.
        if (service == null) {
            return;
        }

        try {
            switch (action) {
                case ConsumeService.ConsumeServiceStub.__MASK_CONSUME:
                    service.consume(params, callback);
                    break;
                case ConsumeService.ConsumeServiceStub.__MASK_CONSUME_BATCH:
                    service.consumeBatch(params, callback);
                    break;
                case ConsumeService.ConsumeServiceStub.__MASK_CONSUME_RETRY:
                    service.consumeRetry(params, callback);
                    break;
                default:
                    break;
            }
        } catch (RemoteException e) {
            // the remote side died: rebind and send the request again
            if (e instanceof DeadObjectException) {
                try {
                    context.unbindService(connection);
                } catch (Exception e1) {
                    return;
                } finally {
                    // With service cleared, bindAndSend takes its binding branch, storing the same
                    // action, params and callback and sending them again once the new connection
                    // arrives.
                    service = null;
                    bindAndSend(context, action, params, callback);
                }
            } else {
                e.printStackTrace();
            }
        }
    }
}
