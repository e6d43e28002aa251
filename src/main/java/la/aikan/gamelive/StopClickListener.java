/*
 * Tap handler for the stop button. Runs of three seconds or more are stopped and a saved notice is
 * shown. Shorter runs are cancelled and a too-short notice is shown.
 */
package la.aikan.gamelive;

import android.view.View;

import com.gaoiqing.ficwg.R;

class StopClickListener extends FloatTouchListener
{
    StopClickListener(RecordFloatView view)
    {
    	super(view);
    }

    public void onClick(View view)
    {
      if (floatView.elapsedSeconds >= 3)
      {
    	  floatView.resetToStartState();
    	  floatView.showToast(R.string.toast_text_video_save);
      }
      else
      {
    	  floatView.finishRecordingState();
    	  floatView.showToast(R.string.toast_text_video_short);
      }
    }
  }
