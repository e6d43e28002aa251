/*
 * Lets ArrayAdapter inflate each video_item row and fill its name view, then replaces that name
 * with the bare file name and sets the row's thumbnail from ThumbnailCache.
 */
package la.aikan.gamelive;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gaoiqing.ficwg.R;

import java.io.File;
import java.util.List;

/**
 * Shows each of the listener's videos as a row with its file name and cached thumbnail.
 */
class VideoAdapter extends ArrayAdapter<String> {
	final VideoListListener listener;

	VideoAdapter(VideoListListener listener, List<String> paths) {
		super(listener.activity, R.layout.video_item, R.id.textViewVideoName, paths);
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super.getView inflates or reuses the row and writes the full path into
		// textViewVideoName. The next line overwrites it with the last path segment, so dir/a.mp4
		// shows as a.mp4.
		View view = super.getView(position, convertView, parent);
		String path = getItem(position);
		((TextView) view.findViewById(R.id.textViewVideoName)).setText(new File(path).getName());
		// Rows are reused, so the bitmap is set on every call to replace whatever image the
		// previous row left.
		Bitmap bitmap = ThumbnailCache.getInstance().getBitmap(path);
		((ImageView) view.findViewById(R.id.imageViewThumbnail)).setImageBitmap(bitmap);
		return view;
	}
}
