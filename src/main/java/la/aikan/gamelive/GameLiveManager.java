/*
 * Process-wide singleton that holds shared state: the application context, the current recorder
 * callback, a list of open activities and listener slots. Other classes reach the recorder through
 * getInstance() to drive recording. setContext must be called before the preference, device-ID and
 * network methods, because they all read the stored context.
 */
package la.aikan.gamelive;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class GameLiveManager
{
  /**
   * getInstance creates it lazily with no synchronization.
   */
  private static GameLiveManager instance = null;
  private Context context = null;
  private LiveServiceCallback recorder = null;
  /**
   * Filled by addActivity and emptied by removeActivity or finishAllActivities; adding the same
   * activity twice keeps two entries.
   */
  private ArrayList<Activity> activities = new ArrayList<Activity>();
  private RefreshListener callback = null;
  private ResultListener eventListener = null;

  public static GameLiveManager getInstance()
  {
    if (instance == null)
      instance = new GameLiveManager();
    return instance;
  }

  public void addActivity(Activity activity)
  {
    activities.add(activity);
  }

  public void finishAllActivities()
  {
    // Finishes each registered activity in list order, then clears the list once the index passes
    // its end; an empty list is simply cleared.
    for (int i = 0; ; i++)
    {
      if (i >= activities.size())
      {
        activities.clear();
        return;
      }
      this.activities.get(i).finish();
    }
  }

  public RefreshListener getCallback()
  {
    return callback;
  }

  /**
   * Returns the cached ID from the _mid_ preference, or else builds one. It joins the telephony
   * device ID with the hex hardware address of the first interface that has one. It then
   * MD5-hashes the result into uppercase hex and saves it. On any exception it logs and returns
   * what was read from preferences.
   */
  public String getDeviceId2()
  {
	  SharedPreferences prefs = getPreferences();
	  String deviceId = prefs.getString("_mid_", "");
	  if (deviceId.length() <= 0)
	  {
		  try
		  {
			  String telephonyId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			  Iterator<NetworkInterface> iterator = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();
			  // hex of the first interface that has a hardware address
			  StringBuilder sb = new StringBuilder();
			  while (iterator.hasNext())
			  {
				  byte[] hardwareAddress = iterator.next().getHardwareAddress();
				  if (hardwareAddress == null)
					  continue;
				  for (int i = 0; i < hardwareAddress.length; i++)
					  sb.append(String.format("%02X", hardwareAddress[i]));
				  break;
			  }
			  String input = telephonyId + sb.toString();
			  if (input.length() == 0)
				  input = "Mid2Failed";
			  byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes());
			  StringBuilder hex = new StringBuilder();
			  for (int j = 0; j < digest.length; j++)
				  hex.append(String.format("%02X", digest[j]));
			  deviceId = hex.toString();
			  if (deviceId.length() > 0)
			  {
				  // commit writes synchronously, so the ID is stored before the method returns.
				  prefs.edit().putString("_mid_", deviceId).commit();
			  }
		  }
		  catch (Exception e)
		  {
			  Logger.error("GameliveApp", e.toString());
		  }
	  }
	  
	  return deviceId;
  }

  public SharedPreferences getPreferences()
  {
    // All settings here share this private preferences file.
    return context.getSharedPreferences("_game_live_", Context.MODE_PRIVATE);
  }

  public LiveServiceCallback getRecorder()
  {
    return recorder;
  }

  /**
   * Connected means mobile data or Wi-Fi is connected; any error counts as offline.
   */
  public boolean isNetworkConnected()
  {
	  boolean res;
	  try
	  {
		  ConnectivityManager connmgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		  NetworkInfo mobile = connmgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		  if ((mobile == null) || (mobile.getState() != NetworkInfo.State.CONNECTED))
		  {
			  NetworkInfo wifi = connmgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			  if ((wifi == null) || (wifi.getState() != NetworkInfo.State.CONNECTED))
			  {
				  res = false;
			  }
			  else
			  {
				  res = true;
			  }
		  } 
		  else 
		  {
			  res = true;
		  }
	  }
	  catch (Exception e)
	  {
		  Logger.error("GameliveApp", e.toString());
		  res = false;
	  }
    return res;
  }

  public void removeActivity(Activity activity)
  {
    activities.remove(activity);
  }

  public void setCallback(RefreshListener callback)
  {
    this.callback = callback;
  }

  public void setContext(Context context)
  {
    this.context = context;
  }

  public void setEventListener(ResultListener eventListener)
  {
    this.eventListener = eventListener;
  }
  
  public void setRecorder(LiveServiceCallback recorder)
  {
    this.recorder = recorder;
  }
}
