/*
 * Connects to the companion recording service and forwards command bundles to it. bind only asks
 * the system for a connection; the Messenger exists only after onServiceConnected runs, so isBound
 * and sendCommand depend on that callback, not on bind's return value. unbind clears the Messenger
 * either way.
 */
package la.aikan.gamelive;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Binds the companion recording service (package la.aikan.gameliveservice) and hands it each
 * command bundle through a Messenger.
 */
public class GameLiveServiceConnector implements ServiceConnection {
	static final String SERVICE_PACKAGE = "la.aikan.gameliveservice";
	private Messenger service = null;
	private boolean bindRequested = false;

	public boolean bind(Context context) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(SERVICE_PACKAGE, SERVICE_PACKAGE + ".GameLiveService"));
		bindRequested = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
		return bindRequested;
	}

	public void unbind(Context context) {
		// unbindService is called only when bindService returned true; Android throws
		// IllegalArgumentException for a connection it never registered.
		if (bindRequested)
			context.unbindService(this);
		bindRequested = false;
		service = null;
	}

	public boolean isBound() {
		return service != null;
	}

	public void sendCommand(Bundle bundle) {
		if (service == null) {
			Logger.error("GameLiveServiceConnector", "Service not bound!");
			return;
		}
		// Each command travels as the data bundle of a fresh Message. A RemoteException from a
		// dead service is logged and that command is dropped.
		Message msg = Message.obtain();
		msg.setData(bundle);
		try {
			service.send(msg);
		} catch (RemoteException e) {
			Logger.error("GameLiveServiceConnector", e.toString());
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		service = new Messenger(binder);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		service = null;
	}
}
