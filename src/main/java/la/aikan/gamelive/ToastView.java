package la.aikan.gamelive;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gaoiqing.ficwg.R;

/**
 * Overlay window that shows one line of text over other apps and removes itself about a second
 * after display is called.
 */
public class ToastView extends RelativeLayout
{
    private TextView toastText = null;
    private RelativeLayout container = null;
    private Context context = null;

    private WindowManager.LayoutParams layoutParams = null;
    WindowManager windowManager = null;

    /**
     * The handler is created on the thread that constructs the view, so the removal runs on that
     * thread's looper.
     */
    private Handler handler = new ToastHandler(this);

    public static void show(Context ctx, int strResId)
    {
        String str = ctx.getString(strResId);
        show(ctx, str);
    }

    public static void show(Context ctx, String str)
    {
        // Each call makes a fresh view and window; nothing limits how many can be on screen at
        // once.
        ToastView view = new ToastView(ctx);
        view.display(str);
    }

    public ToastView(Context context)
    {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.toast_view, this);
    }

    public void display(String title)
    {
        // Fresh params per call; calling display twice on one view would try to add the same view
        // to the window manager again.
        layoutParams = new WindowManager.LayoutParams();

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.CENTER;
        // This assignment overwrites the flags set a few lines above, so only this set takes
        // effect.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The view is added before the text is set; findViewById works because the layout was
        // inflated in the constructor.
        windowManager.addView(this, layoutParams);
        toastText = (TextView) findViewById(R.id.toast_text);
        toastText.setText(title);
        // Message 101 is delivered after 1000 ms; ToastHandler removes the view whatever the
        // message code is.
        handler.sendEmptyMessageDelayed(101, 1000);
    }
}
