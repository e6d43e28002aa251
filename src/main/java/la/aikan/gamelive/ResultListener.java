/*
 * Marker interface with no methods, implemented by StartCaptureScreenActivity.
 */
package la.aikan.gamelive;

public interface ResultListener {

}
