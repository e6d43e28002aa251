package la.aikan.gamelive;

import android.app.AlertDialog;

import com.gaoiqing.ficwg.R;

/**
 * Tells the user that recording below Lollipop needs a rooted device.
 */
public class HelpDialog extends AlertDialog {
	public HelpDialog(MainActivity activity) {
		super(activity);
		setMessage(activity.getString(R.string.help_dialog_message));
		// A null listener: OK only closes the dialog.
		setButton(BUTTON_POSITIVE, activity.getString(R.string.button_ok), (OnClickListener) null);
	}
}
