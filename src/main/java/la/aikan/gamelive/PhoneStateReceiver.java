/*
 * Handles phone broadcasts. An outgoing call, or a phone state of ringing or off-hook, switches
 * the service's float bar to its paused state; idle and any other state are ignored.
 */
package la.aikan.gamelive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * A call ringing, taken or dialled out pauses a running recording.
 */
class PhoneStateReceiver extends BroadcastReceiver
{
    final LiveService service;

    PhoneStateReceiver(LiveService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An outgoing-call intent may carry no state extra, so state can be null; calling equals
        // on the constants handles that without a null check.
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())
                || TelephonyManager.EXTRA_STATE_RINGING.equals(state)
                || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            service.floatView.showPausedState();
        }
    }
}
