/*
 * Closes the bitrate dialog when OK is clicked; the chosen bitrateMode stays in the dialog.
 */
package la.aikan.gamelive;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final BitrateSettingDialog dialog;

    DismissClickListener(BitrateSettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
