/*
 * Floating overlay that shows recording controls and a timer above other apps. addFloatWindow
 * attaches the view to the window manager and gives every control a FloatTouchListener subclass.
 * Those listeners, the gesture listener and RecordTimerTask all read and write this view's
 * package-private fields directly. The visible button encodes the state: start means idle, pause
 * means recording, play means paused.
 */
package la.aikan.gamelive;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gaoiqing.ficwg.R;

public class RecordFloatView extends RelativeLayout
{
  private int statusBarHeight;
  private int screenWidth;
  /**
   * Created in addFloatWindow, and updateWindowPosition uses it, so moves must come after the
   * window is added.
   */
  private WindowManager.LayoutParams layoutParams;
  private Intent receiverIntent = new Intent("la.aikan.gamelive.RECEIVER");

  Context context;
  RelativeLayout fullBar;
  ImageView miniBar;
  ImageButton playButton;
  ImageButton moreButton;
  ImageButton closeButton;
  ImageButton logoButton;
  ImageButton startButton;
  ImageButton pauseButton;
  ImageButton stopButton;
  /**
   * Shown instead of the stop button while idle; its plain listener only supports dragging.
   */
  ImageButton stopDummyButton; 
  TextView timeText;
  boolean dragging = false;
  /**
   * Finger position in screen pixels; subtract touchOffsetX/touchOffsetY to get the window's
   * top-left corner.
   */
  float posX;
  float posY;
  float touchOffsetX;
  float touchOffsetY;
  float lastPosX;
  float lastPosY;

  long lastCloseTime = 0L;
  /**
   * Updated by RecordTimerTask. At three or more, stopping keeps the recording; below three it is
   * cancelled.
   */
  int elapsedSeconds = 0;

  Handler handler = new Handler();
  WindowManager windowManager;

  /**
   * A single task instance, so removeCallbacks with it cancels any pending tick.
   */
  Runnable timerTask = new RecordTimerTask(this);

  public RecordFloatView(Context context)
  {
    super(context);
    this.context = context;
    LayoutInflater.from(context).inflate(R.layout.float_view, this);
  }

  public void addFloatWindow()
  {
    layoutParams = new WindowManager.LayoutParams();
    windowManager = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE));
    // A phone overlay window that is not focusable, so the game under it keeps key input.
    layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
    layoutParams.format = PixelFormat.RGBA_8888;
    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    // layoutParams.x and y are offsets from the screen's top-left corner.
    layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
    layoutParams.x = 0;
    layoutParams.y = 0;
    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    windowManager.addView(this, layoutParams);
    screenWidth = windowManager.getDefaultDisplay().getWidth();
    miniBar = ((ImageView)findViewById(R.id.minibar));
    fullBar = ((RelativeLayout)findViewById(R.id.fullbar));
    startButton = ((ImageButton)findViewById(R.id.button_start));
    playButton = ((ImageButton)findViewById(R.id.button_play));
    pauseButton = ((ImageButton)findViewById(R.id.button_pause));
    stopButton = ((ImageButton)findViewById(R.id.button_stop));
    stopDummyButton = ((ImageButton)findViewById(R.id.button_stop_dummy));
    moreButton = ((ImageButton)findViewById(R.id.button_more));
    closeButton = ((ImageButton)findViewById(R.id.button_close));
    logoButton = ((ImageButton)findViewById(R.id.button_logo));
    timeText = ((TextView)findViewById(R.id.record_time));
    // Every control, even the time label, gets a touch listener so the whole bar can be dragged.
    // On the label and the dummy stop button, onClick is empty.
    timeText.setOnTouchListener(new FloatTouchListener(this));
    startButton.setOnTouchListener(new StartClickListener(this));
    pauseButton.setOnTouchListener(new PauseClickListener(this));
    playButton.setOnTouchListener(new ResumeClickListener(this));
    stopButton.setOnTouchListener(new StopClickListener(this));
    stopDummyButton.setOnTouchListener(new FloatTouchListener(this));
    moreButton.setOnTouchListener(new MoreClickListener(this));
    closeButton.setOnTouchListener(new CloseClickListener(this));
    miniBar.setOnTouchListener(new ToggleBarClickListener(this));
    logoButton.setOnTouchListener(new ToggleLogoClickListener(this));
  }

  public void onRecordReady()
  {
  }

  /**
   * Same three-second split as the stop button: a stop for three seconds or more, a cancel below
   * that.
   */
  public void onRecordStopped()
  {
	  if (this.elapsedSeconds >= 3)
      {
		  resetToStartState();
      } 
	  else 
        finishRecordingState();
  }

  public void removeFloatWindow()
  {
    windowManager.removeView(this);
  }

  public void showPausedState()
  {
    // Acts only while pause is showing, that is while recording, so calling it when idle or
    // already paused does nothing.
    if (pauseButton.getVisibility() == View.VISIBLE)
    {
      startButton.setVisibility(View.GONE);
      pauseButton.setVisibility(View.GONE);
      playButton.setVisibility(View.VISIBLE);
      if (GameLiveManager.getInstance().getRecorder() != null)
        GameLiveManager.getInstance().getRecorder().pauseRecording();
      handler.removeCallbacks(timerTask);
    }
  }

  public void showRecordingState()
  {
	  startButton.setVisibility(View.GONE);
	  pauseButton.setVisibility(View.VISIBLE);
	  playButton.setVisibility(View.GONE);
	  stopButton.setVisibility(View.VISIBLE);
	  stopDummyButton.setVisibility(View.GONE);
	  handler.postDelayed(timerTask, 1000L);
  }

  final void updateWindowPosition()
  {
    // For example, a finger at 700 with offset 100 puts the window's left edge at x 600.
    layoutParams.x = ((int)(posX - touchOffsetX));
    layoutParams.y = ((int)(posY - touchOffsetY));
    windowManager.updateViewLayout(this, layoutParams);
  }

  final int getStatusBarHeight()
  {
    // Zero means not yet read; if reflection fails, the value stays 0 and the lookup is retried on
    // the next call.
    if (statusBarHeight == 0)
    {
      // read the hidden status bar dimension through reflection
      try
      {
        Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
        Object dimens = dimenClass.newInstance();
        int dimenId = (Integer)dimenClass.getField("status_bar_height").get(dimens);
        statusBarHeight = getResources().getDimensionPixelSize(dimenId);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return statusBarHeight;
  }

  /**
   * The counter and timer are reset before the recorder is called, so the UI returns to idle even
   * with no recorder. This variant stops the recorder, while finishRecordingState cancels it.
   */
  final void resetToStartState()
  {
	  pauseButton.setVisibility(View.GONE);
	  playButton.setVisibility(View.GONE);
	  stopButton.setVisibility(View.GONE);
	  startButton.setVisibility(View.VISIBLE);
	  stopDummyButton.setVisibility(View.VISIBLE);
	  handler.removeCallbacks(timerTask);
	  elapsedSeconds = 0;
	  timeText.setText(formatTime(0));
	  if (GameLiveManager.getInstance().getRecorder() != null)
		  GameLiveManager.getInstance().getRecorder().stopRecording();
  }

  final void finishRecordingState()
  {
	  this.startButton.setVisibility(View.VISIBLE);
	  this.pauseButton.setVisibility(View.GONE);
	  this.playButton.setVisibility(View.GONE);
	  this.stopButton .setVisibility(View.GONE);
	  this.stopDummyButton.setVisibility(View.VISIBLE);
	  this.handler.removeCallbacks(this.timerTask);
	  this.elapsedSeconds = 0;
	  this.timeText.setText(formatTime(0));
	  if (GameLiveManager.getInstance().getRecorder() != null)
		  GameLiveManager.getInstance().getRecorder().cancelRecording();
  }

  void showToast(int resId)
  {
    ToastView.show(context, resId);
  }

  String formatTime(long seconds)
  {
    // Minutes wrap at 60, so hours are dropped: 3599 gives 59:59.
    return String.format("%02d:%02d", seconds / 60L % 60L, seconds % 60L);
  }
}
