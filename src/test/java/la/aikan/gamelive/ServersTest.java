/*
 * Checks the jobs that call network endpoints, all answered by the server from AppTestBase: the
 * update check and its cached answer, the update row and dialog, installing a finished update only
 * on a signature match, the daily stats upload, feedback, and the download screen. Network state
 * is switched with setOnline, and work done off the main thread is awaited with waitFor or by
 * idling the main looper. Downloads are finished by hand through StandInDownloads.complete with a
 * numbered id, where a null file means a failed download. UpdateManager, UpdateManager2 and
 * StatManager are singletons read after the activity has started.
 */
package la.aikan.gamelive;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.gaoiqing.ficwg.R;

import la.aikan.standin.StandInDownloads;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The jobs that talk to the update, stats, feedback and download servers, here the stand-in. */
public class ServersTest extends AppTestBase {
	/**
	 * Same yyyyMMdd form as the stats preference names, so today's entry matches what the app
	 * writes.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());

	/**
	 * Starts the server and turns the network on before launch, so the update check and stats
	 * upload fired at start can reach the server.
	 */
	private MainActivity startOnline() throws Exception {
		startServer();
		setOnline(true);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void startAsksForUpdatesAndCachesTheAnswer() throws Exception {
		startOnline();
		// The check runs off the main thread, so the test polls until the answer is in.
		waitFor(() -> UpdateManager.getInstance().hasNewVersion());
		assertEquals("1.1.0", UpdateManager.getInstance().getNewVersion());
		assertEquals("http://downloads.example/gamelive-1.1.0.apk", UpdateManager.getInstance().getNewUrl());
		// The answer is cached in the "_update_mgr_" preferences, under the same keys another test
		// preloads.
		assertEquals("1.1.0", app.getSharedPreferences("_update_mgr_", 0).getString("newVer", ""));
		assertEquals(2, app.getSharedPreferences("_update_mgr_", 0).getInt("descCount", 0));
		assertTrue(server.requests.contains("appupdate.example/api/getappversion"));

		// versions are compared as numbers, part by part
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
		// Installed 1.9 against offered 1.10: as text, 1.10 sorts before 1.9, but part by part 10
		// beats 9, so an update is reported.
		UpdateManager.getInstance().parse(new java.io.ByteArrayInputStream("{\"updateflag\":1,\"data\":{\"ver\":\"1.10\"}}".getBytes("UTF-8")));
		assertTrue(UpdateManager.getInstance().hasNewVersion());
	}

	@Test
	public void updateRowSaysUpToDateOrOffersTheNewVersionAndDownloadsIt() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no server started, the row shows an alert whose message carries the current
		// version.
		activity.findViewById(R.id.button_open_update_version).performClick();
		assertEquals("已经是最新版本1.0.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		activity = startOnline();
		waitFor(() -> UpdateManager.getInstance().hasNewVersion());
		activity.findViewById(R.id.button_open_update_version).performClick();
		VersionDialog dialog = (VersionDialog) ShadowDialog.getLatestDialog();
		assertEquals("1. 新增暂停录制\n2. 修复部分机型无法保存视频的问题",
				((TextView) dialog.findViewById(R.id.textViewMessage)).getText().toString());
		dialog.findViewById(R.id.button_update).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://downloads.example/gamelive-1.1.0.apk", StandInDownloads.requests.get(1L).toString());
		// A click while a download is running only shows a toast and starts nothing.
		activity.findViewById(R.id.button_open_update_version).performClick();
		assertEquals("正在下载新版本,请耐心等待", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Writes a small file and registers archive info for its path with the given package and
	 * signature, so the app's check of the downloaded apk reads these values.
	 */
	private File downloaded(String name, String packageName, String signature) throws Exception {
		File apk = new File(app.getCacheDir(), name);
		Files.write(apk.toPath(), new byte[] { 'P', 'K' });
		PackageInfo archive = new PackageInfo();
		archive.packageName = packageName;
		archive.signatures = new Signature[] { new Signature(signature) };
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
		return apk;
	}

	/**
	 * Gives the installed app signature 0a0b, the value a downloaded apk must match.
	 */
	private void signApp() {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("0a0b") };
	}

	@Test
	public void finishedUpdateIsOfferedOnlyWhenItsSignaturesMatch() throws Exception {
		startOnline();
		signApp();
		waitFor(() -> UpdateManager.getInstance().hasNewVersion());
		// a failed download lets the next one start
		UpdateManager.getInstance().startDownload();
		// Completing id 1 with no file is a failed download, which must clear the downloading
		// flag.
		StandInDownloads.complete(app, 1, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(UpdateManager.getInstance().isDownloading());

		UpdateManager.getInstance().startDownload();
		// Signature 0c0d differs from the installed 0a0b, so the file must be deleted, no install
		// started and the flag cleared.
		File forged = downloaded("forged.apk", app.getPackageName(), "0c0d");
		StandInDownloads.complete(app, 2, forged);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(forged.exists());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(UpdateManager.getInstance().isDownloading());

		UpdateManager.getInstance().startDownload();
		File genuine = downloaded("genuine.apk", app.getPackageName(), "0a0b");
		StandInDownloads.complete(app, 3, genuine);
		shadowOf(Looper.getMainLooper()).idle();
		// With a matching signature an install intent of the package-archive type opens the file.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(genuine.getPath(), install.getData().getPath());
	}

	/**
	 * Records two days in the stats index, a past day with counts and today with none.
	 */
	private void countsForYesterdayAndToday() {
		app.getSharedPreferences("_stat_mgr_", 0).edit().putInt("_dateCount", 2)
				.putString("_date_0", "20260101").putString("_date_1", TODAY).commit();
		app.getSharedPreferences("_stat_date_20260101", 0).edit().putInt("_launch_app_", 3)
				.putInt("_video_start_", 2).putInt("_video_succeed_", 1).commit();
	}

	@Test
	public void pastDaysAreUploadedAtStartAndClearedOnErrnoZero() throws Exception {
		countsForYesterdayAndToday();
		startOnline();
		// The upload is finished once the day list shrinks to one entry.
		waitFor(() -> app.getSharedPreferences("_stat_mgr_", 0).getInt("_dateCount", 0) == 1);
		// The report's st_in_day array carries only the past day with its three counts; today is
		// left out and becomes the only listed day.
		JsonObject day = server.statReports.get(0).getAsJsonArray("st_in_day").get(0).getAsJsonObject();
		assertEquals("20260101", day.get("date").getAsString());
		assertEquals(3, day.get("launch").getAsInt());
		assertEquals(2, day.get("v_start").getAsInt());
		assertEquals(1, day.get("v_succeed").getAsInt());
		assertEquals(1, server.statReports.get(0).getAsJsonArray("st_in_day").size());
		assertEquals(TODAY, app.getSharedPreferences("_stat_mgr_", 0).getString("_date_0", ""));
		assertEquals(0, app.getSharedPreferences("_stat_date_20260101", 0).getInt("_launch_app_", 0));
	}

	@Test
	public void countsAreKeptWhenTheStatsServerDoesNotConfirm() throws Exception {
		countsForYesterdayAndToday();
		startServer();
		// With the server stopped no confirmation arrives, so both days and the past day's counts
		// must remain.
		server.stop();
		StatManager.getInstance().setContext(app).upload();
		assertEquals(2, app.getSharedPreferences("_stat_mgr_", 0).getInt("_dateCount", 0));
		assertEquals(3, app.getSharedPreferences("_stat_date_20260101", 0).getInt("_launch_app_", 0));
		server = null;
	}

	@Test
	public void feedbackNeedsTextAndNetworkThenReachesTheServerAndCloses() throws Exception {
		startServer();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.button_open_suggest_report).performClick();
		SuggestionActivity activity = Robolectric.buildActivity(SuggestionActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// Offline, an empty text is rejected first; with text entered, the missing network is
		// reported and the screen stays open.
		setOnline(false);
		activity.findViewById(R.id.button_suggest_commit).performClick();
		assertEquals("请填写需要反馈的意见", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.editText_suggestion)).setText("好用 & fast");
		activity.findViewById(R.id.button_suggest_commit).performClick();
		assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		setOnline(true);
		activity.findViewById(R.id.button_suggest_commit).performClick();
		assertEquals("意见反馈成功", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		waitFor(() -> !server.feedback.isEmpty());
		// The text reaches the server unchanged in field txt_1, ampersand included, along with pid
		// and ver fields.
		assertEquals("好用 & fast", server.feedback.get(0).get("txt_1"));
		assertEquals("360game", server.feedback.get(0).get("pid"));
		assertEquals("1.0.0", server.feedback.get(0).get("ver"));

		// A screen built without an intent must still close from its action bar back button.
		SuggestionActivity again = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
		again.getActionBar().getCustomView().findViewById(R.id.image_button_back).performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	public void downloadScreenChecksTheNetworkThenDownloadsAndOffersTheApk() throws Exception {
		startServer();
		Robolectric.buildActivity(MainActivity.class).setup();
		setOnline(false);
		Download_root offline = Robolectric.buildActivity(Download_root.class).setup().get();
		android.view.Menu menu = new org.robolectric.fakes.RoboMenu(offline);
		// The options menu must inflate with the download item.
		assertTrue(offline.onCreateOptionsMenu(menu));
		assertNotNull(menu.findItem(R.id.action_download));
		offline.findViewById(R.id.button_download).performClick();
		assertEquals("没有连接网络,不能下载", ShadowToast.getTextOfLatestToast());

		setOnline(true);
		Download_root online = Robolectric.buildActivity(Download_root.class).setup().get();
		online.findViewById(R.id.button_download).performClick();
		assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
		waitFor(() -> !StandInDownloads.requests.isEmpty());
		// An online click first requests a connectivity-check host, then queues the download as id
		// 1 at the fixed downjump URL.
		assertTrue(server.requests.contains("www.baidu.com"));
		assertEquals("http://downloads.example/api/downjump?id=3617", StandInDownloads.requests.get(1L).toString());

		Download_root again = Robolectric.buildActivity(Download_root.class).setup().get();
		// A new screen sees UpdateManager2 already downloading and only shows a toast.
		again.findViewById(R.id.button_download).performClick();
		assertEquals("已经开始下载", ShadowToast.getTextOfLatestToast());
		// a failed download lets the next one start
		StandInDownloads.complete(app, 1, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(UpdateManager2.getInstance().isDownloading());
		// After the failure a click queues a second request, id 2.
		again.findViewById(R.id.button_download).performClick();
		waitFor(() -> StandInDownloads.requests.size() == 2);

		signApp();
		// A finished apk whose signature matches the installed one is opened for install and the
		// flag is cleared.
		File apk = downloaded("update.apk", app.getPackageName(), "0a0b");
		StandInDownloads.complete(app, 2, apk);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(apk.getPath(), shadowOf(app).getNextStartedActivity().getData().getPath());
		assertFalse(UpdateManager2.getInstance().isDownloading());

		Download_root back = Robolectric.buildActivity(Download_root.class).setup().get();
		// The action bar back button must finish the screen.
		back.getActionBar().getCustomView().findViewById(R.id.btnRooBack).performClick();
		assertTrue(back.isFinishing());
	}
}
