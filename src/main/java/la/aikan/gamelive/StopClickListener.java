package la.aikan.gamelive;

import android.view.View;

import com.gaoiqing.ficwg.R;

/**
 * Stopping under 3 seconds cancels the recording and tells the user it was too short.
 */
class StopClickListener extends FloatTouchListener
{
	final RecordFloatView floatView5;

    StopClickListener(RecordFloatView view)
    {
    	super(view);
    	floatView5 = view;
    }

    public void onClick(View paramView)
    {
      if (floatView5.elapsedSeconds >= 3)
      {
    	  floatView5.resetToStartState();
    	  floatView5.showToast(R.string.toast_text_video_save);
      }
      else
      {
    	  floatView5.finishRecordingState();
    	  floatView5.showToast(R.string.toast_text_video_short);
      }
    }
  }
