package la.aikan.gamelive;

import android.content.Intent;

/**
 * What the app's screens and the float bar may ask of the running LiveService.
 */
public interface LiveServiceCallback {
	/**
	 * Starting covers the time from a start request until the recording runs or the start gives
	 * up.
	 */
	public boolean isStarting();
	public void setStarting(boolean starting);
	public boolean isRecording();
	public boolean hasProjection();
	public boolean onProjectionResult(int resultCode, Intent data);
	public ProjectionHolder getProjectionHolder();
	public void startRecording();
	public void pauseRecording();
	public void resumeRecording();
	public void stopRecording();
	public void openMainTab();
	public void finishRecording();
	public void cancelRecording();
	/**
	 * Microseconds: 4,000,000 is four seconds.
	 */
	public long getRecordedDuration();
}
