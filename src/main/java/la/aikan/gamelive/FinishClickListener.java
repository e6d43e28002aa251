package la.aikan.gamelive;

import android.view.View;

/**
 * Closes the download prompt without doing anything else.
 */
class FinishClickListener
  implements View.OnClickListener
{
  final Download_root activity;

  FinishClickListener(Download_root paramDownload_root)
  {
    activity = paramDownload_root;
  }

  public void onClick(View paramView)
  {
    activity.finish();
  }
}
