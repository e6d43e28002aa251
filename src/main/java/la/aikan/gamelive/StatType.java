/*
 * Names the three counted events and maps each to the key its daily total uses in StatManager's
 * per-day files.
 */
package la.aikan.gamelive;

public enum StatType {
	STAT_LAUNCH_APP(1),

	STAT_VIDEO_START(2),

	STAT_VIDEO_SUCCEED(3);

	private int code;

	private StatType(int code) {
		this.code = code;
	}

	public String getStorageKey() {
		String key = "";

		switch (code) {
		case 1:
			key = "_launch_app_";
			break;

		case 2:
			key = "_video_start_";
			break;

		case 3:
			key = "_video_succeed_";
			break;
		}

		return key;
	}
}
