/*
 * Shows a dialog where the user picks one of three bitrate levels. The chosen level is marked with
 * a visible image and a highlight text color. The choice is held in bitrateMode, which the three
 * row listeners write before calling updateBitrateViews again. onCreate reads bitrateMode and the
 * description resource once, when it inflates the layout, so setting them only has a visible
 * effect before the dialog is first created. The OK button only dismisses the dialog, so the last
 * choice can still be read through getBitrateMode.
 */
package la.aikan.gamelive;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gaoiqing.ficwg.R;

public class BitrateSettingDialog extends Dialog {

	/**
	 * Mode code: 257 marks the high row, 258 the middle row (the default), and 259 the low row.
	 * updateBitrateViews leaves every row unmarked for any other value.
	 */
	int bitrateMode = 258;

	/**
	 * Read only by updateDescription during onCreate, so setDescriptionResId must be called before
	 * the dialog is first shown to take effect.
	 */
	private int descriptionResId = R.string.setting_video_select_bitrate_description;

	public BitrateSettingDialog(Context context) {
		super(context);
	}

	private void initViews() {
		updateDescription();
		bindListeners();
	}

	private void updateDescription() {
		((TextView) findViewById(R.id.settting_text_video_select_description)).setText(descriptionResId);
		updateBitrateViews();
	}

	/**
	 * Resets all three rows to hidden image and normal color first. After any change this leaves
	 * exactly one row marked, or none if bitrateMode is outside 257 to 259. It is package-private
	 * so the row listeners can call it.
	 */
	final void updateBitrateViews() {
		ImageView lowimg = (ImageView) findViewById(R.id.settting_image_video_bitrate_low);
		ImageView middleimg = (ImageView) findViewById(R.id.settting_image_video_bitrate_middle);
		ImageView highimg = (ImageView) findViewById(R.id.settting_image_video_bitrate_high);

		lowimg.setVisibility(ImageView.GONE);
		middleimg.setVisibility(ImageView.GONE);
		highimg.setVisibility(ImageView.GONE);

		TextView lowtext = (TextView) findViewById(R.id.settting_text_video_bitrate_low);
		TextView middletext = (TextView) findViewById(R.id.settting_text_video_bitrate_middle);
		TextView hightext = (TextView) findViewById(R.id.settting_text_video_bitrate_high);

		lowtext.setTextColor(getContext().getResources().getColor(R.color.color_setting_enable_text));
		middletext.setTextColor(getContext().getResources().getColor(R.color.color_setting_enable_text));
		hightext.setTextColor(getContext().getResources().getColor(R.color.color_setting_enable_text));

		switch (bitrateMode) {
			case 257:
				highimg.setVisibility(ImageView.VISIBLE);
				hightext.setTextColor(getContext().getResources().getColor(R.color.color_setting_select_text));
				break;

			case 258:
				middleimg.setVisibility(ImageView.VISIBLE);
				middletext.setTextColor(getContext().getResources().getColor(R.color.color_setting_select_text));
				break;

			case 259:
				lowimg.setVisibility(ImageView.VISIBLE);
				lowtext.setTextColor(getContext().getResources().getColor(R.color.color_setting_select_text));
				break;
		}
	}

	private void bindListeners() {

		LinearLayout bitrate_high = (LinearLayout) findViewById(R.id.settting_layout_video_bitrate_high);
		LinearLayout bitrate_middle = (LinearLayout) findViewById(R.id.settting_layout_video_bitrate_middle);
		LinearLayout bitrate_low = (LinearLayout) findViewById(R.id.settting_layout_video_bitrate_low);

		Button okbt = (Button) findViewById(R.id.settting_button_video_select_ok);
		okbt.setBackgroundResource(R.drawable.button_round);

		okbt.setOnClickListener(new DismissClickListener(this));

		bitrate_high.setOnClickListener(new HighBitrateClickListener(this));

		bitrate_middle.setOnClickListener(new MiddleBitrateClickListener(this));

		bitrate_low.setOnClickListener(new LowBitrateClickListener(this));
	}

	public int getBitrateMode() {
		return bitrateMode;
	}

	public void setBitrateMode(int bitrateMode) {
		this.bitrateMode = bitrateMode;
	}

	public void setDescriptionResId(int descriptionResId) {
		this.descriptionResId = descriptionResId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the platform throws once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.videosetting_dialog);
		// initViews must run after setContentView, because every findViewById inside it needs the
		// inflated layout and would return null before it.
		initViews();
	}
}
