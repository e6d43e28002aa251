/*
 * Short-lived activity that asks for screen-capture permission on behalf of LiveService. On create
 * it finishes at once if no service is registered. It opens the main tab instead when projection
 * is unavailable or a recording is running. Otherwise it launches the system capture intent with
 * request code 4097 and forwards the result to onProjectionResult. It then finishes, and onDestroy
 * resets the service's starting flag.
 */
package la.aikan.gamelive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gaoiqing.ficwg.R;

public class StartCaptureScreenActivity extends Activity implements ResultListener {
	
	private void deliverProjectionResult(int resultCode, Intent intent){
		
		if(GameLiveManager.getInstance().getRecorder() != null)
			GameLiveManager.getInstance().getRecorder().onProjectionResult(resultCode, intent);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);
        // Only results for request code 4097 are forwarded, but the activity finishes on any
        // result.
        if(requestCode == 4097)
        	this.deliverProjectionResult(resultCode, intent);
        finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GameLiveManager.getInstance().setEventListener(this);
		setContentView(R.layout.activity_startcapturescreen);
			if(GameLiveManager.getInstance().getRecorder() == null)
				this.finish();
			else if(!GameLiveManager.getInstance().getRecorder().hasProjection() || GameLiveManager.getInstance().getRecorder().isRecording()){
				GameLiveManager.getInstance().getRecorder().openMainTab();
				this.finish();
			}else
				this.startActivityForResult(GameLiveManager.getInstance().getRecorder().getProjectionHolder().getProjectionManager().createScreenCaptureIntent(), 4097);
	}

	@Override
	protected void onDestroy(){
		GameLiveManager.getInstance().setEventListener(null);
		if(GameLiveManager.getInstance().getRecorder() != null)
			GameLiveManager.getInstance().getRecorder().setStarting(false);
		super.onDestroy();
	}
}
