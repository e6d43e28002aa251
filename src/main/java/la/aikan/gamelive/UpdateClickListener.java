package la.aikan.gamelive;

import android.view.View;

import com.gaoiqing.ficwg.R;

/**
 * Records the update button as the one pressed, then closes the dialog.
 */
class UpdateClickListener implements View.OnClickListener {
    final VersionDialog dialog;

    UpdateClickListener(VersionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view)
    {
        dialog.clickedButtonId = R.id.button_update;
        dialog.dismiss();
    }
}
