package la.aikan.gamelive;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Shared touch handler: subclasses override onClick, and every touch also feeds dragging and
 * snapping.
 */
class FloatTouchListener
        implements View.OnTouchListener, View.OnClickListener
{
    final RecordFloatView floatView;
    private GestureDetector gestureDetector;

    FloatTouchListener(RecordFloatView view)
    {
      floatView = view;
    }

    public void onClick(View paramView)
    {
    }

    public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
    {
      // Created on first touch, since the detector needs the view's context.
      if (gestureDetector == null)
        gestureDetector = new GestureDetector(floatView.context, new FloatGestureListener(floatView, this));
      // after a drag, snap the window to the nearer screen edge
      if ((paramMotionEvent.getAction() == 1) && (floatView.dragging)) {
        floatView.dragging = false;
        int i = floatView.windowManager.getDefaultDisplay().getWidth();
        if (floatView.posX - floatView.touchOffsetX <= i / 2)
        {
          floatView.posX = floatView.touchOffsetX;
          if (floatView.miniBar.getVisibility() == View.VISIBLE)
          {
            RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
            localLayoutParams.addRule(9, -1);
            floatView.miniBar.setLayoutParams(localLayoutParams);
          }
        }
        else
        {
          floatView.posX = (i + floatView.touchOffsetX);
          if (floatView.miniBar.getVisibility() == View.VISIBLE)
          {
            RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
            localLayoutParams.addRule(11, -1);
            floatView.miniBar.setLayoutParams(localLayoutParams);
          }
        }
        floatView.updateWindowPosition();
        floatView.touchOffsetX = floatView.touchOffsetY = 0.0F;
      }
      gestureDetector.onTouchEvent(paramMotionEvent);
      // Always consumes the event, so the view's own click handling never runs.
      return true;
    }
  }
