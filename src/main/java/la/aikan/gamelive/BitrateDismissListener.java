/*
 * Runs when the bitrate dialog closes. It reads the level left selected, stores it as the video
 * bitrate, relabels the row through SettingView.getQualityLabel and triggers the recording notice.
 */
package la.aikan.gamelive;

import android.content.DialogInterface;

class BitrateDismissListener implements DialogInterface.OnDismissListener {

    final BitrateSettingDialog dialog;
    final BitrateClickListener clickListener;

    BitrateDismissListener(final BitrateClickListener clickListener, final BitrateSettingDialog dialog) {
        this.clickListener = clickListener;
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reads from the kept BitrateSettingDialog field rather than the DialogInterface argument,
        // because getBitrateMode exists only on the concrete dialog.
        int bitrate = this.dialog.getBitrateMode();
        Settings.setVideoBitrate(bitrate);
        clickListener.valueView.setText(clickListener.owner.getQualityLabel(bitrate));
        clickListener.owner.showNextNotifyToast();
    }
}
