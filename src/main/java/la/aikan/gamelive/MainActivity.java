/*
 * Main screen with two ViewFlipper tabs, a video list and settings, plus a capture button.
 * onCreate installs the crash handler and registers the activity with GameLiveManager as its
 * refresh callback, so the recording service can reload the list. It then builds the views and
 * checks whether an update dialog is due. onResume shows that dialog at most once per calendar
 * day, using the date stored under showUpDlg. Below Lollipop it also runs VersionCheckTask, and it
 * has helpers that check for and unpack the bundled companion service APK.
 */
package la.aikan.gamelive;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ViewFlipper;

import com.gaoiqing.ficwg.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MainActivity extends Activity implements RefreshListener{
	private static MainActivity instance = null;
	private ImageButton settingButton;
	ImageButton myVideoButton;
	/**
	 * Checked in onResume together with upDialogPending before the update dialog is shown.
	 */
	boolean dialogEnabled= true;
	/**
	 * Set by checkShowUpDialog when an update should be shown; cleared once showUpDialog runs.
	 */
	boolean upDialogPending = false;
	
 
	private VideoListPresenter videoManager = new VideoListPresenter();
	private SettingView settingView= new SettingView();
	
	private void checkForUpdate(){
		VersionCheckTask task = new VersionCheckTask(this);
		task.execute();
	}
	
	/**
	 * Returns true unless the companion package is installed with a versionCode at least the
	 * gameliveserviceversion resource. A missing package counts as needing install, and an
	 * installed version 5 against a required 6 gives true.
	 */
	final boolean needsServiceInstall(){
		boolean ret= true;
		PackageManager pm = this.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo("la.aikan.gameliveservice", 0);
			if(pi != null)
			{
				int local = pi.versionCode;
				int remote = this.getResources().getInteger(R.integer.gameliveserviceversion);
				if(local >= remote)
					ret= false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error("MainActivity", e.toString());
		}
		return ret;
	}
	
	/**
	 * Copies the raw gameliveservice resource to gameliveservice.apk in the cache directory, or in
	 * the external cache when getCacheDir gives null, and returns that path. The copy runs in 1 KB
	 * chunks. An IOException is logged and the path is still returned; if the directory doesn't
	 * exist, an empty string comes back.
	 */
	final String extractServiceApk(){
		String ret = "";
		File dir = this.getCacheDir();
        if (dir == null)
        	dir = this.getExternalCacheDir();
           
        if (dir.exists()){
        	ret = dir.getAbsolutePath() + "/gameliveservice.apk";
  
        	int BUFFER_SIZE = 1024;
        	byte[] buffer = new byte[BUFFER_SIZE];  
        	InputStream in = null;  
            OutputStream out = null;
            try{
            	in = this.getResources().openRawResource(R.raw.gameliveservice);
            	out = new FileOutputStream(ret);
            	int count = -1;  
            	BufferedInputStream bufferedInputStream = new BufferedInputStream(in);
            	while ((count = bufferedInputStream.read(buffer)) != -1) {  
            		out.write(buffer, 0, count);  
            	}  
            	out.flush();
            }catch(IOException e){
            	Logger.error("MainActivity", e.toString());
            }finally {  
                if (out != null){
                	try {  
                		out.close();  
                	} catch (IOException e) {  
                		Logger.error("MainActivity", e.toString());
                	}   
                }
                if(in != null){
                	try{
                		in.close();
                	}catch(IOException e){
                		Logger.error("MainActivity", e.toString());
                	}
                }
            }  

        }
		
		return ret;
	}
	
	final void showHelpDialog(){
		HelpDialog dialog = new HelpDialog(this);
		dialog.show();
	}
	
	@Override
	public void refresh() {
		this.videoManager.refresh();
	}
	
	/**
	 * Id 0 shows the video list, highlights its button and reloads the list; id 1 shows settings;
	 * any other id only changes the flipper's child.
	 */
	public void selectTab(int id) {  
		
        ViewFlipper viewFlipper =(ViewFlipper) findViewById(R.id.viewFlipper);  
        viewFlipper.setDisplayedChild(id);  
        if(id == 0)  
        {   
         myVideoButton.setBackgroundResource(R.drawable.myvideo_btn_hover);   
         settingButton.setBackgroundResource(R.drawable.setting_btn);
         this.videoManager.refresh(); //刷新页面
        }  
        else if(id ==1)  
        {  
        	myVideoButton.setBackgroundResource(R.drawable.myvideo_btn);   
        	settingButton.setBackgroundResource(R.drawable.setting_btn_hover); 
        }
	}
	
	
	protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        myVideoButton = (ImageButton) findViewById(R.id.imageButtonMyVideo);
        settingButton = (ImageButton) findViewById(R.id.imageButtonSetting);
        myVideoButton.setOnClickListener(new MyVideoClickListener(this));
        settingButton.setOnClickListener(new SettingClickListener(this));
        
        // The output-folder cleanup runs only when no service is registered or it isn't recording,
        // so the files of an active session are left alone.
        if(GameLiveManager.getInstance().getRecorder() == null ||!GameLiveManager.getInstance().getRecorder().isRecording()){
        		CommonUtils.deleteTmpFiles(LiveService.getOutputDir());
        }

        ImageButton captureButton = (ImageButton) this.findViewById(R.id.imageButtonCapture);
        captureButton.setOnClickListener(new CaptureClickListener(this));
        this.videoManager.setListener(new VideoListListener(this));
        this.settingView.attachActivity(this);
        
        // The tab comes from the launch intent's extras, passed in as savedInstanceState;
        // LiveService.openMainTab sets tabid 0, and with no tabid tab 0 is used.
        int tabId = 0;
        if(savedInstanceState != null){
        	
        	Object obj = savedInstanceState.get("tabid");
        	if(obj != null)
        		tabId = savedInstanceState.getInt("tabid");
        }
        this.selectTab(tabId); 
        
	}
	
	/**
	 * With no network it returns early, but the finally block still calls checkUpdate. Otherwise,
	 * if the cached update info loads and reports a newer version, the dialog is marked pending
	 * unless showUpDlg already holds today's yyyyMMdd date. Exceptions are logged.
	 */
	public void checkShowUpDialog(){
		try{
			if (!GameLiveManager.getInstance().isNetworkConnected()) {
				return;
			}
			UpdateManager.getInstance().setContext(getApplicationContext());
			if (UpdateManager.getInstance().loadCache()) {
				if (UpdateManager.getInstance().hasNewVersion()) {
					SharedPreferences sharedPreferences = GameLiveManager
							.getInstance().getPreferences();
					String timeStr = sharedPreferences.getString("showUpDlg",
							"");
					String curDateStr = new SimpleDateFormat("yyyyMMdd")
							.format(new Date());
					if (!curDateStr.equalsIgnoreCase(timeStr)) {
						this.upDialogPending = true;
					}
				}
			}
		}catch(Exception e){
			Logger.error("MainActivity", e.toString());
		}finally{
			UpdateManager.getInstance().checkUpdate();
		}
	}
	
	/**
	 * Decodes each URL-encoded description line and numbers it, so entries "a%20b" and "c" become
	 * "1. a b" and "2. c" on separate lines. It then shows the dialog and stores today's date
	 * under showUpDlg so the dialog is skipped for the rest of the day.
	 */
	public void showUpDialog() throws UnsupportedEncodingException {
		String version = UpdateManager.getInstance().getNewVersion();
		List<String> descList = UpdateManager.getInstance().getDescList();

		String message = "";
		for (int i = 0, n = descList.size(); i < n; ++i) {
			if (i > 0) {
				message += "\n";
			}
			message += String.format("%d. %s", i + 1,
					URLDecoder.decode(descList.get(i), "UTF-8"));
		}

		VersionDialog versionDialog = new VersionDialog(this);
		versionDialog.setVersion(version);
		versionDialog.setMessage(message);
		versionDialog.setOnDismissListener(new DismissListener(this,
				versionDialog));
		versionDialog.show();
		upDialogPending = false;
		// record show time
		String curDateStr = new SimpleDateFormat("yyyyMMdd")
				.format(new Date());
		GameLiveManager.getInstance().getPreferences().edit()
				.putString("showUpDlg", curDateStr).apply();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(this.getApplicationContext());
		
		// The manager gets its context and callback before initViews, which asks it for the
		// recorder.
		GameLiveManager.getInstance().setContext(this.getApplicationContext());
		GameLiveManager.getInstance().setCallback(this);
		GameLiveManager.getInstance().addActivity(this);
		Settings.init(this.getApplicationContext());
		
		if (!CommonUtils.isLollipopOrAbove()){
			this.checkForUpdate();
		}
		
		this.initViews(this.getIntent().getExtras());
		this.checkShowUpDialog();

		StatManager.getInstance().setContext(this.getApplicationContext());
		StatManager.getInstance().recordEvent(StatType.STAT_LAUNCH_APP);
		StatManager.getInstance().uploadIfPending();
		
		if(CommonUtils.needsFloatBarPermission(getApplicationContext())){
			NoticeDialog dlg = new NoticeDialog(this);
			dlg.show();
		}
	}

	/**
	 * Clears the refresh callback so a finishing recording doesn't call into a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		GameLiveManager.getInstance().setCallback(null);
		GameLiveManager.getInstance().removeActivity(this);
		super.onDestroy();
	}
	
	/**
	 * Starting LiveService brings up the float window; a repeated call only runs onStartCommand
	 * again on the running instance.
	 */
	public void onOpenFloatWin(View view){
		Intent intent = new Intent(this,LiveService.class);
		startService(intent);
	}


	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The dialog is shown on resume, when the activity is in front; exceptions such as a
			// bad description encoding are logged.
			if (upDialogPending && dialogEnabled) {
				this.showUpDialog();
			}
		} catch (Exception e) {
			Logger.error("MainActivity", e.toString());
		}

	}
}
