/*
 * Serializable callbacks from the flyer viewer: one gives the new flyer when it changes, two tell
 * whether the change came from a list click or a swipe, and one signals that the viewer's views
 * are initialized.
 */
package viewer.chirashi.chirashiviewer.listener.chirashi;

import java.io.Serializable;

import viewer.chirashi.chirashiviewer.model.Chirashi;

/**
 * チラシビューワにて、チラシが変更されたことを通知するリスナー
 *
 */
@SuppressWarnings("serial")
public interface OnChirashiViewerEventListener extends Serializable {
	void onChirashiChanged(Chirashi chirashi);
	void onChirashiChangedByListClick();
	void onChirashiChangedBySwipe();

	/**
	 * チラシビューワの各Viewの初期化が完了したことを通知するメソッド。
	 *
	 */
	void onChriashiViewerActivityCreated();
}
