package la.aikan.gamelive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closing the system dialogs puts the float bar in its ready state.
 */
class CloseDialogReceiver extends BroadcastReceiver
{
    final LiveService service;

    CloseDialogReceiver(LiveService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any broadcast this receiver gets resets the bar; the intent's action is not checked.
        service.showRecordReady();
    }
}
