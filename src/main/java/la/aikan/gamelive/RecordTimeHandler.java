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
                    Bundle recvBuffer = msg.getData();
                    if (recvBuffer != null) {
                        // A missing key yields -1, the same value getDuration reports before any
                        // time is known.
                        long recordTime = recvBuffer.getLong("recordtime", -1);
                        recorder.recordTime = recordTime;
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
