package la.aikan.gamelive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen off pauses a recording; the companion service's SERVICE_OFF ends it as the stop button
 * does, and its SERVICE_RECORDTIME carries the recorded time.
 */
class ScreenStateReceiver extends BroadcastReceiver
{
    final LiveService service;

    ScreenStateReceiver(LiveService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            // Only pauses; the screen coming back on does not resume.
            service.floatView.showPausedState();
        } else if ("la.aikan.gameliveservice.action.SERVICE_OFF".equals(action)) {
            // Ends the recording as a stop tap would, saving it when it is long enough.
            service.showRecordStopped();
        } else if ("la.aikan.gameliveservice.action.SERVICE_RECORDTIME".equals(action)) {
            // -1 stands for a missing extra and is passed on as is.
            service.setRecordTime(intent.getLongExtra("recordtime", -1));
        }
    }
}
