/*
 * Reacts to the default-video switch. When it is on, the handler locks the bitrate, fps and size
 * rows, resets all three stored levels to 258 and greys their labels and titles. When it is off,
 * it unlocks the rows and restores the enabled colour but keeps the current levels.
 * SettingView.bindViews builds it with views it has already looked up. The stored default flag is
 * written last, followed by the recording notice.
 */
package la.aikan.gamelive;

import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gaoiqing.ficwg.R;

class DefaultVideoSwitchListener implements CompoundButton.OnCheckedChangeListener {

    final SettingView owner;
    /**
     * Rows whose click listeners open the level dialogs; disabling them stops those dialogs from
     * opening while defaults are forced.
     */
    final LinearLayout layoutBitrate;
    final LinearLayout layoutFps;
    final LinearLayout layoutSize;
    /**
     * Value labels that show each level's text from getQualityLabel.
     */
    final TextView textBitrate;
    final TextView textFps;
    final TextView textSize;

    /**
     * Row titles, recoloured together with the value labels because disabling a parent layout does
     * not change its children's colours.
     */
    final TextView titleFramerate;
    final TextView titleFps;
    final TextView titleSize;

    DefaultVideoSwitchListener(final SettingView owner, final LinearLayout layoutBitrate, final LinearLayout layoutFps, final LinearLayout layoutSize, final TextView textBitrate, final TextView textFps, final TextView textSize, final TextView titleFramerate, final TextView titleFps, final TextView titleSize) {
        this.owner = owner;
        this.layoutBitrate = layoutBitrate;
        this.layoutFps = layoutFps;
        this.layoutSize = layoutSize;
        this.textBitrate = textBitrate;
        this.textFps = textFps;
        this.textSize = textSize;
        this.titleFramerate = titleFramerate;
        this.titleFps = titleFps;
        this.titleSize = titleSize;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            this.layoutBitrate.setEnabled(false);
            this.layoutFps.setEnabled(false);
            this.layoutSize.setEnabled(false);

            // Reset all three to the default (medium) quality level
            Settings.setVideoBitrate(258);
            Settings.setVideoFps(258);
            Settings.setVideoSize(258);
            // Labels are read back from Settings rather than set directly, so with 258 each row
            // shows the middle text from getQualityLabel's default branch.
            this.textBitrate.setText(owner.getQualityLabel(Settings.getVideoBitrate()));
            this.textFps.setText(owner.getQualityLabel(Settings.getVideoFps()));
            this.textSize.setText(owner.getQualityLabel(Settings.getVideoSize()));

            this.textBitrate.setTextColor(owner.activity.getResources().getColor(R.color.color_setting_disable_text));
            this.textFps.setTextColor(owner.activity.getResources().getColor(R.color.color_setting_disable_text));
            this.textSize.setTextColor(owner.activity.getResources().getColor(R.color.color_setting_disable_text));

            this.titleFramerate.setTextColor(owner.activity.getResources().getColor(R.color.color_setting_disable_text));
            this.titleFps.setTextColor(owner.activity.getResources().getColor(R.color.color_setting_disable_text));
            this.titleSize.setTextColor(owner.activity.getResources().getColor(R.color.color_setting_disable_text));
        } else {
            // Switching off leaves the stored levels as they are (258 after an earlier reset) and
            // only makes the rows clickable and recoloured again.
            this.layoutBitrate.setEnabled(true);
            this.layoutFps.setEnabled(true);
            this.layoutSize.setEnabled(true);

            this.textBitrate.setTextColor(owner.activity.getResources().getColor(R.color.color_setting_enable_text));
            this.textFps.setTextColor(owner.activity.getResources().getColor(R.color.color_setting_enable_text));
            this.textSize.setTextColor(owner.activity.getResources().getColor(R.color.color_setting_enable_text));

            this.titleFramerate.setTextColor(owner.activity.getResources().getColor(R.color.color_setting_enable_text));
            this.titleFps.setTextColor(owner.activity.getResources().getColor(R.color.color_setting_enable_text));
            this.titleSize.setTextColor(owner.activity.getResources().getColor(R.color.color_setting_enable_text));
        }
        // Written in both branches after the view updates, so the persisted flag matches what
        // bindViews restores on the next attach.
        Settings.setVideoTypeDefault(isChecked);
        owner.showNextNotifyToast();
    }
}
