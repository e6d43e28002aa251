package la.aikan.gamelive;

import android.view.View;

import com.gaoiqing.ficwg.R;

/**
 * Records the ignore button as the one pressed, then closes the dialog.
 */
class IgnoreClickListener implements View.OnClickListener {
    final VersionDialog dialog;

    IgnoreClickListener(VersionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view)
    {
        dialog.clickedButtonId = R.id.button_ingore;
        dialog.dismiss();
    }
}
