/*
 * Builds the video list from LiveService's output directory. refresh keeps only .mp4 files, sorts
 * them newest first, makes and caches a thumbnail for any file the ThumbnailCache lacks, and
 * passes the paths to the listener. setListener links both sides, loads the disk cache and runs
 * the first refresh. deleteVideo removes the file and its cache entry and then refreshes.
 */
package la.aikan.gamelive;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the list of recorded videos in the output folder, newest first, each with a thumbnail in
 * ThumbnailCache, and hands it to its listener.
 */
public class VideoListPresenter {
	private VideoListListener listener = null;

	public void setListener(VideoListListener listener) {
		this.listener = listener;
		listener.presenter = this;
		ThumbnailCache.getInstance().loadDiskCache();
		refresh();
	}

	public void refresh() {
		if (listener == null)
			return;
		File[] files = new File(LiveService.getOutputDir()).listFiles();
		List<File> videos = new ArrayList<File>();
		// listFiles returns null for a missing or unreadable directory, which gives an empty list
		// here.
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && CommonUtils.getFileExtension(f.getName()).equals("mp4"))
					videos.add(f);
			}
		}
		Collections.sort(videos, new NewestFirstComparator(this));
		List<String> paths = new ArrayList<String>();
		for (File f : videos) {
			String path = f.getPath();
			// Thumbnails are built only for paths not yet cached, so later refreshes reuse the
			// earlier ones. A file whose frame cannot be read is shown without one.
			if (ThumbnailCache.getInstance().getBitmap(path) == null) {
				Bitmap bitmap = createThumbnail(path);
				if (bitmap != null)
					ThumbnailCache.getInstance().putBitmap(path, bitmap, true);
			}
			paths.add(path);
		}
		listener.showVideos(paths);
	}

	/**
	 * Removes the video file and its cached thumbnail, then reloads the list.
	 */
	void deleteVideo(String path) {
		new File(path).delete();
		ThumbnailCache.getInstance().deleteCache(path);
		refresh();
	}

	private static Bitmap createThumbnail(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			return retriever.getFrameAtTime();
		} catch (Exception e) {
			Logger.error("VideoListPresenter", e.toString());
			return null;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				Logger.error("VideoListPresenter", e.toString());
			}
		}
	}
}
