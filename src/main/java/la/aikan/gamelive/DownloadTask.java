/*
 * Background task that opens each given URL on the AsyncTask worker thread and hands the buffered
 * response stream to the UpdateManager callback. The callback parses the stream and saves its
 * cache, and the connection is disconnected afterwards. setCallback must be called before execute,
 * or responses are opened but not parsed. The progress and completion overrides forward to
 * onProgress and onDownloaded, which are empty here.
 */
package la.aikan.gamelive;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class DownloadTask extends AsyncTask<URL,Integer,Long> {
	UpdateManager callback = null;
    /**
     * Each URL is handled on its own: an exception on one is caught and the loop goes on to the
     * next. The result is 0 whatever happens.
     */
    protected Long downloadStreams(URL... urls) {
    	int count = urls.length;
    	for (int i = 0; i < count; i++) {
    		try{
                HttpURLConnection urlConnection = (HttpURLConnection)urls[i].openConnection();
                try{
                	InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                	if(callback != null){
                		callback.parse(in);
                		callback.saveCache();
                	}
                }finally{
                	urlConnection .disconnect();
                }

    		}catch(Exception e){
    			
    		}
    	}
    	return 0L;
    }
  
    public DownloadTask setCallback(UpdateManager cb){
    	callback = cb;
    	return this;
    }
    protected void onProgress(Integer... progress){
    	
    }
    
    protected void onDownloaded(Long result){
    	
    }
	@Override
	protected Long doInBackground(URL... params) {
		return downloadStreams(params);
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress){
		onProgress(progress);
	}
	
	@Override
	protected void onPostExecute(Long result){
		onDownloaded(result);
	}
}
