/*
 * Callbacks for the start and the end of a touch on a flyer.
 */
package viewer.chirashi.chirashiviewer.listener.chirashi.ilist;

public interface OnChirashiTouchListener {
	void onChirashiTouchedDown();
	void onChirashiTouchedUp();
}
