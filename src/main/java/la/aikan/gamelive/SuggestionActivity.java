/*
 * Feedback screen: on commit, the typed text is sent as a GET query through UrlPingTask and the
 * screen closes. The activity registers with GameLiveManager while it is alive. A custom action
 * bar's back button is handled by SuggestionBackClickListener. Every resume focuses the text box
 * and opens the keyboard.
 */
package la.aikan.gamelive;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.gaoiqing.ficwg.R;

import java.net.URL;
import java.net.URLEncoder;

public class SuggestionActivity extends Activity {
	static final String productId = "360game";
	static final String feedbackUrl = "http://feedback.example/game/feedback";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GameLiveManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_suggestion);
		this.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		this.getActionBar().setCustomView(R.layout.new_action_bar_suggestion);
		ImageButton buttonBack = (ImageButton) this.getActionBar().getCustomView().findViewById(R.id.image_button_back);
		buttonBack.setOnClickListener(new SuggestionBackClickListener(this));
		Button bt = (Button) this.findViewById(R.id.button_suggest_commit);
		bt.setBackgroundResource(R.drawable.button_round);
	}

	@Override
	protected void onDestroy(){
		GameLiveManager.getInstance().removeActivity(this);
		super.onDestroy();
	}
	
	/**
	 * The home button finishes the activity; any other item goes to the default handling.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	protected void onResume(){
		super.onResume();
		EditText edit = (EditText) this.findViewById(R.id.editText_suggestion);
		// Focus and SHOW_IMPLICIT are requested on each resume, so the keyboard comes back after
		// the screen returns to the front.
		edit.setFocusableInTouchMode(true);
		edit.requestFocus();
		InputMethodManager imm = (InputMethodManager) this.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
	}
	
	/**
	 * Empty text or no network shows a toast and keeps the screen open, so the user can fix it and
	 * commit again. Otherwise it builds the request URL, starts the task and closes.
	 */
	public void onSuggestionCommit(View view){
		EditText et = (EditText) this.findViewById(R.id.editText_suggestion);
		String content = et.getText().toString();
		if(content.length() <= 0 ){
			Toast.makeText(this, "请填写需要反馈的意见", Toast.LENGTH_SHORT).show();
			return ;
		}
		
		if(!GameLiveManager.getInstance().isNetworkConnected()){
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
			return ;
		}
		try{
			// The installed versionName is sent as ver; contact, contact_text, sys and attach are
			// sent empty, and opt_1 is always 1.
			PackageInfo pi = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			String ver = pi.versionName;
			StringBuilder builder = new StringBuilder();
			builder.append(feedbackUrl);
			builder.append("?pid=");
			builder.append(SuggestionActivity.productId);
			builder.append("&ver=");
			builder.append(ver);
			builder.append("&app=game");
			builder.append("&contact=");
			builder.append("&contact_text=");
			builder.append("&opt_1=");
			builder.append(1);
			builder.append("&txt_1=");
			// The text is URL-encoded as UTF-8 so spaces and non-ASCII characters stay intact in
			// the query, e.g. "a b" becomes "a+b".
			builder.append(URLEncoder.encode(content, "UTF-8"));
			builder.append("&sys=");
			builder.append("&attach=");
			URL url = new URL(builder.toString());
			UrlPingTask urlPingTask =  new UrlPingTask();
			urlPingTask.execute(url);
		}catch (Exception e) {
			// A failure while building the URL closes the screen without the success toast.
			this.finish();
			return ;
		}

		// The success toast appears as soon as the task starts, before the request has completed.
		Toast.makeText(this, "意见反馈成功", Toast.LENGTH_SHORT).show();
		this.finish();
	}
}
