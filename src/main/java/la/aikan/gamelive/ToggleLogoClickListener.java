package la.aikan.gamelive;

import android.view.View;

/**
 * Same swap as ToggleBarClickListener, attached to the logo inside the full bar.
 */
class ToggleLogoClickListener extends FloatTouchListener
{
	final RecordFloatView floatView9;

    ToggleLogoClickListener(RecordFloatView view)
    {
      super(view);
      floatView9 = view;
    }
    public void onClick(View paramView)
    {
    	floatView9.fullBar.setVisibility(floatView9.fullBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    	floatView9.miniBar.setVisibility(floatView9.miniBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
  }
