/*
 * Foreground service that runs screen recording: it shows a floating control window, keeps one
 * ongoing notification and creates a RecordingController on demand. On Lollipop and above,
 * startRecording opens StartCaptureScreenActivity to ask for capture permission, and the result
 * comes back through onProjectionResult. Below Lollipop it skips that step and records through
 * GameLiveServiceConnector and CallServiceRecorder. Both paths post a 50 ms delayed message to
 * RecordHandler, and startRecordingSession builds the recorder. startPending blocks repeated start
 * requests while one is outstanding, and a non-null recorder marks an active session.
 */
package la.aikan.gamelive;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.gaoiqing.ficwg.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LiveService extends Service implements LiveServiceCallback {
	/**
	 * Floating control window created in onCreate; its state methods are called as a session
	 * becomes ready, starts recording or stops.
	 */
	RecordFloatView floatView;
	/**
	 * Non-null exactly while a session exists; isRecording tests this, and finishRecording and
	 * cancelRecording set it back to null.
	 */
	private RecordingController recorder = null;
	private PhoneStateReceiver phoneStateReceiver;
	private ScreenStateReceiver screenStateReceiver = null;
	private CloseDialogReceiver closeDialogReceiver;
	/**
	 * True from a start request until the session starts or the request fails, so repeated taps
	 * don't open a second permission screen or queue a second start.
	 */
	private boolean startPending = false;
	/**
	 * Created lazily in startRecording on Lollipop and above; startRecording never creates it on
	 * older versions.
	 */
	public ProjectionHolder projectionHolder = null;
	/**
	 * Binding to the external recording service, used only below Lollipop.
	 */
	private GameLiveServiceConnector serviceConnector = null;
	/**
	 * One notification built in onCreate and reused with id 1; each state change rewrites its text
	 * and posts it again through startForeground.
	 */
	private Notification notification = null;

	private final Handler handler = new RecordHandler(this);
	
	/**
	 * Does nothing when no session exists; the value goes to RecordingController.setRecordTime,
	 * whose parameter is named minutes.
	 */
	void setRecordTime(long time){
		if(recorder != null)
			recorder.setRecordTime(time);
	}
	
	/**
	 * Builds the recording folder path under the public DCIM directory and creates the folder if
	 * it is missing. The path ends with a slash, so a file name can be appended directly.
	 */
	public static String getOutputDir(){
		String ret = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/"+"录屏神器"+"/";
		File f = new File(ret);
		if(!f.exists())
			f.mkdirs();
		return ret;
	}
	
	/**
	 * Free space on the volume holding the output folder, in whole megabytes; returns 0 when
	 * StatFs throws.
	 */
	public static long getAvailableStorageMb(){
		long ret = 0L;
		File f = new File(getOutputDir());
		try{
			StatFs sf = new StatFs(f.getPath());
			// getAvailableBytes exists from API 18; older versions multiply free blocks by block
			// size, e.g. 1000 blocks of 4096 bytes give 4,096,000 bytes.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
				ret = sf.getAvailableBytes();
			else{
				long blks = sf.getAvailableBlocks();
				ret = blks * sf.getBlockSize();
			}
			// The two divisions by 1024 turn bytes into megabytes and truncate: 4,096,000 bytes
			// become 4000 KB and then 3 MB.
			ret /= 1024;
			ret /= 1024;
		}catch(Exception e){
			Logger.error("LiveService", e.toString());
		}
		return ret;
	}
	
	/**
	 * Posts message 4097 to the handler after 50 ms with an empty data bundle, and returns whether
	 * the message was queued.
	 */
	private boolean scheduleStart() {
		Message msg = handler.obtainMessage();
		msg.what = 4097;
		msg.setData(new Bundle());
		return handler.sendMessageDelayed(msg, 50);
	}

	/**
	 * The name is the app name plus the local start time to the second, as
	 * name_yyyyMMdd_HHmmss.mp4, so two starts in the same second give the same name.
	 */
	private String createVideoFileName() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String ret = format.format(new Date(System.currentTimeMillis()));
		ret = getApplicationContext().getString(R.string.app_name) + "_" + ret +".mp4";
		return ret;
	}
	
	/**
	 * Listens for screen on and off, unlock, and two custom service actions; registered once from
	 * onCreate and unregistered in onDestroy.
	 */
	private void registerScreenReceiver() {
		screenStateReceiver = new ScreenStateReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction("la.aikan.gameliveservice.action.SERVICE_OFF");
		filter.addAction("la.aikan.gameliveservice.action.SERVICE_RECORDTIME");
		registerReceiver(screenStateReceiver, filter);
	}

	final void showRecordStopped() {
		floatView.onRecordStopped();
	}

	final void showRecordReady() {
		floatView.onRecordReady();
	}
	
	/**
	 * Inserts the file into the media store as video/mp4, broadcasts a media-scan request for its
	 * file URI so galleries list it, and returns the inserted content URI.
	 */
	public Uri insertVideoIntoMediaStore(String filePath) {
		  final ContentValues values = new ContentValues(2);
		  values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		  values.put(MediaStore.Video.Media.DATA, filePath);
		  final Uri uri = this.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		  final Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		  final Uri contentUri = Uri.parse("file://" + filePath);
		  mediaScanIntent.setData(contentUri);
		  this.sendBroadcast(mediaScanIntent);
		  return uri;
		}

	
	@Override
	public boolean isStarting() {
		return startPending;
	}
	
	@Override
	public void setStarting(boolean starting) {
		startPending = false;
	}
	
	/**
	 * Tests only whether a recorder object exists, so a paused session also counts as recording.
	 */
	@Override
	public boolean isRecording(){
		return recorder != null;
	}

	@Override
	public boolean hasProjection(){
		return projectionHolder.isAvailable();
	}
	
	/**
	 * Any failure (permission denied, holder unavailable, projection not started) clears
	 * startPending and returns false. On success startPending stays true until
	 * startRecordingSession clears it, and the return value says whether the delayed start was
	 * queued.
	 */
	@Override
	public boolean onProjectionResult(int resultCode, Intent data){
		if(resultCode != Activity.RESULT_OK){
			startPending = false;
		}else{
			if(!projectionHolder.isAvailable()){
				startPending = false;
			}else{
				if(!projectionHolder.startProjection(resultCode, data)){
					startPending = false;
				}else
					return scheduleStart();
			}
		}
		return false;
	}

	@Override
	public ProjectionHolder getProjectionHolder(){
		return projectionHolder;
	}

	@Override
	public void startRecording() {
		// Lollipop and above capture through MediaProjection, so the holder is created and
		// initialised before the permission screen opens.
		if (CommonUtils.isLollipopOrAbove()) {
			if (projectionHolder == null) {
				projectionHolder = new ProjectionHolder();
			}
			if (!projectionHolder.isAvailable()) {
				projectionHolder.init(this);
			}

			// Only one permission screen at a time; a second request while startPending is true is
			// only logged.
			if(!this.startPending){
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(getApplicationContext(), StartCaptureScreenActivity.class);
				startActivity(intent);
				startPending = true;
			}else{
				Logger.info("LiveService", "StartVideoRecorder wait start capture!");
			}
		} else {
			// Older versions have no permission step and go straight to the delayed start.
			if (!startPending) {
				scheduleStart();
				startPending = true;
			}
		}
	}

	@Override
	public void pauseRecording(){
		// An exception from the recorder's pause is logged and not passed on to the caller.
		try{
			if(this.recorder != null){
				recorder.pause();
			}
		}catch(Exception e){
			Logger.error("LiveService", e.toString());
		}
	}
	
	@Override
	public void resumeRecording(){
		if(this.recorder != null)
			recorder.resume();
	}
	
	@Override
	public void stopRecording() {
		finishRecording();
	}

	@Override
	public void openMainTab(){
		Bundle bundle = new Bundle();
        bundle.putSerializable("tabid", 0);
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Sets the notification to the finished text, stops the recorder and publishes its file, asks
	 * the registered refresh listener to reload the list, and stops the projection. With no
	 * recorder, only the notification and projection steps run.
	 */
	@Override
	public void finishRecording() {
		
		PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(this,MainActivity.class), 0);
		
		notification.setLatestEventInfo(this, this.getText(R.string.app_name), this.getText(R.string.nofity_state_finish), intent);
		
		startForeground(1, notification);
		
		if(recorder != null){
			String file = recorder.stopAndGetPath();
			recorder = null;
			// An empty path means nothing was saved, so nothing is published or refreshed.
			if(!file.isEmpty()){
				this.insertVideoIntoMediaStore(file);

				if(GameLiveManager.getInstance().getCallback() != null)
					GameLiveManager.getInstance().getCallback().refresh();
			}
		}

		if (CommonUtils.isLollipopOrAbove() && projectionHolder != null) {
			projectionHolder.stopProjection();
		}

	}
	
	/**
	 * Same steps as finishRecording, but the recording is discarded through cancel, with no media
	 * store insert and no list refresh.
	 */
	@Override
	public void cancelRecording(){

		PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(this,MainActivity.class), 0);
		
		notification.setLatestEventInfo(this, this.getText(R.string.app_name), this.getText(R.string.nofity_state_finish), intent);
		
		startForeground(1, notification);

		if(recorder != null){
			recorder.cancel();
			recorder = null;
		}

		if (CommonUtils.isLollipopOrAbove() && projectionHolder != null) {
			projectionHolder.stopProjection();
		}
	}

	@Override
	public long getRecordedDuration(){
		if(recorder != null)
			return recorder.getDuration();
		// -1 means no session exists.
		return -1;
	}
	
	/**
	 * Finishes any recording first so its file is kept, then stops the service.
	 */
	public void shutdown(){
		finishRecording();
		stopSelf();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Any bindService call gets this exception; the service is used only through startService.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	/**
	 * Registers itself with GameLiveManager so activities can reach it, opens the float window and
	 * goes foreground. FLAG_NO_CLEAR and FLAG_ONGOING_EVENT keep the user from swiping the
	 * notification away. Below Lollipop the connector is bound early so it can be ready when
	 * recording starts.
	 */
	@Override
	public void onCreate(){
		super.onCreate();
		GameLiveManager.getInstance().setRecorder(this);
		this.floatView = new RecordFloatView(this);
		this.floatView.addFloatWindow();
		registerScreenReceiver();

		notification = new Notification(R.mipmap.ic_launcher, "服务开启", System.currentTimeMillis());
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(this,MainActivity.class), 0);
		notification.setLatestEventInfo(this, this.getText(R.string.app_name), this.getText(R.string.nofity_state_normal), intent);
		
		startForeground(1, notification);
		
		if (!CommonUtils.isLollipopOrAbove()) {
			this.serviceConnector = new GameLiveServiceConnector();
			serviceConnector.bind(this.getApplicationContext());
		}
	}

	/**
	 * Unregisters the three receivers, finishes any recording, removes the float window and clears
	 * the GameLiveManager reference.
	 */
	@Override
	public void onDestroy(){
		unregisterReceiver(this.closeDialogReceiver);
		unregisterReceiver(this.phoneStateReceiver);
		unregisterReceiver(screenStateReceiver);
		this.finishRecording();

		Logger.debug("LiveService", "onDestroy");
		if (floatView != null)
			floatView.removeFloatWindow();
		GameLiveManager.getInstance().setRecorder(null);
		if (!CommonUtils.isLollipopOrAbove() && serviceConnector != null) {
			serviceConnector.unbind(this.getApplicationContext());
			serviceConnector = null;
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startid) {
		// onStartCommand runs on every startService call; each receiver is registered once
		if (this.phoneStateReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		
			this.phoneStateReceiver = new PhoneStateReceiver(this);
			this.registerReceiver(phoneStateReceiver, filter);
		}

		if (this.closeDialogReceiver == null) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			this.closeDialogReceiver = new CloseDialogReceiver(this);
			this.registerReceiver(closeDialogReceiver, filter);
		}

		// START_NOT_STICKY: if the system kills the service, it is not recreated on its own.
		return START_NOT_STICKY;
	}
	
	public boolean isLandscape(){
		if(getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			return true;
		return false;
	}
	
	/**
	 * Does nothing while a recorder exists. Otherwise it records to a new time-stamped file in the
	 * output folder, at the display's current pixel width, height and density, with audio as set
	 * in Settings.
	 */
	public void startRecordingSession() {
		
		if(recorder == null) {
			
			Context context = getApplicationContext();
			String destFile = getOutputDir() + this.createVideoFileName();
			File f = new File(destFile);
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(metrics);

			// Records through the MediaProjection that onProjectionResult started earlier.
			if (CommonUtils.isLollipopOrAbove()) {
				recorder = new ScreenRecorder(projectionHolder
						.getMediaProjection());
				recorder.prepare(f.getAbsolutePath(),
						metrics.widthPixels,
						metrics.heightPixels,
						metrics.densityDpi,
						this.isLandscape(),
						Settings.isRecordAudio());

				this.floatView.showRecordingState();
				this.startPending = false;
				PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(this,MainActivity.class), 0);
				notification.setLatestEventInfo(this, this.getText(R.string.app_name), this.getText(R.string.nofity_state_record),  intent);
				
				startForeground(1, notification);				
			} else {
				// Below Lollipop, recording goes through the external service, so the connector is
				// created or bound again first; a failed bind is only logged here.
				if (this.serviceConnector == null) {
					this.serviceConnector = new GameLiveServiceConnector();
					if (!this.serviceConnector
							.bind(this.getApplicationContext())) {
						Logger.error("LiveService",
								"Start gamelive service failed!");
					}
				} else if (!this.serviceConnector.isBound()) {
					if(!this.serviceConnector
							.bind(this.getApplicationContext())){
						Logger.error("LiveService",
								"Start gamelive service failed!");
					}
				}
				
				// If the connector is still unbound, a toast asks the user to wait and
				// startPending is cleared so a later tap can try again.
				if(!this.serviceConnector.isBound()){
					ToastView.show(this, R.string.toast_text_wait_bind_service_notify);
					this.startPending = false;
				} else {
					this.recorder = new CallServiceRecorder(this
							.getApplicationContext(), this.serviceConnector);
					recorder.prepare(f.getAbsolutePath(),
							metrics.widthPixels,
							metrics.heightPixels,
							metrics.densityDpi,
							this.isLandscape(),
							Settings.isRecordAudio());

					this.floatView.showRecordingState();
					this.startPending = false;
					PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(this,MainActivity.class), 0);
					notification.setLatestEventInfo(this, this.getText(R.string.app_name), this.getText(R.string.nofity_state_record),  intent);
					
					startForeground(1, notification);
				}
			}
		}
	}
}
