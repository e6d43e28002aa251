/*
 * Tap handler for the more button. It asks the registered recorder to open its main tab and does
 * nothing if no recorder is registered.
 */
package la.aikan.gamelive;

import android.view.View;

class MoreClickListener extends FloatTouchListener
{
    MoreClickListener(RecordFloatView view)
    {
    	super(view);
    }

    public void onClick(View view)
    {
      if (GameLiveManager.getInstance().getRecorder() != null)
      {
    	  GameLiveManager.getInstance().getRecorder().openMainTab();
      }
    }
  }
