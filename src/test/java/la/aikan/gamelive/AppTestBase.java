package la.aikan.gamelive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.gaoiqing.ficwg.R;

import la.aikan.standin.StandInDownloads;
import la.aikan.standin.StandInMediaStore;
import la.aikan.standin.StandInScreen;
import la.aikan.standin.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * Shared set-up: fresh app singletons, free storage, the host stand-ins, and helpers to wait for
 * background work and to read the app's overlay toasts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { StandInScreen.class, StandInDownloads.class })
public abstract class AppTestBase {
	protected Application app;
	protected StubServer server;

	@Before
	public void resetApp() {
		app = RuntimeEnvironment.getApplication();
		// Fresh singletons for each test, so no state, such as a recorder, carries over in the
		// same JVM.
		ReflectionHelpers.setStaticField(GameLiveManager.class, "instance", null);
		UpdateManager.instance = new UpdateManager();
		UpdateManager2.instance = new UpdateManager2();
		ThumbnailCache.instance = new ThumbnailCache();
		ReflectionHelpers.setStaticField(CommonUtils.class, "tempCleaned", false);
		// StatManager keeps its instance; only its context is cleared.
		StatManager.instance.setContext(null);
		Settings.init(app);
		StandInDownloads.reset();
		// Saved videos are inserted into this provider under the authority media.
		Robolectric.setupContentProvider(StandInMediaStore.class, "media");
		// Plenty of free blocks, so low-storage checks do not stop a recording; a test lowers it
		// to 5 to trigger them.
		ShadowStatFs.registerStats(new java.io.File(LiveService.getOutputDir()), 100000, 100000, 100000);
	}

	@After
	public void stopServer() throws Exception {
		// Tests lower SDK_INT to 19; this puts 35 back for the next test.
		ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 35);
		if (server != null)
			server.stop();
	}

	// Any test that starts it has it stopped in stopServer.
	protected void startServer() throws Exception {
		server = StubServer.startAsProxy();
	}

	protected void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		// Both mobile and Wi-Fi are set, so a check on either type sees the same state.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
					online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, state));
		}
	}

	/** Runs the main looper until the condition holds, for up to five seconds. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds of 10 ms make the five seconds: the sleep lets background threads work, the
		// idle runs posted work. A time-out returns quietly, so callers assert afterwards.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One more idle runs what was posted as the condition came true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a float bar button: a down and an up, which its gesture detector reads as a tap. */
	protected static void tap(View button) {
		// apart from any earlier tap, so that no two read as a double tap
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
		// Down and up are 50 ms apart, too short for a long press.
		long now = android.os.SystemClock.uptimeMillis();
		// At (10, 10), inside the button.
		button.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		button.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the newest ToastView on screen, or null. */
	protected String toastText() {
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		String text = null;
		// The last ToastView found wins, taken as the newest.
		for (View view : ((ShadowWindowManagerImpl) shadowOf(wm)).getViews()) {
			if (view instanceof ToastView)
				text = ((TextView) view.findViewById(R.id.toast_text)).getText().toString();
		}
		return text;
	}
}
