/*
 * Selects the high row: sets the dialog's mode to 257 and redraws the rows so only that one is
 * marked.
 */
package la.aikan.gamelive;

import android.view.View;

class HighBitrateClickListener implements View.OnClickListener {
    final BitrateSettingDialog dialog;

    HighBitrateClickListener(BitrateSettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.bitrateMode = 257;
        this.dialog.updateBitrateViews();
    }
}
