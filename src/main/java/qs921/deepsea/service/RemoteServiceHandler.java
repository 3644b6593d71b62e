/*
 * Keeps one process-wide binding to a remote AIDL service and initialises it with this app's
 * identity. getInstance lazily creates the shared handler. startService binds once through the
 * Application context, and each connect callback calls initService with the package name, the user
 * serial number and values from Constants.
 */
package qs921.deepsea.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import qs921.deepsea.util.Constants;
import qs921.deepsea.util.Utils;

public class RemoteServiceHandler {

	/**
	 * Set by the first startService and never cleared, so it guards against binding twice.
	 */
	private ServiceConnection connection;

	private IRemoteService remoteService;

	private static RemoteServiceHandler instance = null;

	private RemoteServiceHandler() {
	}

	public static RemoteServiceHandler getInstance() {

		if (instance == null) {
			instance = new RemoteServiceHandler();
		}
		return instance;
	}

	public void startService(final Activity activity) {

		// Later calls return here, so the callback keeps using the first Activity passed in.
		if (connection != null)
			return;

		connection = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				remoteService = null;
			}

			public void onServiceConnected(ComponentName name, IBinder service) {
				// A reconnect after onServiceDisconnected wraps the new binder.
				if (remoteService == null) {
					remoteService = IRemoteService.Stub.asInterface(service);
				}

				if (remoteService != null) {
					try {
						// Runs on every connect, so a service that comes back is initialised
						// again.
						remoteService.initService(Utils.getPackageName(activity), Utils.getUserSerialNumber(activity),
								Constants.gameId, Constants.appKey, Constants.channelId, Constants.imei,
								Constants.systemVersion, "YOUR_SIGN_KEY");
					} catch (RemoteException e) {
						e.printStackTrace();
					}

				}
			}
		};

		Intent intent = new Intent();
		// Matched by this action and a category equal to this app's package name; the package
		// makes it explicit, as bindService requires since Android 5.
		intent.setAction("com.android.aidl.action.REMOTESERVICE");
		intent.addCategory(Utils.getPackageName(activity));
		intent.setPackage(Utils.getPackageName(activity));
		// BIND_AUTO_CREATE starts the service if it is not already running.
		activity.getApplication().bindService(intent, connection, Context.BIND_AUTO_CREATE);

	}

	public void stopService(Activity activity) {
		Log.e("service", "no unbind");
	}

}
