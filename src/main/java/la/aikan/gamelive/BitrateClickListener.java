/*
 * Opens the shared level-picker dialog for video bitrate when its row is tapped. The dialog starts
 * at the stored bitrate level, and BitrateDismissListener stores the result and relabels valueView
 * when the dialog closes.
 */
package la.aikan.gamelive;

import android.view.View;
import android.widget.TextView;

import com.gaoiqing.ficwg.R;

class BitrateClickListener implements View.OnClickListener {

    final TextView valueView;
    final SettingView owner;

    BitrateClickListener(final SettingView owner, final TextView valueView) {
        this.owner = owner;
        this.valueView = valueView;
    }

    @Override
    public void onClick(View view) {
        BitrateSettingDialog dialog = new BitrateSettingDialog(owner.activity);
        dialog.setBitrateMode(Settings.getVideoBitrate());
        dialog.setDescriptionResId(R.string.setting_video_select_bitrate_description);
        // Saving happens on dismiss rather than on a confirm button, so any way of closing the
        // dialog stores whatever level it holds at that moment.
        dialog.setOnDismissListener(new BitrateDismissListener(this, dialog));
        dialog.show();
    }
}
