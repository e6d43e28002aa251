/*
 * Robolectric tests of the float bar on the path with a consent screen. Each test opens the bar
 * through MainActivity's capture button and runs LiveService with the intent it started. It then
 * taps the bar's buttons and feeds frames and sound through StandInScreen, so the ScreenRecorder
 * writes a real file. The tests cover pause and resume, save versus cancel around three seconds,
 * the close warning, the auto-saves at one hour and on low storage, the pause on a call or on
 * screen off, dragging, and SampleWriter's ordering.
 */
package la.aikan.gamelive;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.gaoiqing.ficwg.R;

import la.aikan.standin.StandInMediaStore;
import la.aikan.standin.StandInScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FloatBarTest extends AppTestBase {
	/**
	 * activity, service and bar are set by openBar, which every test calls first.
	 */
	private MainActivity activity;
	private LiveService service;
	private RecordFloatView bar;

	/** Starts the app and opens the float bar through the capture button, as the user would. */
	private void openBar() {
		// Sound is switched on before the activity starts, so every recording here includes a
		// microphone encoder unless a test's shadow refuses the microphone.
		Settings.setRecordAudio(true);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Robolectric does not run a started service by itself, so the intent the click started is
		// taken and fed to a service built here.
		activity.findViewById(R.id.imageButtonCapture).performClick();
		Intent intent = shadowOf(activity).getNextStartedService();
		service = Robolectric.buildService(LiveService.class, intent).create().startCommand(0, 1).get();
		bar = service.floatView;
	}

	private ScreenRecorder recorder() {
		// The service's recorder field is read fresh on each call, since a stop followed by a new
		// start replaces it.
		return ReflectionHelpers.getField(service, "recorder");
	}

	/** Start button, consent granted and the session started; the screen has shown nothing yet. */
	private ScreenRecorder consent() {
		tap(bar.startButton);
		// Start launches StartCaptureScreenActivity. The activity that one launches in turn is
		// answered with RESULT_OK and an empty intent, which stands for the user's consent.
		Intent consent = shadowOf(app).getNextStartedActivity();
		assertEquals(StartCaptureScreenActivity.class.getName(), consent.getComponent().getClassName());
		StartCaptureScreenActivity capture = Robolectric.buildActivity(StartCaptureScreenActivity.class, consent).setup().get();
		shadowOf(capture).receiveResult(shadowOf(capture).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		// 100 ms of looper time lets the delayed session start run.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		return recorder();
	}

	/** The session started and the screen showing frames. */
	private ScreenRecorder startRecording() throws Exception {
		ScreenRecorder recorder = consent();
		// waitFor repeats showFrames until it returns true.
		waitFor(() -> StandInScreen.showFrames(recorder, 2));
		// with sound on, the muxer starts once the microphone's encoder is in; the screen goes on
		waitFor(() -> recorder.muxerStarted);
		StandInScreen.showFrames(recorder, 2);
		// This waits until the recorder reports a positive record time.
		waitFor(() -> recorder.recordTime > 0);
		// lets the recorder's thread hand over the last frame's time too
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		return recorder;
	}

	private File video(ScreenRecorder recorder) {
		// filePath is the final .mp4 path. While recording, the data goes to the same path plus
		// .tmp, as the assertions below check.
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
		// Stats live in one SharedPreferences file per day, named _stat_date_ followed by today's
		// yyyyMMdd.
		assertEquals(1, app.getSharedPreferences("_stat_date_" + today, 0).getInt("_video_start_", 0));
	}

	@Test
	public void pauseThenResumeKeepsTheFile() throws Exception {
		openBar();
		ScreenRecorder recorder = startRecording();
		tap(bar.pauseButton);
		// waitFor gives up silently after five seconds, so the assertion that follows is what
		// fails the test if the pause never came.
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
		// Three seconds puts the bar at the save threshold. Without this, as in
		// stopUnderThreeSecondsCancels, the stop cancels.
		bar.elapsedSeconds = 3;
		// the recorder's thread is still busy when stop is tapped, as on a loaded phone
		recorder.handler.post(() -> {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
		});
		tap(bar.stopButton);
		// This is checked right after the tap with no waitFor, so the file has to be finished by
		// the time the stop is handled, even with the recorder's thread busy.
		assertTrue(mp4.exists());
		assertFalse(new File(mp4.getPath() + ".tmp").exists());
		assertEquals(app.getString(R.string.toast_text_video_save), toastText());
		// the video begins with the screen's first frame, queued before the muxer started
		byte[] saved = java.nio.file.Files.readAllBytes(mp4.toPath());
		int first = 0;
		// Scans past the zero bytes to the first non-zero one, which has to be 1 for the screen's
		// first frame to come first.
		while (saved[first] == 0)
			first++;
		assertEquals(1, saved[first]);
		assertFalse(service.isRecording());
		// The saved file is registered with the media store, so the first row's _data column holds
		// its path.
		assertEquals(mp4.getPath(), StandInMediaStore.rows.get(0).getAsString("_data"));
		assertEquals(View.VISIBLE, bar.startButton.getVisibility());
		// a saved video is counted, and the bar can start again
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		assertEquals(1, app.getSharedPreferences("_stat_date_" + today, 0).getInt("_video_succeed_", 0));
		// A second start has to create a new ScreenRecorder, so every session gets its own.
		assertNotSame(recorder, startRecording());
	}

	@Test
	public void soundBeforeTheScreensFirstFrameLeavesTheLaterSoundInTheVideo() throws Exception {
		openBar();
		ScreenRecorder recorder = consent();
		// Waits until the audio side exists, so both encoders can be fed by hand.
		waitFor(() -> recorder.audioRecord != null);
		MediaCodec video = ReflectionHelpers.getField(recorder, "videoEncoder");
		MediaCodec audio = ReflectionHelpers.getField(recorder, "audioEncoder");
		// both encoders are in, so the muxer starts, and the microphone speaks before the screen does
		StandInScreen.encode(video, MediaFormat.MIMETYPE_VIDEO_AVC, 0);
		StandInScreen.encode(audio, MediaFormat.MIMETYPE_AUDIO_AAC, 2);
		StandInScreen.encode(video, MediaFormat.MIMETYPE_VIDEO_AVC, 2);
		StandInScreen.encode(audio, MediaFormat.MIMETYPE_AUDIO_AAC, 2);
		bar.elapsedSeconds = 3;
		tap(bar.stopButton);
		// Sound samples here are zero bytes and frames are not, as the refused-microphone test
		// relies on. So 64 trailing zero bytes show that the last sound batch was written after
		// the frames.
		byte[] saved = java.nio.file.Files.readAllBytes(video(recorder).toPath());
		// the video ends with the sound that came after the screen's frames
		assertArrayEquals(new byte[64], java.util.Arrays.copyOfRange(saved, saved.length - 64, saved.length));
	}

	/** A microphone the app may not use: its AudioRecord never initialized, so it refuses to start and to stop. */
	@Implements(AudioRecord.class)
	public static class RefusedMicrophone {
		/**
		 * A positive minimum buffer size lets the app build its AudioRecord; only starting and
		 * stopping then fail, each with the exception an uninitialized AudioRecord throws.
		 */
		@Implementation
		protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
			return 4096;
		}

		@Implementation
		protected void startRecording() {
			throw new IllegalStateException("startRecording() called on an uninitialized AudioRecord.");
		}

		@Implementation
		protected void stop() {
			throw new IllegalStateException("stop() called on an uninitialized AudioRecord.");
		}
	}

	@Test
	@Config(shadows = RefusedMicrophone.class)
	public void aRefusedMicrophoneRecordsTheScreenAloneAndStillSaves() throws Exception {
		openBar();
		// Even with the microphone refused, startRecording completes, so the muxer starts without
		// any sound track to wait for.
		ScreenRecorder recorder = startRecording();
		bar.elapsedSeconds = 3;
		tap(bar.stopButton);
		// The loop below requires every byte to be non-zero, which means no zero-filled sound
		// sample reached the file.
		byte[] saved = java.nio.file.Files.readAllBytes(video(recorder).toPath());
		// only the screen's frames, no silent sound blocks from an unfed encoder
		for (byte b : saved)
			assertNotEquals(0, b);
	}

	@Test
	public void stopUnderThreeSecondsCancels() throws Exception {
		openBar();
		ScreenRecorder recorder = startRecording();
		File mp4 = video(recorder);
		// elapsedSeconds stays as openBar left it, below three, so the stop cancels: a short-video
		// toast, and neither the .tmp nor the .mp4 is left.
		tap(bar.stopButton);
		assertEquals(app.getString(R.string.toast_text_video_short), toastText());
		// The .tmp file may be removed after the tap returns, hence the wait.
		waitFor(() -> !new File(mp4.getPath() + ".tmp").exists());
		assertFalse(new File(mp4.getPath() + ".tmp").exists());
		assertFalse(mp4.exists());
		assertFalse(service.isRecording());
	}

	@Test
	public void closeWarnsFirstThenSavesAndStopsTheServiceWithinTwoSeconds() throws Exception {
		openBar();
		ScreenRecorder recorder = startRecording();
		bar.elapsedSeconds = 3;
		// The first close only warns with a toast and keeps recording. A second close within two
		// seconds saves, ends the recording and stops LiveService.
		tap(bar.closeButton);
		assertEquals(app.getString(R.string.toast_text_close_notify), toastText());
		assertTrue(service.isRecording());
		tap(bar.closeButton);
		assertFalse(service.isRecording());
		assertEquals(LiveService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// The video may be finished only after the service has stopped, so the test waits for it.
		waitFor(() -> video(recorder).exists());
		assertTrue(video(recorder).exists());
	}

	@Test
	public void moreOpensTheVideoTabAndTheLogoSwapsTheMiniBar() {
		openBar();
		// More opens MainActivity with the extra tabid set to 0, the video list tab.
		tap(bar.moreButton);
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(0, main.getExtras().get("tabid"));
		// The logo collapses the full bar into the mini bar, and tapping the mini bar expands it
		// back.
		tap(bar.logoButton);
		assertEquals(View.GONE, bar.fullBar.getVisibility());
		assertEquals(View.VISIBLE, bar.miniBar.getVisibility());
		tap(bar.miniBar);
		assertEquals(View.VISIBLE, bar.fullBar.getVisibility());
		assertEquals(View.GONE, bar.miniBar.getVisibility());
	}

	private void drag(View handle, float toX, float toY) {
		// Like tap, it first lets 400 ms pass. It then sends a down at (10, 10), one move to the
		// target, and an up there 900 ms after the down.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
		long now = SystemClock.uptimeMillis();
		handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		handle.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, toX, toY, 0));
		handle.dispatchTouchEvent(MotionEvent.obtain(now, now + 900, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	@Test
	public void dragMovesTheBarAndReleaseSnapsToTheNearerEdge() {
		openBar();
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) bar.getLayoutParams();
		// Releasing right of the middle snaps x to the display width, so width - 20 ends at x =
		// width. Releasing at 30 snaps to x = 0, and dragging is cleared on each release.
		int width = bar.windowManager.getDefaultDisplay().getWidth();
		drag(bar.timeText, width - 20, 200);
		assertEquals(width, params.x);
		assertFalse(bar.dragging);
		drag(bar.timeText, 30, 200);
		assertEquals(0, params.x);
	}

	@Test
	public void timerShowsMinutesAndSavesByItselfAtOneHourAndOnLowStorage() throws Exception {
		openBar();
		ScreenRecorder recorder = startRecording();
		// recordTime is in microseconds: 65 × 1000000 shows as 01:05 after the next one-second
		// tick.
		recorder.recordTime = 65 * 1000000L;
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals("01:05", bar.timeText.getText().toString());

		// 3600 seconds reaches the one-hour limit, so the next tick saves on its own and shows the
		// auto-save toast.
		recorder.recordTime = 3600 * 1000000L;
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(app.getString(R.string.toast_text_video_auto_save), toastText());
		assertFalse(service.isRecording());
		waitFor(() -> video(recorder).exists());
		assertTrue(video(recorder).exists());

		ScreenRecorder second = startRecording();
		// 100 blocks with 5 free and 5 available, against the 100000 set in AppTestBase, leaves
		// the output folder nearly full. The next tick then saves with the low-disk toast.
		ShadowStatFs.registerStats(new File(LiveService.getOutputDir()), 100, 5, 5);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(app.getString(R.string.toast_text_disk_insufficient_save), toastText());
		assertFalse(service.isRecording());
		// and with so little room the start button refuses
		tap(bar.startButton);
		assertEquals(app.getString(R.string.toast_text_disk_insufficient_notify), toastText());
		// The refusal comes before the starting flag is set, so the bar is left ready to try
		// again.
		assertFalse(service.isStarting());
	}

	@Test
	public void aCallOrTheScreenGoingOffPausesTheRecording() throws Exception {
		openBar();
		ScreenRecorder recorder = startRecording();
		// A ringing state reaches the service's phone receiver, which shows the paused state; the
		// recorder's pause follows a little later, hence the wait.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		waitFor(() -> recorder.paused);
		assertTrue(recorder.paused);
		assertEquals(View.VISIBLE, bar.playButton.getVisibility());
		tap(bar.playButton);
		waitFor(() -> !recorder.paused);
		// Screen off leads to the same paused state through the screen receiver, and the recording
		// stays open throughout.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		waitFor(() -> recorder.paused);
		assertTrue(recorder.paused);
		assertTrue(service.isRecording());
	}

	@Test
	public void companionServiceOffEndsTheRecordingAsStopDoes() throws Exception {
		openBar();
		ScreenRecorder recorder = startRecording();
		// Five seconds is above the three-second limit, so the service-off broadcast saves instead
		// of cancelling.
		bar.elapsedSeconds = 5;
		app.sendBroadcast(new Intent("la.aikan.gameliveservice.action.SERVICE_OFF"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(service.isRecording());
		assertEquals(View.VISIBLE, bar.startButton.getVisibility());
		waitFor(() -> video(recorder).exists());
		assertTrue(video(recorder).exists());
	}

	@Test
	public void sampleWriterWritesPendingSamplesFirstAndInOrder() throws Exception {
		File out = new File(app.getCacheDir(), "pending.mp4");
		// The muxer is not started yet, so added samples have to wait in the writer's pending
		// list.
		MediaMuxer muxer = new MediaMuxer(out.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		SampleWriter writer = new SampleWriter(muxer);
		assertFalse(writer.hasPendingSamples());
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		info.set(0, 2, 1, MediaCodec.BUFFER_FLAG_KEY_FRAME);
		ByteBuffer reused = ByteBuffer.wrap(new byte[] { 1, 2 });
		// The same BufferInfo object is changed again below, so the writer has to copy the info as
		// well as the bytes.
		writer.addPendingSample(0, reused, info, 1);
		// the codec reuses its buffer once released: the writer must have kept a copy
		reused.clear();
		reused.put(new byte[] { 3, 4 }).flip();
		info.set(0, 2, 2, 0);
		// The second sample, bytes 3 and 4 at time 2 with no flags, comes through the same reused
		// buffer.
		writer.addPendingSample(0, reused, info, 1);
		assertTrue(writer.hasPendingSamples());

		android.media.MediaFormat format = android.media.MediaFormat.createVideoFormat("video/avc", 320, 480);
		int track = muxer.addTrack(format);
		muxer.start();
		// Pending samples have to go out before any new one, so the file's last six bytes read 1,
		// 2, 3, 4 and then 5, 6.
		writer.writePendingSamples();
		assertFalse(writer.hasPendingSamples());
		muxer.writeSampleData(track, ByteBuffer.wrap(new byte[] { 5, 6 }), info);
		muxer.stop();
		byte[] written = java.nio.file.Files.readAllBytes(out.toPath());
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6 }, java.util.Arrays.copyOfRange(written, written.length - 6, written.length));
	}
}
