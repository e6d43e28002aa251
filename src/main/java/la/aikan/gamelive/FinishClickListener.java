/*
 * Click handler that only closes the download prompt screen it was built with.
 */
package la.aikan.gamelive;

import android.view.View;

class FinishClickListener
  implements View.OnClickListener
{
  final Download_root activity;

  FinishClickListener(Download_root activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    activity.finish();
  }
}
