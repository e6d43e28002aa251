/*
 * Handles taps on the floating window's close button with a two-step confirm. The first tap shows
 * a notice and stamps the time. A second tap within two seconds ends any recording and stops the
 * live service.
 */
package la.aikan.gamelive;

import android.content.Intent;
import android.view.View;

import com.gaoiqing.ficwg.R;

class CloseClickListener extends FloatTouchListener
{
    CloseClickListener(RecordFloatView view)
    {
    	super(view);
    }

    public void onClick(View view)
    {
      // a second tap within two seconds closes the service
      if (System.currentTimeMillis() - floatView.lastCloseTime > 2000L)
      {
    	  floatView.showToast(R.string.toast_text_close_notify);
    	  floatView.lastCloseTime = System.currentTimeMillis();
      }
      else if (GameLiveManager.getInstance().getRecorder() != null)
      {
       // Runs of three seconds or more go through resetToStartState, which stops the recorder.
       // Shorter runs go through finishRecordingState, which cancels it.
       if (floatView.elapsedSeconds >= 3)
       {
    	   floatView.resetToStartState();
       } 
       else
       {
    	   floatView.finishRecordingState();
       }
       Intent intent = new Intent(floatView.context, LiveService.class);
       floatView.context.stopService(intent);
      }
    }
  }
