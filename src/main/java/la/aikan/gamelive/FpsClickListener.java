/*
 * Opens the shared level-picker dialog for frame rate, seeded with the stored fps level.
 * FpsDismissListener stores the result when the dialog closes.
 */
package la.aikan.gamelive;

import android.view.View;
import android.widget.TextView;

import com.gaoiqing.ficwg.R;

class FpsClickListener implements View.OnClickListener {

    final TextView valueView;
    final SettingView owner;

    FpsClickListener(final SettingView owner, final TextView valueView) {
        this.owner = owner;
        this.valueView = valueView;
    }

    @Override
    public void onClick(View view) {
        BitrateSettingDialog dialog = new BitrateSettingDialog(owner.activity);
        dialog.setBitrateMode(Settings.getVideoFps());
        dialog.setDescriptionResId(R.string.setting_video_select_fps_description);
        // Whatever level the dialog holds when it closes is saved, whichever way it was closed.
        dialog.setOnDismissListener(new FpsDismissListener(this, dialog));
        dialog.show();
    }
}
