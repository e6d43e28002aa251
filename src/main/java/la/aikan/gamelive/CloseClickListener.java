package la.aikan.gamelive;

import android.content.Intent;
import android.view.View;

import com.gaoiqing.ficwg.R;

class CloseClickListener extends FloatTouchListener
{
	final RecordFloatView floatView7;

    CloseClickListener(RecordFloatView view)
    {
    	super(view);
    	floatView7 = view;
    }

    public void onClick(View paramView)
    {
      // a second tap within two seconds closes the service
      if (System.currentTimeMillis() - floatView7.lastCloseTime > 2000L)
      {
    	  floatView7.showToast(R.string.toast_text_close_notify);
    	  floatView7.lastCloseTime = System.currentTimeMillis();
      }
      else if (GameLiveManager.getInstance().getRecorder() != null)
      {
       // Same 3-second rule as the stop button: short recordings are cancelled, not saved.
       if (floatView7.elapsedSeconds >= 3)
       {
    	   floatView7.resetToStartState();
       } 
       else
       {
    	   floatView7.finishRecordingState();
       }
       Intent localIntent = new Intent(floatView7.context, LiveService.class);
       floatView7.context.stopService(localIntent);
      }
    }
  }
