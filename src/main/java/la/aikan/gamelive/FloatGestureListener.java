/*
 * Turns gestures on the floating recorder window into window moves. A press records where inside
 * the window the finger landed, a scroll drags the window, and a fling snaps it to the nearer side
 * edge. A single tap is passed to the owning FloatTouchListener's onClick. All state lives in
 * fields of the shared RecordFloatView, and moves take effect through its updateWindowPosition.
 */
package la.aikan.gamelive;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

class FloatGestureListener extends GestureDetector.SimpleOnGestureListener
{
	final RecordFloatView floatView;
	FloatTouchListener touchListener;
	FloatGestureListener(RecordFloatView view, FloatTouchListener listener)
	{
		floatView = view;
		touchListener = listener;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		return super.onDoubleTap(e);
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e)
	{
		return super.onDoubleTapEvent(e);
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		// touchOffsetX becomes the finger's distance from the window's left edge, so posX minus it
		// gives the window's left edge. The Y offset uses the view-relative Y.
		int[] location = new int[2];
		floatView.getLocationOnScreen(location);
		floatView.touchOffsetX = (e.getRawX() - location[0]);
		floatView.touchOffsetY = e.getY();
		floatView.lastPosX = floatView.posX;
		floatView.lastPosY = floatView.posY;
		return super.onDown(e);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		int screenWidth = floatView.windowManager.getDefaultDisplay().getWidth();
		// Compares the window's left edge with the screen middle. For example, width 1080, posX
		// 700 and offset 100 give a left edge of 600, which is more than 540, so the window snaps
		// right.
		if (floatView.posX - floatView.touchOffsetX <= screenWidth / 2)
		{
			floatView.posX = floatView.touchOffsetX;
			if (floatView.miniBar.getVisibility() == View.VISIBLE)
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The mini bar sits at the edge it snapped to.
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
		// The offsets are cleared after the move; onDown sets them again at the next press.
		floatView.touchOffsetX = floatView.touchOffsetY = 0.0F;
		return super.onFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
		super.onLongPress(e);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		floatView.posX = e2.getRawX();
		floatView.posY = (e2.getRawY() - floatView.getStatusBarHeight());
		floatView.updateWindowPosition();
		// Marks a drag so that FloatTouchListener runs its edge snap when the finger lifts.
		floatView.dragging = true;
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
		super.onShowPress(e);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		return super.onSingleTapConfirmed(e);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		// A tap is routed to the subclass's onClick with a null view; none of the onClick methods
		// shown reads that argument.
		touchListener.onClick(null);
		return super.onSingleTapUp(e);
	}
}
