package la.aikan.gamelive;

import android.app.AlertDialog;

import com.gaoiqing.ficwg.R;

/**
 * Asks the user to allow this app's floating window in the system settings.
 */
public class NoticeDialog extends AlertDialog {
	public NoticeDialog(MainActivity activity) {
		super(activity);
		setMessage(activity.getString(R.string.notice_dialog_message));
		// OK only closes the dialog; it opens no settings screen.
		setButton(BUTTON_POSITIVE, activity.getString(R.string.button_ok), (OnClickListener) null);
	}
}
