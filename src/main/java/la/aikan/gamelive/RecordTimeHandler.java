package la.aikan.gamelive;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Copies the record time carried in message 0x101 into the recorder.
 */
class RecordTimeHandler extends Handler
{
    final ScreenRecorder recorder;

    RecordTimeHandler(ScreenRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what) {
            case 0x101:
            {
                try {
                    Bundle data = msg.getData();
                    if (data != null) {
                        // A missing key yields -1, the same value getDuration reports before any
                        // time is known.
                        recorder.recordTime = data.getLong("recordtime", -1);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            break;
            default:
            {
                super.handleMessage(msg);
            }
            break;
        }
    }
}
