/*
 * Tap handler for the play button. It shows pause again, resumes the recorder if one is
 * registered, and schedules the next timer tick a second later.
 */
package la.aikan.gamelive;

import android.view.View;

class ResumeClickListener extends FloatTouchListener
{
    ResumeClickListener(RecordFloatView view)
    {
      super(view);
    }

    public void onClick(View view)
    {
    	LiveServiceCallback recorder = GameLiveManager.getInstance().getRecorder();
    	
      // Same gate as PauseClickListener: skipped only when a recorder exists and reports that it
      // is not recording.
      if ((recorder == null)
    	|| (recorder.isRecording()))
      {
    	  floatView.startButton.setVisibility(View.GONE);
    	  floatView.pauseButton.setVisibility(View.VISIBLE);
    	  floatView.playButton.setVisibility(View.GONE);
    	  if (recorder != null)
    		  recorder.resumeRecording();
    	  floatView.handler.postDelayed(floatView.timerTask, 1000L);
      }
    }
}
