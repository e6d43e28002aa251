/*
 * Drives MainActivity and its dialogs under Robolectric and checks what a user sees and what gets
 * stored: the first tab, the launch counter, the recordings list, capture, one-time dialogs, the
 * daily update prompt, settings and the crash handler. Most tests launch a fresh activity through
 * start(). The pure settings tests call Settings and CommonUtils directly. The app, server,
 * startServer, setOnline, toastText and waitFor members come from AppTestBase, and singletons such
 * as GameLiveManager and ThumbnailCache are read after the activity has run. Quality levels appear
 * as 257, 258 and 259, which the last test ties to the high, low and middle labels.
 */
package la.aikan.gamelive;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.gaoiqing.ficwg.R;

import la.aikan.standin.StandInDownloads;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainScreenTest extends AppTestBase {
	/**
	 * Computed once when the class loads, in the yyyyMMdd form that the stat preference names and
	 * the showUpDlg value use.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());

	/**
	 * setup() runs the activity through create, start, resume and visible, so everything done at
	 * launch has happened before this returns.
	 */
	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void appStartsOnTheVideoTabCountsALaunchAndDropsLeftoverTmpFiles() throws Exception {
		// A leftover ".tmp" file in the output directory must be deleted during launch.
		File leftover = new File(LiveService.getOutputDir(), "old.mp4.tmp");
		Files.write(leftover.toPath(), new byte[] { 1 });
		MainActivity activity = start();
		assertEquals(0, ((ViewFlipper) activity.findViewById(R.id.viewFlipper)).getDisplayedChild());
		// Launch counts live in a preferences file named "_stat_date_" plus the day, so one launch
		// today reads back as 1.
		assertEquals(1, app.getSharedPreferences("_stat_date_" + TODAY, 0).getInt("_launch_app_", 0));
		assertFalse(leftover.exists());
		// During startup the activity must register itself as the manager's callback.
		assertSame(activity, GameLiveManager.getInstance().getCallback());
	}

	@Test
	public void tabButtonsFlipBetweenVideosAndSettings() {
		MainActivity activity = start();
		ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.viewFlipper);
		// Child 0 of the flipper is the video list and child 1 the settings page.
		activity.findViewById(R.id.imageButtonSetting).performClick();
		assertEquals(1, flipper.getDisplayedChild());
		activity.findViewById(R.id.imageButtonMyVideo).performClick();
		assertEquals(0, flipper.getDisplayedChild());
	}

	/**
	 * Writes a three-byte file with a chosen modification time and registers a 16x9 frame for its
	 * path with the shadow retriever, so thumbnail extraction finds an image.
	 */
	private File recorded(String name, long modified) throws Exception {
		File f = new File(LiveService.getOutputDir(), name);
		Files.write(f.toPath(), new byte[] { 1, 2, 3 });
		f.setLastModified(modified);
		ShadowMediaMetadataRetriever.addFrame(f.getPath(), 1, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
		return f;
	}

	@Test
	public void videoListShowsRecordingsNewestFirstWithThumbnailsPlaysAndDeletes() throws Exception {
		// Only the timestamps differ, so the order comes from modification time and b.mp4, being
		// newer, must be item 0.
		File older = recorded("a.mp4", 1000000000000L);
		File newer = recorded("b.mp4", 1100000000000L);
		// A non-mp4 file in the same folder must not be listed, which keeps the expected count at
		// 2.
		Files.write(new File(LiveService.getOutputDir(), "notes.txt").toPath(), new byte[] { 1 });
		MainActivity activity = start();
		ListView list = (ListView) activity.findViewById(R.id.listViewVideo);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(newer.getPath(), list.getAdapter().getItem(0));
		// The thumbnail cache is queried by bare file name for the cache file and by full path for
		// the bitmap.
		assertNotNull(ThumbnailCache.getInstance().getCacheFile("a.mp4"));
		assertNotNull(ThumbnailCache.getInstance().getBitmap(newer.getPath()));
		// A ListView has no child views until it is measured and laid out, so getChildAt would
		// return null without these two calls.
		list.measure(0, 0);
		list.layout(0, 0, 320, 400);
		assertEquals("b.mp4", ((TextView) list.getChildAt(0).findViewById(R.id.textViewVideoName)).getText().toString());

		// Clicking a row must start a view intent of type video/mp4 on that file's path.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/mp4", play.getType());
		assertEquals(newer.getPath(), play.getData().getPath());

		// A long click on row 1, the older file, must delete the file, drop its cached thumbnail
		// and shrink the list to one entry.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		assertFalse(older.exists());
		assertNull(ThumbnailCache.getInstance().getCacheFile("a.mp4"));
		assertEquals(1, ((ListView) activity.findViewById(R.id.listViewVideo)).getAdapter().getCount());

		// the My-videos screen lists them too, as soon as it is shown
		MyVideoActivity videos = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
		assertEquals(1, ((ListView) videos.findViewById(R.id.listViewVideo)).getAdapter().getCount());
	}

	@Test
	public void captureOpensTheBarButBelowLollipopWithoutRootShowsHelp() {
		MainActivity activity = start();
		activity.findViewById(R.id.imageButtonCapture).performClick();
		// At the default SDK level the capture button starts LiveService.
		assertEquals(LiveService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

		// With SDK_INT forced to 19 and no root, the same button must show HelpDialog and start no
		// service.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
		activity.findViewById(R.id.imageButtonCapture).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof HelpDialog);
		assertNull(shadowOf(activity).getNextStartedService());
	}

	@Test
	public void noticeDialogShowsOnceOnAListedBrand() {
		// The notice dialog depends on Build.BRAND, so a listed brand is set before launch.
		ShadowBuild.setBrand("OPPO");
		start();
		assertTrue(ShadowDialog.getLatestDialog() instanceof NoticeDialog);
		// After the reset, a second launch must show nothing, so whether the notice was already
		// shown has to be stored.
		ShadowDialog.reset();
		start();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void dailyUpdatePromptShowsOnceADayAndItsButtonDownloads() throws Exception {
		startServer();
		setOnline(true);
		// Preloads the update manager's cache with update flag 1, a newer version, a download URL
		// and two URL-encoded description lines, so the prompt can appear without any server
		// reply.
		app.getSharedPreferences("_update_mgr_", 0).edit().putString("curVer", "1.0.0").putInt("updateFlag", 1)
				.putString("newVer", "1.1.0").putString("newUrl", "http://downloads.example/gamelive-1.1.0.apk")
				.putInt("descCount", 2).putString("desc_0", java.net.URLEncoder.encode("新增暂停录制", "UTF-8"))
				.putString("desc_1", java.net.URLEncoder.encode("修复部分机型无法保存视频的问题", "UTF-8")).commit();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		VersionDialog dialog = (VersionDialog) ShadowDialog.getLatestDialog();
		// The description lines are decoded, numbered from 1 and joined with newlines.
		assertEquals("1. 新增暂停录制\n2. 修复部分机型无法保存视频的问题", ((TextView) dialog.findViewById(R.id.textViewMessage)).getText().toString());
		// showUpDlg holds the day the prompt last appeared, and a later start on the same day
		// reads it and stays silent.
		assertEquals(TODAY, GameLiveManager.getInstance().getPreferences().getString("showUpDlg", ""));
		// the screen going off and on while the prompt is open leaves that one prompt alone
		controller.pause().resume();
		// Pausing and resuming with the prompt open must not stack a second dialog.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.button_update).performClick();
		// Idling the main looper lets the click's posted work reach the download records, where
		// the first request gets id 1.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("http://downloads.example/gamelive-1.1.0.apk", StandInDownloads.requests.get(1L).toString());
		ShadowDialog.reset();
		// After the reset, neither a resume nor a fresh launch on the same day brings the prompt
		// back.
		controller.pause().resume();
		assertNull(ShadowDialog.getLatestDialog());
		start();
		assertNull(ShadowDialog.getLatestDialog());
	}

	/**
	 * Opens the dialog for one settings row, picks a level, confirms with OK and runs the main
	 * looper so the row's text and stored value update; it relies on the latest dialog being the
	 * one just opened.
	 */
	private static void choose(MainActivity activity, int row, int level) {
		activity.findViewById(row).performClick();
		BitrateSettingDialog dialog = (BitrateSettingDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(level).performClick();
		dialog.findViewById(R.id.settting_button_video_select_ok).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsArePersistedAndFeedTheNextRecording() {
		MainActivity activity = start();
		activity.findViewById(R.id.imageButtonSetting).performClick();
		List<String> calls = new ArrayList<String>();
		// A dynamic proxy acts as the recorder, logging each method name and returning true for
		// boolean methods and null otherwise, so settings changes that reach a recorder can run.
		GameLiveManager.getInstance().setRecorder((LiveServiceCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { LiveServiceCallback.class }, (proxy, method, args) -> {
					calls.add(method.getName());
					return method.getReturnType() == boolean.class ? true : null;
				}));
		((android.widget.Switch) activity.findViewById(R.id.button_switch_video_default)).setChecked(false);
		// Turning the default switch off must toast that the change applies to the next recording,
		// and must enable the bitrate row.
		assertEquals(app.getString(R.string.toast_text_setting_next_notify), toastText());
		assertTrue(activity.findViewById(R.id.settting_layout_bitrate).isEnabled());

		choose(activity, R.id.settting_layout_bitrate, R.id.settting_layout_video_bitrate_high);
		// The fps row reuses the bitrate level ids, so the low id selects the low frame rate.
		choose(activity, R.id.settting_layout_fps, R.id.settting_layout_video_bitrate_low);
		choose(activity, R.id.settting_layout_size, R.id.settting_layout_video_bitrate_high);
		((android.widget.Switch) activity.findViewById(R.id.button_switch_audio_record)).setChecked(false);

		assertEquals("高", ((TextView) activity.findViewById(R.id.settting_text_bitrate)).getText().toString());
		assertEquals("低", ((TextView) activity.findViewById(R.id.settting_text_fps)).getText().toString());
		// Reloading from preferences shows the choices were saved: high bitrate gives 6291456, low
		// fps gives 15, and high size keeps a 1080x1920 screen as is.
		Settings.init(app);
		assertEquals(6291456, CommonUtils.getBitrate());
		assertEquals(15, CommonUtils.getFrameRate());
		assertArrayEquals(new int[] { 1080, 1920 }, CommonUtils.pickResolution(1080, 1920));
		assertFalse(Settings.isRecordAudio());

		// back to the default quality: every level returns to middle
		((android.widget.Switch) activity.findViewById(R.id.button_switch_video_default)).setChecked(true);
		// With default on, every level reads as middle again: bitrate 3145728, and 1080x1920 steps
		// down one preset to 720x1280.
		Settings.init(app);
		assertEquals(3145728, CommonUtils.getBitrate());
		assertArrayEquals(new int[] { 720, 1280 }, CommonUtils.pickResolution(1080, 1920));
	}

	@Test
	public void crashLogIsWrittenAndARecordingPaused() throws Exception {
		start();
		List<String> calls = new ArrayList<String>();
		GameLiveManager.getInstance().setRecorder((LiveServiceCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { LiveServiceCallback.class }, (proxy, method, args) -> {
					calls.add(method.getName());
					return null;
				}));
		// Calling the default handler directly exercises the app's own handler, which must pause
		// the recording once and write one log file under gamelive holding the message and the
		// version name.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		assertEquals(List.of("pauseRecording"), calls);
		File[] logs = new File(Environment.getExternalStorageDirectory(), "gamelive").listFiles();
		assertEquals(1, logs.length);
		String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
		assertTrue(log.contains("boom"));
		assertTrue(log.contains("STACK_VERSION_NAME=1.0.0"));
	}

	@Test
	public void resolutionStepsDownByQualityWithinThePresets() {
		// Trace at an 800x1300 screen: high (257) gives the largest preset that fits, 720x1280;
		// middle (258) steps one down to 480x800; low (259) gives 320x480; an unknown level such
		// as 999 gives the smallest preset.
		Settings.setVideoSize(257);
		assertArrayEquals(new int[] { 720, 1280 }, CommonUtils.pickResolution(800, 1300));
		Settings.setVideoSize(258);
		assertArrayEquals(new int[] { 480, 800 }, CommonUtils.pickResolution(800, 1300));
		// A screen already at the smallest preset stays there at middle.
		assertArrayEquals(new int[] { 320, 480 }, CommonUtils.pickResolution(320, 480));
		// middle with no room to step one down steps two, clamped to the smallest
		assertArrayEquals(new int[] { 320, 480 }, CommonUtils.pickResolution(480, 800));
		Settings.setVideoSize(259);
		assertArrayEquals(new int[] { 320, 480 }, CommonUtils.pickResolution(800, 1300));
		// Low on 1080x1920 steps two presets down, past 720x1280 to 480x800.
		assertArrayEquals(new int[] { 480, 800 }, CommonUtils.pickResolution(1080, 1920));
		Settings.setVideoSize(999);
		assertArrayEquals(new int[] { 320, 480 }, CommonUtils.pickResolution(1080, 1920));
	}

	@Test
	public void bitrateAndFrameRateIgnoreLevelsWhileDefaultIsOn() {
		// While the default flag is on, stored levels are ignored, so the readings stay 3145728
		// and 30 fps.
		Settings.setVideoBitrate(259);
		Settings.setVideoFps(257);
		assertEquals(3145728, CommonUtils.getBitrate());
		assertEquals(30, CommonUtils.getFrameRate());
		Settings.setVideoTypeDefault(false);
		// With default off, low bitrate gives 1048576 and fps level 257 gives 60, while level 258
		// gives 3145728 and 30 again.
		assertEquals(1048576, CommonUtils.getBitrate());
		assertEquals(60, CommonUtils.getFrameRate());
		Settings.setVideoBitrate(258);
		Settings.setVideoFps(258);
		assertEquals(3145728, CommonUtils.getBitrate());
		assertEquals(30, CommonUtils.getFrameRate());

		SettingView view = new SettingView();
		// getQualityLabel maps 257 to high and 259 to low, and any other value, 1 here, to middle.
		assertEquals(R.string.setting_video_text_high, view.getQualityLabel(257));
		assertEquals(R.string.setting_video_text_low, view.getQualityLabel(259));
		assertEquals(R.string.setting_video_text_midde, view.getQualityLabel(1));
	}
}
