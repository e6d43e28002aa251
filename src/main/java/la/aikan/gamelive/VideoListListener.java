/*
 * Binds the video ListView to a new VideoAdapter on each showVideos call and handles its item
 * events. A click starts an ACTION_VIEW intent for the file as video/mp4, and a long click asks
 * the presenter to delete it. The presenter field has to be set first, which
 * VideoListPresenter.setListener does.
 */
package la.aikan.gamelive;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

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

	void showVideos(List<String> paths) {
		ListView listView = (ListView) activity.findViewById(R.id.listViewVideo);
		// Replacing the adapter on every refresh rebuilds the whole list from the new paths.
		listView.setAdapter(new VideoAdapter(this, paths));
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
		// Returning true consumes the long press, so it is not also delivered as a click.
		return true;
	}
}
