package la.aikan.gamelive;

import android.content.DialogInterface;

/**
 * Saves the chosen level as fps; the local name bitrate is only the shared dialog's term.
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
        // A cancelled dialog still returns its preset, so the stored value is unchanged.
        int bitrate = this.dialog.getBitrateMode();
        Settings.setVideoFps(bitrate);
        clickListener.valueView.setText(clickListener.owner.getQualityLabel(bitrate));
        clickListener.owner.showNextNotifyToast();
    }
}
