/*
 * Runs when the fps dialog closes. It relabels the fps row from getQualityLabel and shows the
 * recording notice.
 */
package la.aikan.gamelive;

import android.content.DialogInterface;

/**
 * Saves the chosen level as fps.
 */
class FpsDismissListener implements DialogInterface.OnDismissListener {

    final BitrateSettingDialog dialog;
    final FpsClickListener clickListener;

    FpsDismissListener(FpsClickListener clickListener, BitrateSettingDialog dialog) {
        this.clickListener = clickListener;
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reuses BitrateSettingDialog's getter, since the same picker serves bitrate, fps and size
        // levels.
        int level = this.dialog.getBitrateMode();
        Settings.setVideoFps(level);
        clickListener.valueView.setText(clickListener.owner.getQualityLabel(level));
        clickListener.owner.showNextNotifyToast();
    }
}
