/*
 * Callback fired when a flyer is single-tapped; it takes no arguments.
 */
package viewer.chirashi.chirashiviewer.listener.chirashi;

public interface OnChirashiSingleTapListener {
	void onChirashiSingleTapped();
}
