package la.aikan.gamelive;

import android.view.View;

/**
 * Opens the floating recorder bar; below Lollipop recording needs root, so an unrooted device gets
 * the help dialog instead.
 */
class CaptureClickListener implements View.OnClickListener {
	final MainActivity activity;

	CaptureClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Lollipop and above record without root, so only older unrooted devices are turned away
		// here.
		if (!CommonUtils.isLollipopOrAbove() && !CommonUtils.isRooted()) {
			activity.showHelpDialog();
		} else {
			activity.onOpenFloatWin(view);
		}
	}
}
