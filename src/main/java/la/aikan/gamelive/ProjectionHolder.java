/*
 * Wraps the platform screen-capture service. init looks up the projection manager from a context,
 * and startProjection turns a capture-permission result into a MediaProjection. stopProjection
 * ends that projection and drops it.
 */
package la.aikan.gamelive;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

public class ProjectionHolder
{
	private MediaProjectionManager projectionManager = null;
	@SuppressLint("NewApi")
	private MediaProjection mediaProjection = null;

	public void init(Context context)
	{
		this.projectionManager = ((MediaProjectionManager)context.getSystemService(Context.MEDIA_PROJECTION_SERVICE));
	}

	public boolean isAvailable()
	{
		return projectionManager != null;
	}

	@SuppressLint("NewApi")
	public boolean startProjection(int resultCode, Intent data)
	{
		// Needs init first; resultCode and data are the result of the screen-capture permission
		// request.
		mediaProjection = projectionManager.getMediaProjection(resultCode, data);
		return mediaProjection != null;
	}

	@SuppressLint("NewApi")
	public MediaProjection getMediaProjection()
	{
		return mediaProjection;
	}

	public MediaProjectionManager getProjectionManager()
	{
		return projectionManager;
	}

	@SuppressLint("NewApi")
	public void stopProjection()
	{
		// Repeated calls are harmless, because the field is nulled after stopping.
		if (mediaProjection != null)
		{
			mediaProjection.stop();
			mediaProjection = null;
		}
	}
}
