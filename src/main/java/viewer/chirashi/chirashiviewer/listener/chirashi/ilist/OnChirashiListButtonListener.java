/*
 * Callbacks for moving to the next or previous page of the flyer list.
 */
package viewer.chirashi.chirashiviewer.listener.chirashi.ilist;

/**
 *
 * チラシリスト画面の矢印クリック時に呼ばれるリスナー
 *
 *
 */
public interface OnChirashiListButtonListener {
	void onNextChirashiListMoved();
	void onPrevChirasiListMoved();
}
