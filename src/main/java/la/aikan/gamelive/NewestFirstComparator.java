package la.aikan.gamelive;

import java.io.File;
import java.util.Comparator;

/**
 * Orders the presenter's videos by their last change, newest first.
 */
class NewestFirstComparator implements Comparator<File> {
	final VideoListPresenter presenter;

	NewestFirstComparator(VideoListPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public int compare(File a, File b) {
		// b before a sorts descending; equal times keep their order, since Collections.sort is
		// stable.
		return Long.compare(b.lastModified(), a.lastModified());
	}
}
