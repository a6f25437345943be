/*
 * Keeps a static list of weak references to registered dialogs, so all of them can be dismissed at
 * once without keeping any of them from garbage collection.
 */
package dravivik.util;

import android.app.Dialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Dialogを扱う上で使う便利メソッドクラス.
 */
public class DialogLogic {

	/** WeakReferenceに格納しておくデータ一覧. */
	private static ArrayList<WeakReference<Dialog>> sRefList
		= new ArrayList<WeakReference<Dialog>>();

	/**
	 * Dialogを登録します.
	 * @param alertDialog 登録対象ダイアログ
	 */
	public static void addReference(Dialog alertDialog) {
		sRefList.add(new WeakReference<Dialog>(alertDialog));
		// Each registration also prunes entries whose dialog has been collected.
		refreshReference();
	}

	/**
	 * ArrayList内の参照切れとなったWeakReferenceを取り除く.
	 */
	public static void refreshReference() {
		// Walks backward so that removing index i does not shift entries that have not yet been
		// visited.
		for (int i = sRefList.size() - 1; i >= 0; i--) {
			Dialog alertDialog = sRefList.get(i).get();
			if (alertDialog == null) {
				sRefList.remove(i);
			}
		}
	}

	/**
	 * 登録したダイアログのうち表示中のものを全て消します.
	 */
	public static void dismissAll() {
		// Dismisses only dialogs still showing, and drops cleared references along the way.
		for (int i = sRefList.size() - 1; i >= 0; i--) {
			Dialog alertDialog = sRefList.get(i).get();
			if (alertDialog == null) {
				sRefList.remove(i);
			} else {
				if (alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
			}
		}
	}
}
