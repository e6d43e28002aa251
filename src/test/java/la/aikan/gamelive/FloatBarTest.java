package la.aikan.gamelive;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaMuxer;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import com.gaoiqing.ficwg.R;

import la.aikan.standin.StandInMediaStore;
import la.aikan.standin.StandInScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FloatBarTest extends AppTestBase {
	private MainActivity activity;
	private LiveService service;
	private RecordFloatView bar;

	/** Starts the app and opens the float bar through the capture button, as the user would. */
	private void openBar() {
		Settings.setRecordAudio(false);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.imageButtonCapture).performClick();
		Intent intent = shadowOf(activity).getNextStartedService();
		service = Robolectric.buildService(LiveService.class, intent).create().startCommand(0, 1).get();
		bar = service.recordingHelper;
	}

	/** Taps a float bar button: a down and an up, which its gesture detector reads as a tap. */
	private static void tap(View button) {
		// apart from any earlier tap, so that no two read as a double tap
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ScreenRecorder recorder() {
		return ReflectionHelpers.getField(service, "recorder");
	}

	/** Start button, consent granted, the session started and the screen showing frames. */
	private ScreenRecorder startRecording() throws Exception {
		Intent consent = shadowOf(app).getNextStartedActivity();
		assertEquals(StartCaptureScreenActivity.class.getName(), consent.getComponent().getClassName());
		StartCaptureScreenActivity capture = Robolectric.buildActivity(StartCaptureScreenActivity.class, consent).setup().get();
		shadowOf(capture).receiveResult(shadowOf(capture).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		ScreenRecorder recorder = recorder();
		waitFor(() -> StandInScreen.showFrames(recorder, 2));
		waitFor(() -> recorder.recordTime > 0);
		return recorder;
	}

	private File video(ScreenRecorder recorder) {
		return new File((String) ReflectionHelpers.getField(recorder, "filePath"));
	}

	@Test
	public void startRecordsThroughConsentAndCountsAVideoStart() throws Exception {
		openBar();
		ScreenRecorder recorder = startRecording();
		assertTrue(service.isRecording());
		assertFalse(service.isStarting());
		assertEquals(View.VISIBLE, bar.pauseButton.getVisibility());
		assertTrue(recorder.muxerStarted);
		assertTrue(new File(video(recorder).getPath() + ".tmp").length() > 0);
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		assertEquals(1, app.getSharedPreferences("_stat_date_" + today, 0).getInt("_video_start_", 0));
	}

	@Test
	public void pauseThenResumeKeepsTheFile() throws Exception {
		openBar();
		ScreenRecorder recorder = startRecording();
		tap(bar.pauseButton);
		waitFor(() -> recorder.paused);
		assertTrue(recorder.paused);
		assertEquals(View.VISIBLE, bar.playButton.getVisibility());
		assertTrue(new File(video(recorder).getPath() + ".tmp").exists());
		tap(bar.playButton);
		waitFor(() -> !recorder.paused);
		assertFalse(recorder.paused);
		assertEquals(View.VISIBLE, bar.pauseButton.getVisibility());
		assertTrue(service.isRecording());
	}

	@Test
	public void stopAfterThreeSecondsSavesTheVideo() throws Exception {
		openBar();
		ScreenRecorder recorder = startRecording();
		File mp4 = video(recorder);
		bar.elapsedSeconds = 3;
		tap(bar.stopButton);
		assertEquals(app.getString(R.string.toast_text_video_save), toastText());
		waitFor(() -> mp4.exists());
		assertTrue(mp4.length() > 0);
		assertFalse(new File(mp4.getPath() + ".tmp").exists());
		assertFalse(service.isRecording());
		assertEquals(mp4.getPath(), StandInMediaStore.rows.get(0).getAsString("_data"));
		assertEquals(View.VISIBLE, bar.startButton.getVisibility());
		// a saved video is counted, and the bar can start again
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		assertEquals(1, app.getSharedPreferences("_stat_date_" + today, 0).getInt("_video_succeed_", 0));
		assertNotSame(recorder, startRecording());
	}

	@Test
	public void stopUnderThreeSecondsCancels() throws Exception {
		openBar();
		ScreenRecorder recorder = startRecording();
		File mp4 = video(recorder);
		tap(bar.stopButton);
		assertEquals(app.getString(R.string.toast_text_video_short), toastText());
		waitFor(() -> !new File(mp4.getPath() + ".tmp").exists());
		assertFalse(new File(mp4.getPath() + ".tmp").exists());
		assertFalse(mp4.exists());
		assertFalse(service.isRecording());
	}
}
