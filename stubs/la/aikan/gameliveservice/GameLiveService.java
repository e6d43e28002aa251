package la.aikan.gameliveservice;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the companion recording service, package la.aikan.gameliveservice: a separate
 * program that records the screen with root below Lollipop and cannot be had here. It takes the
 * app's command bundles through the same Messenger channel and keeps what it was told; it records
 * nothing.
 */
public class GameLiveService extends Service {
	/** Every command bundle received, in order. */
	public static final List<Bundle> commands = new ArrayList<Bundle>();

	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			commands.add(msg.getData());
		}
	});

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	/** The execCommand of each bundle received, in order. */
	public static List<String> commandNames() {
		List<String> names = new ArrayList<String>();
		for (Bundle b : commands)
			names.add(b.getString("execCommand"));
		return names;
	}
}
