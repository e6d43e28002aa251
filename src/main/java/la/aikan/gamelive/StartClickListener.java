/*
 * Tap handler for the start button. It shows a toast when under 40 MB is free. Otherwise it starts
 * recording and logs a start event, but only if a recorder is registered and is neither starting
 * nor recording.
 */
package la.aikan.gamelive;

import android.view.View;

import com.gaoiqing.ficwg.R;

class StartClickListener extends FloatTouchListener
{
	StartClickListener(RecordFloatView view)
	{
		super(view);
	}

	@Override
	public void onClick(View view)
	{
		if (LiveService.getAvailableStorageMb() < 40L)
			floatView.showToast(R.string.toast_text_disk_insufficient_notify);
		else
			if ((GameLiveManager.getInstance().getRecorder() != null) &&
					(!GameLiveManager.getInstance().getRecorder().isStarting()) && (!GameLiveManager.getInstance().getRecorder().isRecording()))
			{
				GameLiveManager.getInstance().getRecorder().startRecording();
				StatManager.getInstance().recordEvent(StatType.STAT_VIDEO_START);
			}
	}
}
