/*
 * Holds the video and audio preferences in static fields and mirrors each setter into the
 * setting_info SharedPreferences file. init must be called with a Context to load stored values.
 * Before that, getters return the built-in defaults and setters change only memory. loadSettings
 * uses the same keys and defaults as the setters and field initialisers.
 */
package la.aikan.gamelive;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {

	/**
	 * Updates the field first, then persists it; without a context, only the in-memory value
	 * changes.
	 */
	public static void setVideoBitrate(int videoBitrate) {
		Settings.videoBitrate = videoBitrate;
		saveInt("VIDEOBITRATE", Settings.videoBitrate);
	}

	// Quality levels: 257 = high, 258 = medium (default), 259 = low
	private static boolean videoTypeDefault = true;
	private static int videoBitrate = 258;
	private static int videoFps = 258;
	private static int videoSize = 258;
	private static boolean notifyFloatBar = true;
	private static boolean recordAudio = true;

	/**
	 * Null until init; saveInt, saveBoolean and loadSettings skip storage while it is null.
	 */
	private static Context context = null;

	public static void init(Context context) {
		Settings.context = context;
		loadSettings();
	}

	/**
	 * commit writes synchronously, so each setter returns only after the value has been stored.
	 */
	private static void saveInt(String key, int value) {
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences(
					"setting_info", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(key, value);
			editor.commit();
		}
	}

	private static void saveBoolean(String key, boolean value) {
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences(
					"setting_info", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(key, value);
			editor.commit();
		}
	}

	public static void setRecordAudio(boolean recordAudio) {
		Settings.recordAudio = recordAudio;
		saveBoolean("ISRECORDAUDIO", Settings.recordAudio);
	}

	public static boolean isVideoTypeDefault() {
		return videoTypeDefault;
	}

	public static void setVideoFps(int videoFps) {
		Settings.videoFps = videoFps;
		saveInt("VIDEOFPS", Settings.videoFps);
	}

	public static void setNotifyFloatBar(boolean notifyFloatBar) {
		Settings.notifyFloatBar = notifyFloatBar;
		saveBoolean("ISNOTIFYFLOATBAR", Settings.notifyFloatBar);
	}

	public static boolean isRecordAudio() {
		return recordAudio;
	}

	public static void setVideoSize(int videoSize) {
		Settings.videoSize = videoSize;
		saveInt("VIDEOSIZE", Settings.videoSize);
	}

	public static void setVideoTypeDefault(boolean videoTypeDefault) {
		Settings.videoTypeDefault = videoTypeDefault;
		saveBoolean("VIDEOTYPEDEFAULT", Settings.videoTypeDefault);
	}

	public static boolean isNotifyFloatBar() {
		return notifyFloatBar;
	}

	public static int getVideoBitrate() {
		return videoBitrate;
	}

	public static int getVideoFps() {
		return videoFps;
	}

	public static int getVideoSize() {
		return videoSize;
	}

	/**
	 * Missing keys fall back to the field defaults, so a first run reads 258 for all three levels
	 * and true for all three flags.
	 */
	private static void loadSettings() {
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences(
					"setting_info", Context.MODE_PRIVATE);
			if (prefs != null) {
				videoTypeDefault = prefs.getBoolean("VIDEOTYPEDEFAULT", true);
				videoBitrate = prefs.getInt("VIDEOBITRATE", 258);
				videoFps = prefs.getInt("VIDEOFPS", 258);
				videoSize = prefs.getInt("VIDEOSIZE", 258);
				recordAudio = prefs.getBoolean("ISRECORDAUDIO", true);
				notifyFloatBar = prefs.getBoolean("ISNOTIFYFLOATBAR", true);
			}
		}
	}
}
