/*
 * Handler owned by LiveService. A message whose what is 4097 calls startRecordingSession on the
 * handler's looper, and any other message goes to the default Handler handling.
 */
package la.aikan.gamelive;

import android.os.Handler;
import android.os.Message;

/**
 * Runs LiveService's delayed start: message 4097 starts the recording session.
 */
class RecordHandler extends Handler
{
    final LiveService service;

    RecordHandler(LiveService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (msg.what == 4097)
            service.startRecordingSession();
        else
            super.handleMessage(msg);
    }
}
