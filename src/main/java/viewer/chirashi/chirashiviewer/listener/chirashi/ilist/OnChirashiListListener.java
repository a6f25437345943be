/*
 * Generic callback for a click in the list, passing the item data and its position.
 */
package viewer.chirashi.chirashiviewer.listener.chirashi.ilist;

/**
 *
 * チラシリスト画面にてチラシがクリックされた場合に呼ばれるリスナー
 *
 *
 */
public interface OnChirashiListListener {
	public abstract <T> void onChirashiChanged(T data, int position);
}
