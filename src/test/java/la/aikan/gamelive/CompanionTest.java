/*
 * Robolectric tests that force SDK_INT to 19 before each test, so the app takes its below-Lollipop
 * path through the companion GameLiveService. They check the command bundles the companion
 * receives from float bar taps, the toast shown when it cannot be bound, and that MainActivity
 * offers the bundled APK only while the companion is missing or older.
 */
package la.aikan.gamelive;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.gaoiqing.ficwg.R;

import la.aikan.gameliveservice.GameLiveService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

/** Below Lollipop the app records through the companion service and installs it itself. */
public class CompanionTest extends AppTestBase {
	private static final ComponentName COMPANION = new ComponentName("la.aikan.gameliveservice", "la.aikan.gameliveservice.GameLiveService");

	@Before
	public void belowLollipop() {
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
		// commands is static, so it is cleared to keep one test's commands out of the next.
		GameLiveService.commands.clear();
	}

	private RecordFloatView openBar() {
		// Idling the main looper lets the service's posted work finish before the bar is read.
		LiveService service = Robolectric.buildService(LiveService.class).create().startCommand(0, 1).get();
		shadowOf(Looper.getMainLooper()).idle();
		return service.floatView;
	}

	@Test
	public void recordingCommandsReachTheCompanionInOrder() {
		// Binding to the companion's component now yields the real GameLiveService binder, so the
		// connector's Messenger reaches it.
		shadowOf(app).setComponentNameAndServiceForBindService(COMPANION,
				Robolectric.setupService(GameLiveService.class).onBind(new Intent()));
		RecordFloatView bar = openBar();
		tap(bar.startButton);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		tap(bar.pauseButton);
		tap(bar.playButton);
		// The recorder has to report the broadcast's recordtime value unchanged as its duration.
		app.sendBroadcast(new Intent("la.aikan.gameliveservice.action.SERVICE_RECORDTIME").putExtra("recordtime", 4000000L));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4000000L, GameLiveManager.getInstance().getRecorder().getRecordedDuration());
		// Four seconds keeps the stop above the three-second limit, so it finishes the recording
		// instead of cancelling it.
		bar.elapsedSeconds = 4;
		tap(bar.stopButton);

		assertEquals(Arrays.asList("StartMediaCapture", "PauseMediaCapture", "ResumeMediaCapture", "StopMediaCapture"),
				GameLiveService.commandNames());
		// The start bundle carries a 320x480 size at 30 fps, a bitrate of 3145728 (3 × 1048576), a
		// file path inside the output directory, and audio switched on.
		Bundle start = GameLiveService.commands.get(0);
		assertEquals(320, start.getInt("videowidth"));
		assertEquals(480, start.getInt("videoheight"));
		assertEquals(30, start.getInt("videofps"));
		assertEquals(3145728, start.getInt("videobitrate"));
		assertTrue(start.getString("filename").startsWith(LiveService.getOutputDir()));
		assertTrue(start.getBoolean("isrecordaudio"));
		assertFalse(GameLiveManager.getInstance().getRecorder().isRecording());
	}

	@Test
	public void withoutTheCompanionTheStartToastsAndGivesUp() {
		// With the component unbindable, bindService fails, so the start shows the wait-bind toast
		// and sends nothing.
		shadowOf(app).declareComponentUnbindable(COMPANION);
		RecordFloatView bar = openBar();
		tap(bar.startButton);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		assertEquals(app.getString(R.string.toast_text_wait_bind_service_notify), toastText());
		assertFalse(GameLiveManager.getInstance().getRecorder().isRecording());
		assertFalse(GameLiveManager.getInstance().getRecorder().isStarting());
		assertTrue(GameLiveService.commands.isEmpty());
	}

	@Test
	public void startInstallsTheBundledCompanionOnlyWhenMissingOrOld() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The APK is copied off the main thread, so the test polls until the install intent
		// appears.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(activity.getCacheDir(), "gameliveservice.apk"), apk);
		try (InputStream raw = app.getResources().openRawResource(R.raw.gameliveservice)) {
			assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
		apk.delete();

		// A companion whose versionCode equals the bundled one makes needsServiceInstall false. A
		// second activity then starts nothing and writes no APK.
		PackageInfo companion = new PackageInfo();
		companion.packageName = "la.aikan.gameliveservice";
		companion.versionCode = app.getResources().getInteger(R.integer.gameliveserviceversion);
		shadowOf(app.getPackageManager()).installPackage(companion);
		assertFalse(activity.needsServiceInstall());
		Robolectric.buildActivity(MainActivity.class).setup();
		// The sleep gives the background task time to finish before the looper delivers its
		// result.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(apk.exists());
	}
}
