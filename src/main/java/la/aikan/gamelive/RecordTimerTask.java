/*
 * Per-second tick for the floating view's timer. It takes elapsedSeconds from the recorder's
 * duration when one is available, and otherwise adds one. It ends the recording at one hour or
 * when free storage falls below 40 MB. Otherwise it updates the label and reposts itself.
 */
package la.aikan.gamelive;

import com.gaoiqing.ficwg.R;

class RecordTimerTask
  implements Runnable
{
	final RecordFloatView floatView;

	RecordTimerTask(RecordFloatView view)
	{
		floatView = view;
	}

    public void run()
    {
      if (GameLiveManager.getInstance().getRecorder() != null)
      {
        long duration = GameLiveManager.getInstance().getRecorder().getRecordedDuration();
        if (duration != -1L)
        {
          // Partial seconds round up: 2,500,000 gives 3 and 2,000,000 gives 2.
          if (duration % 1000000L > 0L)
          {
            floatView.elapsedSeconds = ((int)(duration / 1000L / 1000L));
            floatView.elapsedSeconds = (1 + floatView.elapsedSeconds);
          }
          else
          {
            floatView.elapsedSeconds = ((int)(duration / 1000L / 1000L));
          }
        }
        else
        {
          // A duration of -1 gives no figure, so the count just advances by one.
          floatView.elapsedSeconds = (1 + floatView.elapsedSeconds);
        }
      }
      else
      {
          floatView.elapsedSeconds = (1 + floatView.elapsedSeconds);
      }

      if (floatView.elapsedSeconds >= 3600)
      {
    	  floatView.resetToStartState();
    	  floatView.showToast(R.string.toast_text_video_auto_save);
      }
      else if (LiveService.getAvailableStorageMb() < 40L)
      {
    	  floatView.resetToStartState();
    	  floatView.showToast(R.string.toast_text_disk_insufficient_save);
      }
      else
      {
    	  floatView.timeText.setText(floatView.formatTime(floatView.elapsedSeconds));
    	  floatView.handler.postDelayed(this, 1000L);
      }
    }
}
