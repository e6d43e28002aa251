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

/**
 * Process-wide singleton holding the app context, the current recorder and the open activities. It
 * is not synchronized, so use it from the main thread.
 */
public class GameLiveManager
{
  private static GameLiveManager instance = null;
  private Context context = null;
  private LiveServiceCallback recorder = null;
  private ArrayList activities = new ArrayList();
  private RefreshListener callback = null;
  private ResultListener eventListener = null;

  public static GameLiveManager getInstance()
  {
    if (instance == null)
      instance = new GameLiveManager();
    return instance;
  }

  public void addActivity(Activity paramActivity)
  {
    activities.add(paramActivity);
  }

  /**
   * Finishes every tracked activity in order and then empties the list.
   */
  public void finishAllActivities()
  {
    for (int i = 0; ; i++)
    {
      if (i >= activities.size())
      {
        activities.clear();
        return;
      }
      ((Activity)this.activities.get(i)).finish();
    }
  }

  public RefreshListener getCallback()
  {
    return callback;
  }

  /**
   * Builds a stable ID once and caches it under "_mid_": MD5 of the telephony ID plus the first
   * hardware MAC, as 32 uppercase hex characters.
   */
  public String getDeviceId2()
  {
	  SharedPreferences localSharedPreferences = getPreferences();
	  String str = localSharedPreferences.getString("_mid_", "");
	  // If building the ID throws, the empty string is returned and nothing is stored, so the next
	  // call tries again.
	  if (str.length() <= 0)
	  {
		  try
		  {
			  String str1 = ((TelephonyManager)context.getSystemService("phone")).getDeviceId();
			  Iterator<NetworkInterface> iterator = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();
			  // hex of the first interface that has a hardware address
			  StringBuilder sb = new StringBuilder();
			  while (iterator.hasNext())
			  {
				  byte[] arrayOfByte = iterator.next().getHardwareAddress();
				  if (arrayOfByte == null)
					  continue;
				  for (int i = 0; i < arrayOfByte.length; i++)
					  sb.append(String.format("%02X", new Object[] { Byte.valueOf(arrayOfByte[i]) }));
				  break;
			  }
			  String str2 = str1 + sb.toString();
			  // With no input the fixed fallback is hashed instead, so every such device gets the
			  // same ID.
			  if (str2.length() == 0)
				  str2 = "Mid2Failed";
			  byte[] arrayOfByte2 = MessageDigest.getInstance("MD5").digest(str2.getBytes());
			  StringBuilder sb2 = new StringBuilder();
			  for (int j = 0; j < arrayOfByte2.length; j++)
				  sb2.append(String.format("%02X", new Object[] { Byte.valueOf(arrayOfByte2[j]) }));
			  str = sb2.toString();
			  if (str.length() > 0)
			  {
				  localSharedPreferences.edit().putString("_mid_", str).commit();
			  }
		  }
		  catch (Exception localException)
		  {
			  Logger.error("GameliveApp", localException.toString());
		  }
	  }
	  
	  return str;
  }

  /**
   * Needs setContext first; with a null context this throws.
   */
  public SharedPreferences getPreferences()
  {
    return context.getSharedPreferences("_game_live_", 0);
  }

  public LiveServiceCallback getRecorder()
  {
    return recorder;
  }

  /**
   * Types 0 and 1 are mobile and Wi-Fi; any error counts as offline.
   */
  public boolean isNetworkConnected()
  {
	  boolean res;
	  try
	  {
		  ConnectivityManager connmgr;
		  connmgr = (ConnectivityManager)context.getSystemService("connectivity");
		  NetworkInfo mobile = connmgr.getNetworkInfo(0);
		  if ((mobile == null) || (mobile.getState() != NetworkInfo.State.CONNECTED))
		  {
			  NetworkInfo wifi = connmgr.getNetworkInfo(1);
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
	  catch (Exception localException)
	  {
		  Logger.error("GameliveApp", localException.toString());
		  res = false;
	  }
    return res;
  }

  public void removeActivity(Activity paramActivity)
  {
    activities.remove(paramActivity);
  }

  public void setCallback(RefreshListener paramRefreshListener)
  {
    callback = paramRefreshListener;
  }

  public void setContext(Context paramContext)
  {
    context = paramContext;
  }

  public void setEventListener(ResultListener paramResultListener)
  {
    eventListener = paramResultListener;
  }
  
  /**
   * Null is allowed; every caller checks for a null recorder before using it.
   */
  public void setRecorder(LiveServiceCallback paramVideoRec)
  {
    recorder = paramVideoRec;
  }
}
