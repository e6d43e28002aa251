/*
 * Reacts to the version dialog closing, however it was closed. Only when the dialog reports its
 * update button as the one clicked does it start the update manager's download, and any exception
 * from that start is logged instead of thrown.
 */
package la.aikan.gamelive;

import android.content.DialogInterface;

import com.gaoiqing.ficwg.R;

/**
 * Closes the daily update prompt: the update button starts the download.
 */
class DismissListener implements DialogInterface.OnDismissListener {
	final MainActivity activity;
	final VersionDialog dialog;

	DismissListener(MainActivity activity, VersionDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		if (dialog.getClickedButton() == R.id.button_update) {
			try {
				UpdateManager.getInstance().startDownload();
			} catch (Exception e) {
				Logger.error("MainActivity", e.toString());
			}
		}
	}
}
