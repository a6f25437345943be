package viewer.chirashi.chirashiviewer.listener.chirashi;

/**
 * Chirashiの各タイル画像が表示されたことを通知するリスナー
 *
 */
public interface OnChirashiTileLoadListener {
	/**
	 * チラシが表示されたことを通知するメソッド。
	 *
	 */
	void onFocusChirashiLoadCompleted();
}
