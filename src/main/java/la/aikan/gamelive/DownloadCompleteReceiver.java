/*
 * Waits for the completion broadcast of one specific download and ignores broadcasts for other
 * download ids. If the download succeeded and the file is an APK of this same app with equal
 * signatures, it starts the system installer for it. Either way, success or error, it clears the
 * updater's in-progress flag so a new download can be started.
 */
package la.aikan.gamelive;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.util.Arrays;

class DownloadCompleteReceiver extends BroadcastReceiver {
    final long downloadId;
    final DownloadManager downloadManager;
    final UpdateManager2 updater;

    DownloadCompleteReceiver(UpdateManager2 updater, long downloadId, DownloadManager downloadManager) {
        this.updater = updater;
        this.downloadId = downloadId;
        this.downloadManager = downloadManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
            if (completedId == this.downloadId) {
                // Opening the downloaded file throws if the download produced no file. That sends
                // control to the catch, which logs the error and clears the in-progress flag.
                this.downloadManager.openDownloadedFile(this.downloadId).close();
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(this.downloadId);
                Cursor cursor = this.downloadManager.query(query);
                if (cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // For any status but success there is no file to install.
                    String fileUri = status == DownloadManager.STATUS_SUCCESSFUL ? cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)) : null;
                    // The installer is started from the static application context set through
                    // UpdateManager2.withContext, not from the receiver's context.
                    if (fileUri != null && matchesInstalledPackage(UpdateManager2.appContext, fileUri)) {
                        Intent install = new Intent(Intent.ACTION_VIEW);
                        install.setDataAndType(Uri.fromFile(new File(fileUri)), "application/vnd.android.package-archive");
                        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
                        // non-activity context.
                        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        UpdateManager2.appContext.startActivity(install);
                    }
                }
                cursor.close();
                // The in-progress flag is cleared whatever the status; the catch below clears it
                // on a failure too.
                this.updater.downloadInProgress = false;
            }
        } catch (Exception e) {
            Logger.error("DownloadCompleteReceiver", e.toString());
            this.updater.downloadInProgress = false;
        }
    }

    /**
     * Accepts the archive only when its package name equals this app's and its signature array is
     * non-empty and equal, element by element in order, to the installed one. An unreadable
     * archive or a failed lookup yields false.
     */
    private static boolean matchesInstalledPackage(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
