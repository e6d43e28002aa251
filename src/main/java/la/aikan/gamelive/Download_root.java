/*
 * Screen that gives the shared UpdateManager2 the application context and wires the download
 * button to DownloadStartListener. It also puts in a custom top bar whose back button finishes the
 * activity through FinishClickListener.
 */
package la.aikan.gamelive;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.gaoiqing.ficwg.R;

public class Download_root extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_root);
		UpdateManager2.getInstance().withContext(getApplicationContext());
		View button = findViewById(R.id.button_download);
		button.setOnClickListener(new DownloadStartListener(this));
		
		ActionBar actionBar = getActionBar();
		// getActionBar returns null when the theme has no action bar, so the custom back bar is
		// set up only when one exists.
		if(actionBar != null){
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(R.layout.top_back_center_bar);
			View actionBarView = actionBar.getCustomView();
			View btnBack = actionBarView.findViewById(R.id.btnRooBack);
			btnBack.setOnClickListener(new FinishClickListener(this));
			actionBar.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_download_root, menu);
		return true;
	}
	
}
