package la.aikan.gamelive;

import android.view.View;

/**
 * Pause shows the play button and stops the timer; the UI also changes when there is no recorder.
 */
class PauseClickListener extends FloatTouchListener
{
	final RecordFloatView floatView3;

    PauseClickListener(RecordFloatView view)
    {
    	super(view);
    	floatView3 = view;
    }

    public void onClick(View paramView)
    {
    	LiveServiceCallback recorder = GameLiveManager.getInstance().getRecorder();
    	
      // Paused only when actually recording, or when there is no recorder, so the bar can still
      // toggle.
      if ((recorder == null)
    	|| (recorder.isRecording()))
      {
    	  floatView3.startButton.setVisibility(View.GONE);
    	  floatView3.pauseButton.setVisibility(View.GONE);
    	  floatView3.playButton.setVisibility(View.VISIBLE);
    	  if (recorder != null)
    		  recorder.pauseRecording();
          floatView3.handler.removeCallbacks(floatView3.timerTask);
      }
    }
}
