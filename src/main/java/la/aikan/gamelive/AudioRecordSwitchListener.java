/*
 * Saves the audio-recording switch state through Settings the moment it changes, then asks
 * SettingView for its notice toast, which appears only while recording.
 */
package la.aikan.gamelive;

import android.widget.CompoundButton;

class AudioRecordSwitchListener implements CompoundButton.OnCheckedChangeListener {

    final SettingView owner;

    AudioRecordSwitchListener(final SettingView owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        Settings.setRecordAudio(isChecked);
        owner.showNextNotifyToast();
    }
}
