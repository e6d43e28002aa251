/*
 * Becomes the process-wide default uncaught-exception handler. On a crash it pauses any active
 * recording, writes a crash report to external storage and kills the process. init must run first:
 * it stores the context, loads this app's package info for the version fields and saves the
 * previous default handler. The report is a Properties file holding the full cause chain, version
 * code and name, a timestamp and the process name.
 */
package la.aikan.gamelive;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Process;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;
    private PackageInfo packageInfo = null;
    private Properties crashInfo = new Properties();

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    String getProcessName(Context context) {
        // Matches this process's pid against the running app processes. It returns null when none
        // matches, which saveCrashLog turns into "unknown".
        int pid = Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    void collectPackageInfo() {
        PackageManager pm = this.context.getPackageManager();
        try {
            // If this lookup fails, packageInfo stays null.
            this.packageInfo = pm.getPackageInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.error(CrashHandler.class.getName(), ex.toString());
        }
    }

    private boolean handleException(Throwable exinfo) {
        // The recorder is paused before anything else so it is not left mid-recording when the
        // process dies. A failure there is only logged, so the crash log is still written.
        try {
            if (GameLiveManager.getInstance().getRecorder() != null) {
                GameLiveManager.getInstance().getRecorder().pauseRecording();
            }
        } catch (Exception e) {
            Logger.error(CrashHandler.class.getName(), e.toString());
        }
        if (exinfo == null) {
            Process.killProcess(Process.myPid());
        } else {
            saveCrashLog(exinfo);
            Process.killProcess(Process.myPid());
        }
        return true;
    }

    private String saveCrashLog(Throwable exinfo) {
        Writer writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        // Prints the throwable and then each cause in turn, so every nested trace ends up in
        // STACK_TRACE.
        exinfo.printStackTrace(pw);
        Throwable cause = exinfo.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        String logs = writer.toString();
        pw.close();
        this.crashInfo.put("STACK_TRACE", logs);
        this.crashInfo.put("STACK_VERSION_CODE", String.valueOf(this.packageInfo.versionCode));
        this.crashInfo.put("STACK_VERSION_NAME", this.packageInfo.versionName);
        // SimpleDateFormat uses the device's default time zone, so for example 14:05:09 local time
        // is written as HHmmss 140509.
        this.crashInfo.put("STACK_DATE", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        String processname = getProcessName(this.context);
        if (processname == null || processname.isEmpty()) {
            processname = "unknown";
        }
        this.crashInfo.put("STACK_PROCESS_NAME", processname);
        // Reports go to a gamelive folder on external storage, created on demand. Each file name
        // carries the current millisecond time so a later crash does not overwrite an earlier
        // report.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gamelive/";
        File logDir = new File(path);
        if (!logDir.exists()) {
            Logger.debug(CrashHandler.class.getName(), "Create dir " + path);
            logDir.mkdirs();
        }
        String filename = path + "crash-" + System.currentTimeMillis() + "-gamelive.cr";
        File file = new File(filename);
        boolean hasException = false;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            this.crashInfo.store(out, "");
            out.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
            hasException = true;
        } finally {
            try {
                out.close();
            } catch (Exception ex2) {
                Logger.error(CrashHandler.class.getName(), ex2.toString());
            }
        }
        // The caller gets the written path, or null if creating or storing the file threw.
        return hasException ? null : filename;
    }

    public void init(Context context) {
        // The context and package info must be set here before any crash, since saveCrashLog reads
        // both. The previous default handler is captured before this handler replaces it.
        this.context = context;
        collectPackageInfo();
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (!handleException(ex)) {
            this.defaultHandler.uncaughtException(thread, ex);
            return;
        }
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ex2) {
            Logger.error(CrashHandler.class.getName(), ex2.toString());
        }
    }
}
