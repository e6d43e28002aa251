/*
 * Tap handler for the pause button. It swaps the controls to show play, pauses the recorder if one
 * is registered, and cancels the pending timer tick.
 */
package la.aikan.gamelive;

import android.view.View;

class PauseClickListener extends FloatTouchListener
{
    PauseClickListener(RecordFloatView view)
    {
    	super(view);
    }

    public void onClick(View view)
    {
    	LiveServiceCallback recorder = GameLiveManager.getInstance().getRecorder();
    	
      // Runs when no recorder is registered or the recorder reports recording; otherwise the tap
      // is ignored.
      if ((recorder == null)
    	|| (recorder.isRecording()))
      {
    	  floatView.startButton.setVisibility(View.GONE);
    	  floatView.pauseButton.setVisibility(View.GONE);
    	  floatView.playButton.setVisibility(View.VISIBLE);
    	  if (recorder != null)
    		  recorder.pauseRecording();
          floatView.handler.removeCallbacks(floatView.timerTask);
      }
    }
}
