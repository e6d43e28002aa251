/*
 * Opens a connection to each given URL off the main thread and counts the ones that answer HTTP
 * 200. Back on the main thread, a count above zero makes the attached UpdateManager2 start its
 * download. withManager has to be called before execute, or the result is ignored.
 */
package la.aikan.gamelive;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks each URL off the main thread; when one answered, starts the manager's download on the main
 * thread.
 */
class UpdateCheckTask extends AsyncTask<URL, Integer, Long> {
    UpdateManager2 manager = null;

    UpdateCheckTask withManager(UpdateManager2 manager) {
        this.manager = manager;
        return this;
    }

    @Override
    protected Long doInBackground(URL... urls) {
        long answered = 0;
        for (URL url : urls) {
            // A URL that fails or throws only logs and counts nothing, so the loop goes on to the
            // next one.
            try {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                try {
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
                        answered++;
                } finally {
                    conn.disconnect();
                }
            } catch (Exception e) {
                Logger.error("UpdateCheckTask", e.toString());
            }
        }
        return answered;
    }

    @Override
    protected void onPostExecute(Long answered) {
        if (answered > 0 && manager != null)
            manager.startDownload();
    }
}
