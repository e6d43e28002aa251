package la.aikan.gamelive;

import android.view.View;

/**
 * Swaps between the full bar and the mini bar; the two start in opposite visibility states.
 */
class ToggleBarClickListener extends FloatTouchListener
{
	final RecordFloatView floatView8;

    ToggleBarClickListener(RecordFloatView view)
    {
      super(view);
      floatView8 = view;
    }

    public void onClick(View paramView)
    {
    	floatView8.fullBar.setVisibility(floatView8.fullBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    	floatView8.miniBar.setVisibility(floatView8.miniBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
  }
