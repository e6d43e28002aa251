package la.aikan.gamelive;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.JsonReader;

import com.gaoiqing.ficwg.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton holding the last update answer, either fetched from the server or read
 * back from shared preferences.
 */
public class UpdateManager {
    static final String VERSION_URL = "http://appupdate.example/api/getappversion";
    static final String UPDATE_PREFS = "_update_mgr_";

    static UpdateManager instance = new UpdateManager();
    /**
     * Static, so every method that reads it must tolerate null until setContext has been called.
     */
    static Context appContext = null;

    boolean checkEnabled = true;
    boolean loaded = false;
    boolean hasLocalCache = false;
    int updateFlag = 0;

    String newVersion = "";
    String newUrl = "";
    List<String> descList = new ArrayList<String>();

    boolean downloading = false;

    public static UpdateManager getInstance() {
        return instance;
    }

    public UpdateManager setContext(Context context) {
        appContext = context;
        return this;
    }

    /**
     * Reads an object such as {"updateflag":1,"data":{"ver":"1.2","url":"...","desc":["a","b"]}};
     * key matching ignores case and unknown keys are skipped.
     */
    public void parse(InputStream inStream) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(inStream, "UTF-8"));
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equalsIgnoreCase("updateflag")) {
                    updateFlag = reader.nextInt();
                } else if (name.equalsIgnoreCase("data")) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String key = reader.nextName();
                        if (key.equalsIgnoreCase("ver")) {
                            newVersion = reader.nextString();
                        } else if (key.equalsIgnoreCase("url")) {
                            newUrl = reader.nextString();
                        } else if (key.equalsIgnoreCase("desc")) {
                            // A second desc array in one response replaces the first rather than
                            // appending to it.
                            descList.clear();
                            reader.beginArray();
                            while (reader.hasNext()) {
                                descList.add(reader.nextString());
                            }
                            reader.endArray();
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();

            // Set only after the whole object parsed; a malformed body throws before this, leaving
            // loaded unchanged but fields possibly partly overwritten.
            loaded = true;
        } finally {
            reader.close();
        }
    }

    /**
     * Sends the installed versionName as the ver query parameter and hands the result to
     * DownloadTask with this as callback; returns silently without a context or when checks are
     * disabled.
     */
    public void checkUpdate() {
        if (appContext == null) {
            return;
        }
        if (!checkEnabled) {
            return;
        }
        try {
            PackageManager manager = appContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(appContext.getPackageName(), 0);
            String version = info.versionName;

            // send request to cloud
            String url = VERSION_URL + "?ver=" + version;
            URL httpUrl = new URL(url);
            new DownloadTask().setCallback(this).execute(httpUrl);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Persists the parsed answer together with the current app version so loadCache can discard it
     * after the app updates; does nothing until parse has succeeded.
     */
    public void saveCache() {
        if (appContext == null || !loaded) {
            return;
        }
        try {
            PackageManager manager = appContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(appContext.getPackageName(), 0);
            String version = info.versionName;

            // store cache
            SharedPreferences prefs = appContext.getSharedPreferences(UPDATE_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = prefs.edit();
            ed.putInt("updateFlag", updateFlag);
            ed.putString("curVer", version);
            ed.putString("newVer", newVersion);
            ed.putString("newUrl", newUrl);
            int count = descList.size();
            ed.putInt("descCount", count);
            // Descriptions are stored as desc_0, desc_1, ... with descCount giving how many to
            // read back.
            for (int i = 0; i < count; ++i) {
                String key = String.format("desc_%d", i);
                String value = descList.get(i);
                ed.putString(key, value);
            }
            ed.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected boolean loadCache() {
        if (appContext == null) {
            return false;
        }
        try {
            PackageManager manager = appContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(appContext.getPackageName(), 0);
            String version = info.versionName;

            // load cache
            SharedPreferences prefs = appContext.getSharedPreferences(UPDATE_PREFS, Context.MODE_PRIVATE);
            String curCached = prefs.getString("curVer", "");
            // A cache written by a different installed version is wiped and ignored, so an old
            // offer is not shown after upgrading.
            if (!version.equalsIgnoreCase(curCached)) {
                // local app version changed, clear
                prefs.edit().clear().commit();
                return false;
            }
            updateFlag = prefs.getInt("updateFlag", 0);
            newVersion = prefs.getString("newVer", "");
            newUrl = prefs.getString("newUrl", "");
            int count = prefs.getInt("descCount", 0);
            descList.clear();
            for (int i = 0; i < count; ++i) {
                String key = String.format("desc_%d", i);
                String value = prefs.getString(key, "");
                descList.add(value);
            }

            hasLocalCache = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Stays false if reading threw before the end, but fields read up to that point remain
        // changed.
        return hasLocalCache;
    }

    /**
     * True only when updateflag is positive, data came from parse or cache, and the installed
     * version sorts before the new one.
     */
    public boolean hasNewVersion() {
        boolean flag = false;

        try {
            PackageManager manager = appContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(appContext.getPackageName(), 0);
            String version = info.versionName;

            if (updateFlag <= 0) {
                return flag;
            }
            if (!loaded && !hasLocalCache) {
                return flag;
            }

            // Compared part by part as numbers, so "1.9" sorts before "1.10".
            String[] installedParts = version.split("\\.");
            String[] newParts = newVersion.split("\\.");
            int result = 0;
            for (int i = 0; result == 0 && i < Math.max(installedParts.length, newParts.length); ++i) {
                int installedPart = i < installedParts.length ? Integer.parseInt(installedParts[i]) : 0;
                result = installedPart - (i < newParts.length ? Integer.parseInt(newParts[i]) : 0);
            }
            if (result < 0) {
                // App has updatable version
                flag = true;
            }
        } catch (Exception ex) {
        }

        return flag;
    }

    public String getNewVersion() {
        if (!hasNewVersion()) {
            return "";
        }
        return newVersion;
    }

    public String getNewUrl() {
        if (!hasNewVersion()) {
            return "";
        }
        return newUrl;
    }

    public List<String> getDescList() {
        return descList;
    }

    /**
     * Starts at most one download at a time; the flag is cleared by DownloadReceiver when the
     * matching download finishes.
     */
    public void startDownload() {
        if (downloading) {
            return;
        }

        //创建下载任务
        DownloadManager downloadManager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // An empty string comes back when there is no newer version, which gives a Uri the Request
        // cannot download.
        Uri uri = Uri.parse(getInstance().getNewUrl());
        DownloadManager.Request request = new DownloadManager.Request(uri);
//设置下载链接文件类型
        request.setMimeType("application/vnd.android.package-archive");
        request.setTitle(appContext.getString(R.string.app_name));
        long downloadId = downloadManager.enqueue(request);
        downloading = true;
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        DownloadReceiver downloadReceiver = new DownloadReceiver(this, downloadId, downloadManager);
        // The receiver is registered on each download and is not unregistered here.
        appContext.registerReceiver(downloadReceiver, intentFilter);
    }


    public boolean isDownloading() {
        return downloading;
    }
}
