/*
 * Callback used to reload the video list after a recording finishes.
 */
package la.aikan.gamelive;

public interface RefreshListener {
	public void refresh();
}
