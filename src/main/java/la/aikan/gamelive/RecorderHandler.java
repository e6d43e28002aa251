package la.aikan.gamelive;

import android.os.Handler;
import android.os.Message;

/**
 * Runs recorder actions on the worker thread: 1 build, 3 finish, 4 pause, 5 resume, 6 cancel, 7
 * delete file.
 */
class RecorderHandler extends Handler
{
    final ScreenRecorder recorder;

    RecorderHandler(ScreenRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what) {
            case 1:
            recorder.createMuxer();
            break;
            case 3:
            recorder.stopRecording();
            // Finishing ends the worker thread too.
            recorder.handler.getLooper().quit();
            break;
            case 4:
            recorder.markPaused();
            break;
            case 5:
            recorder.markResumed();
            break;
            case 6:
            recorder.cancelRecording();
            // Cancel and delete end the worker thread; no further messages are handled afterwards.
            recorder.handler.getLooper().quit();
            break;
            case 7:
            recorder.deleteOutputFile();
            recorder.handler.getLooper().quit();
            break;
            default:
            super.handleMessage(msg);
            break;
        }
    }
}
