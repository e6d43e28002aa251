/*
 * Counts app events per day in SharedPreferences and uploads earlier days' totals as JSON.
 * recordEvent registers the day in an index file (_dateCount plus _date_N entries) and increments
 * a counter in that day's own prefs file. upload builds a report from every indexed day except
 * today and posts it form-encoded. If the response has errno 0, it deletes those days' files and
 * rewrites the index to hold only today. setContext must be called first: recordEvent and
 * hasPendingReports skip work without a context, and the other methods dereference it.
 */
package la.aikan.gamelive;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.JsonReader;
import android.util.JsonWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StatManager {
	
	/**
	 * Name of the index file listing which days have counters.
	 */
	final static String STAT_MANAGER_PREFS = "_stat_mgr_";
	
	/**
	 * Each day's counters live in a prefs file named with this prefix followed by the yyyyMMdd
	 * date string.
	 */
	final static String STAT_DATE_PREFIX = "_stat_date_";
	
	final static String STAT_URL = "http://stats.example/c.html";
	
	/**
	 * Eager singleton, although the public constructor still allows other instances, each with its
	 * own todayDate.
	 */
	final static StatManager instance = new StatManager();
	
	Context context = null;
	
	/**
	 * Fixed once in the constructor; writeReport, hasPendingReports and resetStats treat entries
	 * equal to it as the current day.
	 */
	String todayDate = "";
	
	public static StatManager getInstance() {
		return instance;
	}
	
	public StatManager() {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        todayDate = df.format(new Date());
	}
	
	/**
	 * Scans the index linearly and appends the date only if it is absent, so repeated events on
	 * one day keep a single entry. Example: with _dateCount 2 and a new date, it writes _date_2
	 * and sets _dateCount to 3.
	 */
	private void recordDate(final String date) {
		SharedPreferences prefs = context.getSharedPreferences(STAT_MANAGER_PREFS, Context.MODE_PRIVATE);
		int dateCount = prefs.getInt("_dateCount", 0);
		boolean found = false;
		
		for (int i = 0; i < dateCount; i++) {
			String key = String.format("_date_%d", i);
			String d = prefs.getString(key, "");
			if (date.equalsIgnoreCase(d)) {
				found = true;
				break;
			}
		}
		
		if (!found) {
			SharedPreferences.Editor editor = prefs.edit();
			String key = String.format("_date_%d", dateCount);
			editor.putString(key, date);
			editor.putInt("_dateCount", dateCount + 1);
			editor.commit();
		}
	}
	
	/**
	 * Returns true only when the top-level object has an errno member whose integer value is 0; a
	 * missing errno or any other value counts as failure. Malformed JSON surfaces as an exception
	 * to the caller.
	 */
	private boolean parseResponse(final InputStream in) throws IOException {
		boolean succeed = true;
		boolean found = false;
		int errno = -1;
		
		JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
		
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				// Once errno has been read, the remaining members are skipped unread.
				if (found) {
					reader.skipValue();
					continue;
				}
				
				String name = reader.nextName();
				if (name.equalsIgnoreCase("errno")) {
					found = true;
					errno = reader.nextInt();
					continue;
				}
				reader.skipValue();
			}
			reader.endObject();
		} finally {
			reader.close();
		}
		
		if (!found) {
			succeed = false;
		} else if (errno != 0) {
			succeed = false;
		}
		
		return succeed;
	}
	
	/**
	 * Writes nothing and returns false when the index is empty. Otherwise it writes an object with
	 * mid and an st_in_day array holding one entry per indexed day other than today, with launch,
	 * v_start and v_succeed counts that default to 0.
	 */
	private boolean writeReport(final OutputStream os) throws IOException {
		boolean hasData = false;
		
		SharedPreferences prefs = context.getSharedPreferences(STAT_MANAGER_PREFS, Context.MODE_PRIVATE);
		int dateCount = prefs.getInt("_dateCount", 0);
		
		if (dateCount != 0) {
			hasData = true;
			
			JsonWriter writer = new JsonWriter(new OutputStreamWriter(os, "UTF-8"));
			
			try {
				writer.beginObject();
				String deviceId = GameLiveManager.getInstance().getDeviceId2();
				writer.name("mid").value(deviceId);
				
				if (dateCount > 0) {
					writer.name("st_in_day");
					writer.beginArray();
					for (int i = 0; i < dateCount; i++) {
						String key = String.format("_date_%d", i);
						String d = prefs.getString(key, "");
						// Today's day is left out so that resetStats, which keeps only today,
						// removes exactly the days that were reported; blank slots are skipped
						// too.
						if (d.length() == 0 || d.equalsIgnoreCase(todayDate)) {
							continue;
						}
						
						key = String.format("%s%s", STAT_DATE_PREFIX, d);
				        SharedPreferences statPrefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);
				        int launch = statPrefs.getInt(StatType.STAT_LAUNCH_APP.getStorageKey(), 0);
				        int videoStart = statPrefs.getInt(StatType.STAT_VIDEO_START.getStorageKey(), 0);
				        int videoSucceed = statPrefs.getInt(StatType.STAT_VIDEO_SUCCEED.getStorageKey(), 0);
				        
				        writer.beginObject();
				        writer.name("date").value(d);
				        writer.name("launch").value(launch);
				        writer.name("v_start").value(videoStart);
				        writer.name("v_succeed").value(videoSucceed);
				        writer.endObject();
					}
					writer.endArray();
				}
				
				writer.endObject();
			} finally {
				writer.close();
			}
		}
		
		return hasData;
	}
	
	/**
	 * Returns true as soon as any indexed entry differs from todayDate, including a blank one. An
	 * index holding only today, or a missing context, gives false.
	 */
	private boolean hasPendingReports() {
		boolean hasPendingData = false;
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences(STAT_MANAGER_PREFS, Context.MODE_PRIVATE);
			int dateCount = prefs.getInt("_dateCount", 0);
			for (int i = 0; i < dateCount; i++) {
				String key = String.format("_date_%d", i);
				String d = prefs.getString(key, "");
				if (!todayDate.equalsIgnoreCase(d)) {
					hasPendingData = true;
					break;
				}
			}
		}
		return hasPendingData;
	}
	
	/**
	 * Called only after a successful upload. Every non-blank day other than today loses its
	 * counter file, and then the index is rewritten.
	 */
	private void resetStats() {
		SharedPreferences prefs = context.getSharedPreferences(STAT_MANAGER_PREFS, Context.MODE_PRIVATE);
		int dateCount = prefs.getInt("_dateCount", 0);
		
		for (int i = 0; i < dateCount; i++) {
			String key = String.format("_date_%d", i);
			String d = prefs.getString(key, "");
			
			if (d.length() == 0 || todayDate.equalsIgnoreCase(d)) {
				continue;
			}
			
			key = String.format("%s%s", STAT_DATE_PREFIX, d);
			SharedPreferences statPrefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);
			// Clears the contents, then deletes the backing XML under the app's shared_prefs
			// directory, so the emptied file does not remain on disk.
			statPrefs.edit().clear().commit();
			
			String prefsFilePath = context.getFilesDir().getParent() + "/shared_prefs/" + key + ".xml";
			File prefsFile = new File(prefsFilePath);
			prefsFile.delete();
		}
		
		// The index is cleared and reset to a single _date_0 entry holding todayDate; today's
		// counter file is untouched.
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		String key = String.format("_date_%d", 0);
		editor.putString(key, todayDate);
		editor.putInt("_dateCount", 1);
		editor.commit();
	}
	
	public StatManager setContext(final Context context) {
		this.context = context;
		return this;
	}
	
	/**
	 * Returns silently without a context, and any failure while counting is swallowed, so callers
	 * never see an error.
	 */
	public void recordEvent(final StatType type) {
		if (context == null) {
			return;
		}
		
		try {
			// Uses the date at call time, not todayDate, to choose the day file.
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
			String date = df.format(new Date());
			recordDate(date);
			String key = String.format("%s%s", STAT_DATE_PREFIX, date);
	        SharedPreferences prefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);
	        
	        // Example: a second launch event on a day reads 1 and stores 2.
	        int count = prefs.getInt(type.getStorageKey(), 0);
	        count += 1;

	        SharedPreferences.Editor editor = prefs.edit();
	        editor.putInt(type.getStorageKey(), count);
	        editor.commit();
		} catch (Exception e) {
			
		}
	}

	/**
	 * Passes this manager as callback to a CheckUpdateTask and executes it, but only when some
	 * earlier day is pending.
	 */
	public void uploadIfPending() {
		if (hasPendingReports()) {
			new CheckUpdateTask().setCallback(this).execute("");
		}
	}
	
	/**
	 * Performs network I/O, so it must run off Android's main thread. Exceptions after the
	 * connection is opened are swallowed and the connection is disconnected in every case; only
	 * errors from building the URL or opening the connection reach the caller.
	 */
	public void upload() throws IOException {
		URL statURL = new URL(STAT_URL);
        HttpURLConnection con = (HttpURLConnection) statURL.openConnection();
        
        try {
        	con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        	con.setDoOutput(true);
        	// Chunk length 0 selects the default chunk size, so the body streams without a preset
        	// length.
        	con.setChunkedStreamingMode(0);
        	
        	ByteArrayOutputStream baos = new ByteArrayOutputStream();
        	
        	// With an empty index it returns before sending; the finally block still disconnects.
        	if (!writeReport(baos)) {
        		return;
        	}
        	
        	// The JSON is sent as one form field named json, URL-encoded to match the form content
        	// type.
        	String json = "json=" + URLEncoder.encode(baos.toString(), "UTF-8");
        	
        	OutputStream out = new BufferedOutputStream(con.getOutputStream());
            out.write(json.getBytes("UTF-8"));
            out.flush();
            out.close();
            
            InputStream in = new BufferedInputStream(con.getInputStream());
            int statusCode = con.getResponseCode();
            
            // Only a 2xx response whose errno is 0 clears stored stats; any other outcome keeps
            // them for a later attempt.
            if (statusCode >= 200 && statusCode < 300) {
            	if (parseResponse(in)) {
            		resetStats();
            	}
            }
        } catch(Exception e) {
        	
        } finally {
            con.disconnect();
        }
	}
}
