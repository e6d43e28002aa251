/*
 * Background task that opens each given URL in turn and reads one byte of the response, which
 * forces the request to complete; it then disconnects. Failures for any URL are swallowed, so the
 * loop continues with the next one. The result is always 0, and it and any progress values are
 * handed to the onResult and onProgress hooks on the UI thread.
 */
package la.aikan.gamelive;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class UrlPingTask extends AsyncTask<URL, Integer, Long> {
    protected void onResult(Long result) {

    }

    @Override
    protected Long doInBackground(URL... params) {

        int count = params.length;

        for (int i = 0; i < count; i++) {
            try {
                HttpURLConnection httpConn = (HttpURLConnection) params[i].openConnection();

                try {
                    BufferedInputStream in = new BufferedInputStream(httpConn.getInputStream());
                    in.read();
                } finally {
                    // Runs even when opening the input stream or reading throws, so each
                    // connection is released before the next URL.
                    httpConn.disconnect();
                }
            }
            catch (Exception e) {

            }

        }

        return 0L;
    }

    protected void onProgress(Integer... params) {

    }

    @Override
    protected void onPostExecute(Long result) {
        onResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        onProgress(values);
    }
}
