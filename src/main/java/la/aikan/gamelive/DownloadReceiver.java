package la.aikan.gamelive;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Listens for download completion and launches the installer only when the APK carries the same
 * signature set as the installed app.
 */
class DownloadReceiver extends BroadcastReceiver
{
    final UpdateManager owner;
    final long downloadId;
    final DownloadManager downloadManager;

    DownloadReceiver(UpdateManager owner, long downloadId, DownloadManager downloadManager) {
        this.owner = owner;
        this.downloadId = downloadId;
        this.downloadManager = downloadManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //检查下载状态
        try {
            long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Other downloads also broadcast completion; only the id enqueued by startDownload is
            // handled.
            if (completedId == downloadId) {
                //监听的下载的id
                downloadManager.openDownloadedFile(downloadId).close();
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = downloadManager.query(query);
                // A failed or missing download skips installation but still clears the downloading
                // flag below.
                if (c.moveToFirst() && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                    //下载完成安装APK
                    String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    File apkFile = new File(uriString);
                    // A file with different or missing signatures is deleted rather than offered
                    // for install.
                    if (hasInstalledAppSignatures(context, apkFile)) {
                        install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Launched through the static UpdateManager context, so that context must
                        // be set.
                        UpdateManager.appContext.startActivity(install);
                    } else {
                        apkFile.delete();
                    }
                }
                c.close();
                // An exception above skips this line; the catch below clears the flag then.
                owner.downloading = false;
            }
        } catch (Exception ex) {
            Logger.error("DownloadReceiver", ex.toString());
            owner.downloading = false;
        }
    }

    /**
     * Compares signatures as sets, so the order they are listed in does not matter but every one
     * must match.
     */
    private static boolean hasInstalledAppSignatures(Context context, File apkFile) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        if (installed.signatures == null || installed.signatures.length == 0) {
            return false;
        }
        Set<Signature> expected = new HashSet<Signature>(Arrays.asList(installed.signatures));
        Set<Signature> actual = new HashSet<Signature>(Arrays.asList(archive.signatures));
        return expected.equals(actual);
    }
}
