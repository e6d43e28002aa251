/*
 * Screen that shows the my-video layout and attaches a VideoListListener for this activity to its
 * own VideoListPresenter.
 */
package la.aikan.gamelive;

import android.app.Activity;
import android.os.Bundle;

import com.gaoiqing.ficwg.R;

public class MyVideoActivity extends Activity {

	private VideoListPresenter videoManager = new VideoListPresenter();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_video);
        this.videoManager.setListener(new VideoListListener(this));		
	}
}
