package la.aikan.gamelive;

import android.view.View;

/**
 * Passes the tap on to the recorder; does nothing when no recorder is set.
 */
class MoreClickListener extends FloatTouchListener
{
	final RecordFloatView floatView6;

    MoreClickListener(RecordFloatView view)
    {
    	super(view);
    	floatView6 = view;
    }

    public void onClick(View paramView)
    {
      if (GameLiveManager.getInstance().getRecorder() != null)
      {
    	  GameLiveManager.getInstance().getRecorder().openMainTab();
      }
    }
  }
