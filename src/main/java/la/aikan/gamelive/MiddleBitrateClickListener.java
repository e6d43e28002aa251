/*
 * Selects the middle row: sets the dialog's mode to 258 and redraws the rows so only that one is
 * marked.
 */
package la.aikan.gamelive;

import android.view.View;

class MiddleBitrateClickListener implements View.OnClickListener {
    final BitrateSettingDialog dialog;

    MiddleBitrateClickListener(BitrateSettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.bitrateMode = 258;
        this.dialog.updateBitrateViews();
    }
}
