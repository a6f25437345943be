/*
 * One callback for each edge a flyer is swiped past; each returns a boolean to its caller.
 */
package viewer.chirashi.chirashiviewer.listener.chirashi;

public interface OnChirashiSwipeForEndListener {
	boolean onChirashiLeftEndArrived();
	boolean onChirashiRightEndArrived();
	boolean onChirashiTopEndArrived();
	boolean onChirashiBottomEndArrived();
}
