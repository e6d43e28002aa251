/*
 * Click handler for the download prompt screen. When offline it shows a toast and returns, leaving
 * the screen open. Otherwise it starts an update check unless a download is already running, then
 * closes the screen.
 */
package la.aikan.gamelive;

import android.view.View;
import android.widget.Toast;

class DownloadStartListener
  implements View.OnClickListener
{
  final Download_root activity;

  DownloadStartListener(Download_root activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    if (!GameLiveManager.getInstance().isNetworkConnected())
    {
      Toast.makeText(activity, "没有连接网络,不能下载", Toast.LENGTH_SHORT).show();
      return;
    }
    if (UpdateManager2.getInstance().isDownloading())
      Toast.makeText(activity, "已经开始下载", Toast.LENGTH_SHORT).show();
    else
    {
      Toast.makeText(activity, "开始下载", Toast.LENGTH_SHORT).show();
      UpdateManager2.getInstance().checkUpdate();
    }
    activity.finish();
  }
}
