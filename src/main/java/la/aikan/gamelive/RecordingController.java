/*
 * Contract LiveService uses for either recorder: prepare a file at display size, then pause,
 * resume, stop or cancel.
 */
package la.aikan.gamelive;

public interface RecordingController {
	public void prepare(String filename, int width, int height, int bpp, boolean landscape, boolean enableAudio);
	public void stop();
	public String stopAndGetPath();
	public void cancel();
	public void pause();
	public void resume();
	public void setRecordTime(long minutes);
	public long getDuration();
}
