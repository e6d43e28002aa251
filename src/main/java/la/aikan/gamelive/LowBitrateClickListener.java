/*
 * Selects the low row: sets the dialog's mode to 259 and redraws the rows so only that one is
 * marked.
 */
package la.aikan.gamelive;

import android.view.View;

class LowBitrateClickListener implements View.OnClickListener {
    final BitrateSettingDialog dialog;

    LowBitrateClickListener(BitrateSettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.bitrateMode = 259;
        this.dialog.updateBitrateViews();
    }
}
