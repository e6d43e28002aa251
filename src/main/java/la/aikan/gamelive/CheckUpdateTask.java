package la.aikan.gamelive;

import android.os.AsyncTask;

/**
 * Runs StatManager.upload off the main thread; the command arguments are not used.
 */
class CheckUpdateTask extends AsyncTask<String, Integer, Long> {
    StatManager callback = null;

    protected Long reportStats(String... commands) {
        try {
            if (callback != null) {
                callback.upload();
            }
            // Always returns 0, whether or not the upload threw, so callers cannot tell failure
            // apart.
            return Long.valueOf(0);
        } catch (Exception ex) {
            return Long.valueOf(0);
        }
    }

    CheckUpdateTask setCallback(StatManager callback) {
        this.callback = callback;
        return this;
    }

    @Override
    protected Long doInBackground(String... cmdStrings)
    {
        return reportStats(cmdStrings);
    }
}
