/*
 * Shows spinner progress dialogs with a fixed Japanese title, dismisses them, and recursively
 * strips drawables, listeners and children from a view tree so its bitmaps can be released. The
 * show helpers return the dialog even when showing it failed. endProgressDialog returns null so a
 * caller can clear its field in one assignment.
 */
package viewer.chirashi.chirashiviewer.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Shufooの機能とは直接関わらない共通で使用するメソッドをまとめるクラス
 */
public class Common {

	/**
	 * プログレスダイアログ表示
	 * @param context
	 * @return
	 */
	public static ProgressDialog showProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setTitle("データを取得しています...");
		dialog.setCanceledOnTouchOutside(false);
		// show() throws BadTokenException when the context's window is no longer valid, such as
		// for a finishing activity; the error is only printed and the unshown dialog is still
		// returned.
		try {
			dialog.show();
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
		return dialog;
	}

	/**
	 * プログレスダイアログ表示(キャンセル不可のダイアログを表示)
	 * @param context
	 * @return
	 */
	public static ProgressDialog showUnCancelableProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setTitle("データを取得しています...");
		dialog.setCanceledOnTouchOutside(false);
		// Unlike showProgressDialog, the back key cannot close this one either, so only a dismiss
		// call such as endProgressDialog removes it.
		dialog.setCancelable(false);
		try {
			dialog.show();
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
		return dialog;
	}

	/**
	 * プログレスダイアログ終了
	 * @param dialog
	 * @return
	 */
	public static ProgressDialog endProgressDialog(ProgressDialog dialog) {
		if (dialog != null) {
			dialog.dismiss();
		}
		return null;
	}

	/**
	 * View内の画像リソースを解放するメソッド
	 * @param view
	 */
	public static final void cleanupView(View view) {
		// ImageButton is tested first because it is also an ImageView; its branch clears the
		// drawable but keeps the click and touch listeners.
		if (view instanceof ImageButton) {
			ImageButton ib = (ImageButton) view;
			ib.unscheduleDrawable(ib.getDrawable());
			if (ib.getDrawable() instanceof BitmapDrawable) {
				((BitmapDrawable) ib.getDrawable()).setCallback(null);
			}
			ib.setImageDrawable(null);
		} else if (view instanceof ImageView) {
			ImageView iv = (ImageView) view;
			iv.unscheduleDrawable(iv.getDrawable());
			if (iv.getDrawable() instanceof BitmapDrawable) {
				((BitmapDrawable) iv.getDrawable()).setCallback(null);
			}
			iv.setImageDrawable(null);
			iv.setOnClickListener(null);
			iv.setOnTouchListener(null);
		} else if (view instanceof SeekBar) {
			((SeekBar) view).setProgressDrawable(null);
			((SeekBar) view).setThumb(null);
		} else if (view instanceof TextView) {
			((TextView) view).setText("");
		}

		view.setBackgroundDrawable(null);

		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			int childCount = vg.getChildCount();
			for (int i = 0; i < childCount; i++) {
				cleanupView(vg.getChildAt(i));
			}
			// AdapterView children come from its adapter and removeAllViews throws
			// UnsupportedOperationException there, so those children are only cleaned, not
			// removed.
			if (!(view instanceof AdapterView)) {
				vg.removeAllViews();
			}
		}
	}
}
