package la.aikan.gamelive;

import android.view.View;

/**
 * The My-videos tab button: shows tab 0, the video list.
 */
class MyVideoClickListener implements View.OnClickListener {
	final MainActivity activity;

	MyVideoClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Tab 0 is also the tabid the float bar's more button asks for.
		activity.selectTab(0);
	}
}
