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

/**
 * Waits for one DownloadManager job. It offers the APK for install only if the job succeeded and
 * the APK matches this app's package and signatures.
 */
class DownloadCompleteReceiver extends BroadcastReceiver {
    final long downloadId;
    final DownloadManager downloadManager;
    final UpdateManager2 updater;

    DownloadCompleteReceiver(UpdateManager2 updater, long downloadId, DownloadManager downloadManager) {
        this.updater = updater;
        this.downloadId = downloadId;
        this.downloadManager = downloadManager;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        try {
            long uId = intent.getLongExtra("extra_download_id", -1L);
            // DOWNLOAD_COMPLETE is broadcast for every download, so other IDs are ignored.
            if (uId == this.downloadId) {
                this.downloadManager.openDownloadedFile(this.downloadId).close();
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(this.downloadId);
                Cursor cursor = this.downloadManager.query(query);
                if (cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex("status"));
                    // Status 8 is DownloadManager.STATUS_SUCCESSFUL. For any other status there is
                    // no file to install.
                    String fileUri = status == 8 ? cursor.getString(cursor.getColumnIndex("local_filename")) : null;
                    if (fileUri != null && matchesInstalledPackage(UpdateManager2.appContext, fileUri)) {
                        Intent intent2 = new Intent("android.intent.action.VIEW");
                        intent2.setDataAndType(Uri.fromFile(new File(fileUri)), "application/vnd.android.package-archive");
                        // 268435456 is FLAG_ACTIVITY_NEW_TASK, which is required when starting an
                        // activity from a non-activity context.
                        intent2.setFlags(268435456);
                        UpdateManager2.appContext.startActivity(intent2);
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
     * Accepts the APK only if its package name matches this app and its signature array equals the
     * installed one. An unsigned or unparseable archive is rejected.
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
