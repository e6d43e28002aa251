package la.aikan.gamelive;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;

/**
 * Below Lollipop: when the companion service is missing or old, copies its bundled APK out off the
 * main thread and then opens the installer for it.
 */
class VersionCheckTask extends AsyncTask<Void, Integer, String> {
	final MainActivity activity;

	VersionCheckTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	protected String doInBackground(Void... params) {
		if (activity.needsServiceInstall())
			return activity.extractServiceApk();
		// Empty means nothing to install; onPostExecute calls isEmpty, so extractServiceApk must
		// not return null.
		return "";
	}

	@Override
	protected void onPostExecute(String path) {
		if (path.isEmpty())
			return;
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		// The installer opens in a task of its own.
		install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(install);
	}
}
