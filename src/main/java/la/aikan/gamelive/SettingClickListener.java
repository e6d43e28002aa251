/*
 * Click listener for the settings button that asks its MainActivity to switch to tab index 1.
 */
package la.aikan.gamelive;

import android.view.View;

/**
 * The Settings tab button: shows tab 1.
 */
class SettingClickListener implements View.OnClickListener {
	final MainActivity activity;

	SettingClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.selectTab(1);
	}
}
