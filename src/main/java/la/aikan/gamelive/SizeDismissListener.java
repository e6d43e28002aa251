package la.aikan.gamelive;

import android.content.DialogInterface;

/**
 * Stores the dialog's level as the video size and refreshes its label.
 */
class SizeDismissListener implements DialogInterface.OnDismissListener {

    final BitrateSettingDialog dialog;
    final SizeClickListener clickListener;

    SizeDismissListener(SizeClickListener clickListener, BitrateSettingDialog dialog) {
        this.clickListener = clickListener;
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cancelling keeps the preset, so the write leaves the value as it was.
        int level = this.dialog.getBitrateMode();
        Settings.setVideoSize(level);
        clickListener.valueView.setText(clickListener.owner.getQualityLabel(level));
        clickListener.owner.showNextNotifyToast();
    }
}
