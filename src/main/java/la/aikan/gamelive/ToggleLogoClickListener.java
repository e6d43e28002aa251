/*
 * Tap handler for the logo button. It does the same flip as ToggleBarClickListener, switching the
 * full bar and the mini bar each between visible and gone.
 */
package la.aikan.gamelive;

import android.view.View;

class ToggleLogoClickListener extends FloatTouchListener
{
    ToggleLogoClickListener(RecordFloatView view)
    {
      super(view);
    }
    public void onClick(View view)
    {
    	floatView.fullBar.setVisibility(floatView.fullBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    	floatView.miniBar.setVisibility(floatView.miniBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
  }
