package la.aikan.gamelive;

import android.os.Handler;
import android.os.Message;

/**
 * Removes its toast from the window on any message it receives.
 */
class ToastHandler extends Handler
{
    final ToastView toastView;

    ToastHandler(ToastView toastView) {
        this.toastView = toastView;
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        // Relies on display having set windowManager; a message before display would hit a null
        // field.
        toastView.windowManager.removeView(toastView);
    }
}
