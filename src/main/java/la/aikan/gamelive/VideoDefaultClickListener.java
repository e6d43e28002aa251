/*
 * On click, asks the owning SettingView's activity to select tab 0. Any exception, including a
 * null activity before attachActivity, is logged instead of thrown.
 */
package la.aikan.gamelive;

import android.view.View;

class VideoDefaultClickListener implements View.OnClickListener {

    final SettingView owner;

    VideoDefaultClickListener(final SettingView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        try {
            owner.activity.selectTab(0);
        } catch (Exception e) {
            Logger.error("SettingView", e.toString());
        }
    }
}
