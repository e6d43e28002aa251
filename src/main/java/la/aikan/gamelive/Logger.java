package la.aikan.gamelive;

import android.util.Log;

/**
 * Writes the app's messages to Android's log.
 */
public class Logger {
	public static void error(String tag, String message) {
		// Each caller passes its own tag straight to android.util.Log.
		Log.e(tag, message);
	}

	public static void info(String tag, String message) {
		Log.i(tag, message);
	}

	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}
}
