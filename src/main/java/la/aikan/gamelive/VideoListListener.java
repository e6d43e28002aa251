package la.aikan.gamelive;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gaoiqing.ficwg.R;

import java.io.File;
import java.util.List;

/**
 * Shows the presenter's videos in the activity's list: a tap plays one with the system viewer, a
 * long press deletes it.
 */
public class VideoListListener implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	final Activity activity;
	VideoListPresenter presenter = null;

	public VideoListListener(Activity activity) {
		this.activity = activity;
	}

	void showVideos(final List<String> paths) {
		ListView listView = (ListView) activity.findViewById(R.id.listViewVideo);
		listView.setAdapter(new ArrayAdapter<String>(activity, R.layout.video_item, R.id.textViewVideoName, paths) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				String path = getItem(position);
				((TextView) view.findViewById(R.id.textViewVideoName)).setText(new File(path).getName());
				Bitmap bitmap = ThumbnailCache.getInstance().getBitmap(path);
				((ImageView) view.findViewById(R.id.imageViewThumbnail)).setImageBitmap(bitmap);
				return view;
			}
		});
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = (String) parent.getItemAtPosition(position);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "video/mp4");
		activity.startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		presenter.deleteVideo((String) parent.getItemAtPosition(position));
		return true;
	}
}
