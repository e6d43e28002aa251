package la.aikan.gamelive;

import android.view.View;

/**
 * Resume posts a fresh timer tick; it changes the UI only when recording or without a recorder.
 */
class ResumeClickListener extends FloatTouchListener
{
	final RecordFloatView floatView4;

    ResumeClickListener(RecordFloatView view)
    {
      super(view);
      floatView4 = view;
    }

    public void onClick(View paramView)
    {
    	LiveServiceCallback recorder = GameLiveManager.getInstance().getRecorder();
    	
      if ((recorder == null)
    	|| (recorder.isRecording()))
      {
    	  floatView4.startButton.setVisibility(View.GONE);
    	  floatView4.pauseButton.setVisibility(View.VISIBLE);
    	  floatView4.playButton.setVisibility(View.GONE);
    	  if (recorder != null)
    		  recorder.resumeRecording();
    	  // If a tick is still posted this adds a second one, making the counter move twice as
    	  // fast.
    	  floatView4.handler.postDelayed(floatView4.timerTask, 1000L);
      }
    }
}
