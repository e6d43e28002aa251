/*
 * Base touch handler for every control on the floating recorder window. It feeds each touch to a
 * gesture detector and, when a drag ends, snaps the window to the nearer side edge. Subclasses
 * override onClick, which the gesture listener calls on a single tap, so one class handles both
 * dragging and button actions.
 */
package la.aikan.gamelive;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

class FloatTouchListener
        implements View.OnTouchListener, View.OnClickListener
{
    final RecordFloatView floatView;
    /**
     * Created on the first touch and reused for all later events.
     */
    private GestureDetector gestureDetector;

    FloatTouchListener(RecordFloatView view)
    {
      floatView = view;
    }

    public void onClick(View view)
    {
    }

    public boolean onTouch(View view, MotionEvent event)
    {
      if (gestureDetector == null)
        gestureDetector = new GestureDetector(floatView.context, new FloatGestureListener(floatView, this));
      // after a drag, snap the window to the nearer screen edge
      if ((event.getAction() == MotionEvent.ACTION_UP) && (floatView.dragging)) {
        floatView.dragging = false;
        int screenWidth = floatView.windowManager.getDefaultDisplay().getWidth();
        // Same edge rule as FloatGestureListener.onFling: the window's left edge, posX minus
        // touchOffsetX, decides the side.
        if (floatView.posX - floatView.touchOffsetX <= screenWidth / 2)
        {
          floatView.posX = floatView.touchOffsetX;
          if (floatView.miniBar.getVisibility() == View.VISIBLE)
          {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            floatView.miniBar.setLayoutParams(params);
          }
        }
        else
        {
          floatView.posX = (screenWidth + floatView.touchOffsetX);
          if (floatView.miniBar.getVisibility() == View.VISIBLE)
          {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            floatView.miniBar.setLayoutParams(params);
          }
        }
        floatView.updateWindowPosition();
        floatView.touchOffsetX = floatView.touchOffsetY = 0.0F;
      }
      gestureDetector.onTouchEvent(event);
      // Always consumes the event, so the view's own click handling never runs. Taps reach onClick
      // only through the gesture detector.
      return true;
    }
  }
