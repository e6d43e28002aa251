package la.aikan.gamelive;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Drives dragging and edge snapping for the floating window; a single tap is passed on as a click
 * to the owning listener.
 */
class FloatGestureListener extends GestureDetector.SimpleOnGestureListener
{
	final RecordFloatView floatView;
	FloatTouchListener touchListener;
	FloatGestureListener(RecordFloatView paramRecordFloatView, FloatTouchListener listener)
	{
		floatView = paramRecordFloatView;
		touchListener = listener;
	}

	@Override
	public boolean onDoubleTap(MotionEvent paramMotionEvent)
	{
		return super.onDoubleTap(paramMotionEvent);
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent paramMotionEvent)
	{
		return super.onDoubleTapEvent(paramMotionEvent);
	}

	@Override
	public boolean onDown(MotionEvent paramMotionEvent)
	{
		int[] arrayOfInt = new int[2];
		floatView.getLocationOnScreen(arrayOfInt);
		// The X offset is measured in screen coordinates but the Y offset is view-local; both are
		// subtracted again in updateWindowPosition.
		floatView.touchOffsetX = (paramMotionEvent.getRawX() - arrayOfInt[0]);
		floatView.touchOffsetY = paramMotionEvent.getY();
		floatView.lastPosX = floatView.posX;
		floatView.lastPosY = floatView.posY;
		return super.onDown(paramMotionEvent);
	}

	@Override
	public boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2)
	{
		int i = floatView.windowManager.getDefaultDisplay().getWidth();
		// Snaps to the nearer half: with a 1080 px screen, a window left edge at 540 or less goes
		// to x=0, otherwise it goes to the right edge.
		if (floatView.posX - floatView.touchOffsetX <= i / 2)
		{
			floatView.posX = floatView.touchOffsetX;
			if (floatView.miniBar.getVisibility() == View.VISIBLE)
			{
				RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
				// Rules 9 and 11 are align parent left and right, so the mini bar sits at the edge
				// it snapped to.
				localLayoutParams.addRule(9, -1);
				floatView.miniBar.setLayoutParams(localLayoutParams);
			}
		}
		else
		{
			floatView.posX = (i + floatView.touchOffsetX);
			if (floatView.miniBar.getVisibility() == View.VISIBLE)
			{
				RelativeLayout.LayoutParams locations = new RelativeLayout.LayoutParams(-2, -2);
				locations.addRule(11, -1);
				floatView.miniBar.setLayoutParams(locations);
			}
		}
		floatView.updateWindowPosition();
		// Offsets are cleared so the next drag measures them again in onDown.
		floatView.touchOffsetX = floatView.touchOffsetY = 0.0F;
		return super.onFling(paramMotionEvent1, paramMotionEvent2, paramFloat1, paramFloat2);
	}

	@Override
	public void onLongPress(MotionEvent paramMotionEvent)
	{
		super.onLongPress(paramMotionEvent);
	}

	@Override
	public boolean onScroll(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2)
	{
		floatView.posX = paramMotionEvent2.getRawX();
		// Raw Y includes the status bar but the window's y starts below it, so the bar height is
		// taken off.
		floatView.posY = (paramMotionEvent2.getRawY() - floatView.getStatusBarHeight());
		floatView.updateWindowPosition();
		floatView.dragging = true;
		return super.onScroll(paramMotionEvent1, paramMotionEvent2, paramFloat1, paramFloat2);
	}

	@Override
	public void onShowPress(MotionEvent paramMotionEvent)
	{
		super.onShowPress(paramMotionEvent);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent paramMotionEvent)
	{
		return super.onSingleTapConfirmed(paramMotionEvent);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent paramMotionEvent)
	{
		// Passes null as the view; no onClick in this package reads its argument.
		touchListener.onClick(null);
		return super.onSingleTapUp(paramMotionEvent);
	}
}
