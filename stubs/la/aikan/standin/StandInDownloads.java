package la.aikan.standin;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * STAND-IN for the host's download service, which Robolectric does not have: it takes the
 * app's requests, and {@link #complete} plays the part of a finished download (status, local
 * file, the DOWNLOAD_COMPLETE broadcast) so the app's receivers run on a real file.
 */
@Implements(DownloadManager.class)
public class StandInDownloads {
	/** The URI of every request enqueued, by download id. */
	public static final Map<Long, Uri> requests = new LinkedHashMap<Long, Uri>();
	private static final Map<Long, File> finished = new LinkedHashMap<Long, File>();

	@Resetter
	public static void reset() {
		requests.clear();
		finished.clear();
	}

	@Implementation
	protected long enqueue(DownloadManager.Request request) {
		long id = requests.size() + 1;
		requests.put(id, (Uri) ReflectionHelpers.getField(request, "mUri"));
		return id;
	}

	@Implementation
	protected Cursor query(DownloadManager.Query query) {
		long[] ids = ReflectionHelpers.getField(query, "mIds");
		// Only these three columns exist, unlike DownloadManager, whose cursor also holds columns
		// such as COLUMN_URI.
		MatrixCursor cursor = new MatrixCursor(new String[] { DownloadManager.COLUMN_ID,
				DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_LOCAL_FILENAME });
		for (Long id : requests.keySet()) {
			// binarySearch finds setFilterById ids only when they are in ascending order;
			// DownloadManager matches them in any order.
			if (ids != null && java.util.Arrays.binarySearch(ids, id) < 0)
				continue;
			File file = finished.get(id);
			cursor.addRow(new Object[] { id,
					file != null ? DownloadManager.STATUS_SUCCESSFUL
							: finished.containsKey(id) ? DownloadManager.STATUS_FAILED : DownloadManager.STATUS_RUNNING,
					file != null ? file.getPath() : null });
		}
		return cursor;
	}

	@Implementation
	protected ParcelFileDescriptor openDownloadedFile(long id) throws FileNotFoundException {
		File file = finished.get(id);
		if (file == null)
			throw new FileNotFoundException("download " + id + " has no file");
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	/** Marks download id finished into file, or failed when file is null, and broadcasts DOWNLOAD_COMPLETE for it. */
	public static void complete(Context context, long id, File file) {
		finished.put(id, file);
		context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
	}
}
