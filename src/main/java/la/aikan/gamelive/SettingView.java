/*
 * Wires MainActivity's settings screen. attachActivity sets up the action bar and hooks the update
 * and suggestion rows, then bindViews fills the video and audio controls from Settings and
 * attaches their listeners. Each listener keeps a back reference to this object, reaches the
 * activity through its activity field, and uses getQualityLabel and showNextNotifyToast as shared
 * helpers. attachActivity must run before any listener fires, since activity starts out null.
 */
package la.aikan.gamelive;

import android.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.gaoiqing.ficwg.R;

class SettingView {

    /**
     * Package-visible so the listeners can read it directly; it stays null until attachActivity.
     */
    MainActivity activity = null;
    private View.OnClickListener settingClickListener = new VideoDefaultClickListener(this);

    /**
     * Created eagerly with this as owner; they read activity only inside onClick, so building them
     * before attachActivity works.
     */
    private View.OnClickListener updateClickListener = new UpdateCheckClickListener(this);
    private View.OnClickListener suggestClickListener = new SuggestionClickListener(this);

    SettingView() {
    }

    /**
     * Maps a stored level to a string resource id: 259 gives the low label, 257 the high label,
     * and any other value, including 258 or an unexpected number, falls back to the middle label.
     */
    int getQualityLabel(int videoQuality) {
        int labelResId = R.string.setting_video_text_midde;
        switch (videoQuality) {
            case 259:
                labelResId = R.string.setting_video_text_low;
                break;

            case 257:
                labelResId = R.string.setting_video_text_high;
                break;

            default:
                break;
        }

        return labelResId;
    }

    void showNextNotifyToast() {
        // Shows the notice only when the manager has a recorder and it is currently recording;
        // with no recorder or an idle one, nothing appears.
        if (GameLiveManager.getInstance().getRecorder() != null
                && GameLiveManager.getInstance().getRecorder().isRecording()) {
            ToastView.show(activity, R.string.toast_text_setting_next_notify);
        }
    }

    /**
     * Needs activity set first, because every lookup goes through it; each cast assumes the layout
     * holds that widget type under the id.
     */
    private void bindViews() {
        Switch switchVideoDefault = (Switch) activity.findViewById(R.id.button_switch_video_default);
        Switch switchAudioRecord = (Switch) activity.findViewById(R.id.button_switch_audio_record);
        TextView textViewBitrate = (TextView) activity.findViewById(R.id.settting_text_bitrate);
        TextView textViewFps = (TextView) activity.findViewById(R.id.settting_text_fps);
        TextView textViewSize = (TextView) activity.findViewById(R.id.settting_text_size);

        TextView textViewTitleFramerate = (TextView) activity.findViewById(R.id.setting_text_video_title_framerate);
        TextView textViewTitleFps = (TextView) activity.findViewById(R.id.setting_text_video_title_fps);
        TextView textViewTitleSize = (TextView) activity.findViewById(R.id.setting_text_video_title_size);

        LinearLayout layoutBitrate = (LinearLayout) activity.findViewById(R.id.settting_layout_bitrate);
        LinearLayout layoutFps = (LinearLayout) activity.findViewById(R.id.settting_layout_fps);
        LinearLayout layoutSize = (LinearLayout) activity.findViewById(R.id.settting_layout_size);

        // Labels are filled from Settings before any listener exists, so later changes reach the
        // labels only through the listeners.
        textViewBitrate.setText(getQualityLabel(Settings.getVideoBitrate()));
        textViewFps.setText(getQualityLabel(Settings.getVideoFps()));
        textViewSize.setText(getQualityLabel(Settings.getVideoSize()));

        boolean isDefaultVideo = Settings.isVideoTypeDefault();
        // Checked before its listener is attached below, so restoring the saved state does not
        // fire DefaultVideoSwitchListener and reset the levels to 258.
        switchVideoDefault.setChecked(isDefaultVideo);
        // In default mode only the rows are disabled here; the text keeps its layout colour,
        // unlike the switch handler, which sets the disabled colour explicitly.
        if (isDefaultVideo) {
            layoutBitrate.setEnabled(false);
            layoutFps.setEnabled(false);
            layoutSize.setEnabled(false);
        } else {
            textViewBitrate.setTextColor(activity.getResources().getColor(R.color.color_setting_enable_text));
            textViewFps.setTextColor(activity.getResources().getColor(R.color.color_setting_enable_text));
            textViewSize.setTextColor(activity.getResources().getColor(R.color.color_setting_enable_text));

            textViewTitleFramerate.setTextColor(activity.getResources().getColor(R.color.color_setting_enable_text));
            textViewTitleFps.setTextColor(activity.getResources().getColor(R.color.color_setting_enable_text));
            textViewTitleSize.setTextColor(activity.getResources().getColor(R.color.color_setting_enable_text));
        }

        // Also restored before its listener is set, so loading the value does not re-save it or
        // show the notice.
        switchAudioRecord.setChecked(Settings.isRecordAudio());

        switchVideoDefault.setOnCheckedChangeListener(new DefaultVideoSwitchListener(this, layoutBitrate, layoutFps, layoutSize, textViewBitrate, textViewFps, textViewSize, textViewTitleFramerate, textViewTitleFps, textViewTitleSize));

        switchAudioRecord.setOnCheckedChangeListener(new AudioRecordSwitchListener(this));

        layoutBitrate.setOnClickListener(new BitrateClickListener(this, textViewBitrate));

        layoutFps.setOnClickListener(new FpsClickListener(this, textViewFps));

        layoutSize.setOnClickListener(new SizeClickListener(this, textViewSize));
    }

    /**
     * Called by MainActivity. Order matters: the activity is stored first because bindViews and
     * the later lookups all read it.
     */
    public void attachActivity(MainActivity activity) {
        this.activity = activity;

        ActionBar bar = this.activity.getActionBar();
        // Shows only a custom view in the action bar, inflated from new_action_bar.
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setCustomView(R.layout.new_action_bar);

        // setElevation exists only from API 21, hence the version check.
        if (CommonUtils.isLollipopOrAbove()) {
            bar.setElevation(0);
        }

        LinearLayout checkUpdate = (LinearLayout) this.activity.findViewById(R.id.button_open_update_version);
        checkUpdate.setOnClickListener(this.updateClickListener);

        LinearLayout suggest = (LinearLayout) this.activity.findViewById(R.id.button_open_suggest_report);
        suggest.setOnClickListener(this.suggestClickListener);

        bindViews();

        // The new-version badge is decided only here, when the screen attaches.
        if (UpdateManager.getInstance().hasNewVersion()) {
            ImageView updateView = (ImageView) this.activity.findViewById(R.id.button_open_update_version_new);
            updateView.setVisibility(View.VISIBLE);
        }
    }
}
