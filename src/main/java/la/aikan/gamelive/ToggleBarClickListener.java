/*
 * Tap handler for the collapsed mini bar. It flips the full bar and the mini bar each between
 * visible and gone, so a tap swaps the two.
 */
package la.aikan.gamelive;

import android.view.View;

class ToggleBarClickListener extends FloatTouchListener
{
    ToggleBarClickListener(RecordFloatView view)
    {
      super(view);
    }

    public void onClick(View view)
    {
    	floatView.fullBar.setVisibility(floatView.fullBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    	floatView.miniBar.setVisibility(floatView.miniBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
  }
