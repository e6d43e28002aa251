/*
 * Coordinates the app's self-update. checkUpdate sends the installed version name to a remote
 * check task. startDownload queues the update package in the system DownloadManager and registers
 * a receiver that installs it on completion. The static context and the in-progress flag are
 * shared with DownloadCompleteReceiver, which clears the flag. withContext must be called first.
 */
package la.aikan.gamelive;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;

import java.net.URL;

public class UpdateManager2 {
    static Context appContext = null;
    static UpdateManager2 instance = new UpdateManager2();
    boolean downloadInProgress = false;

    public static UpdateManager2 getInstance() {
        return instance;
    }

    public UpdateManager2 withContext(Context context) {
        appContext = context;
        return this;
    }

    public boolean isDownloading() {
        return this.downloadInProgress;
    }

    public void checkUpdate() {
        if (appContext != null) {
            try {
                String version = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
                new UpdateCheckTask().withManager(this).execute(new URL[]{new URL("http://www.baidu.com?ver=" + version)});
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void startDownload() {
        // The flag blocks a second enqueue until the receiver clears it. Each download registers
        // its own receiver, which matches broadcasts by the id enqueue returned.
        if (!this.downloadInProgress) {
            DownloadManager dm = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse("http://downloads.example/api/downjump?id=3617");
            long refId = dm.enqueue(new DownloadManager.Request(uri));
            this.downloadInProgress = true;
            appContext.registerReceiver(new DownloadCompleteReceiver(this, refId, dm), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }
}
