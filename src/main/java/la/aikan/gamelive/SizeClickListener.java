package la.aikan.gamelive;

import android.view.View;
import android.widget.TextView;

import com.gaoiqing.ficwg.R;

/**
 * Reuses the bitrate dialog class for video size, preset to the current size level.
 */
class SizeClickListener implements View.OnClickListener {

    final TextView valueView;
    final SettingView owner;

    SizeClickListener(final SettingView owner, final TextView valueView) {
        this.owner = owner;
        this.valueView = valueView;
    }

    @Override
    public void onClick(View view) {
        BitrateSettingDialog dialog = new BitrateSettingDialog(owner.activity);
        dialog.setBitrateMode(Settings.getVideoSize());
        dialog.setDescriptionResId(R.string.setting_video_select_size_description);
        // Dismissal by any means persists the dialog's level as the size setting.
        dialog.setOnDismissListener(new SizeDismissListener(this, dialog));
        dialog.show();
    }
}
