/*
 * Reads and writes the push registration ID and notice flag in the same preferences file and keys
 * that PushDeliveryDao uses. updateShopIds starts a background task that checks the stored
 * registration ID; any exception from it goes to the subclass's endRead on the main thread. The
 * shop IDs and flag given to the task are stored but not used by the shown code.
 */
package dravivik.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

/**
 * プッシュ通知用の登録IDと通知フラグを管理するクラス
 */
public abstract class PushFavoriteDao_bk {
	private static final String SP_KEY = "GCMIntentService_SharedPreference_";
	private static final String KEY_REG_ID = "registrationId_";
	private static final String KEY_NOTCIE_FLG = "noticeFlg_";

	public static void setRegId(Context _ctx, String _registId) {
		SharedPreferences.Editor editor = _ctx.getSharedPreferences(SP_KEY,
				Context.MODE_PRIVATE).edit();
		editor.putString(KEY_REG_ID, _registId);
		editor.commit();

	}

	public static String getRegId(Context _ctx) {
		SharedPreferences sp = _ctx.getSharedPreferences(SP_KEY,
				Context.MODE_PRIVATE);
		// Returns "" when no ID has been saved, and the background task checks for exactly that
		// value.
		return sp.getString(KEY_REG_ID, "");
	}

	public static void setNoticeFlg(Context _ctx, String _registId) {
		SharedPreferences.Editor editor = _ctx.getSharedPreferences(SP_KEY,
				Context.MODE_PRIVATE).edit();
		editor.putString(KEY_NOTCIE_FLG, _registId);
		editor.commit();

	}

	public boolean updateShopIds(Context _ctx, String _shopIdsStr, String _notFlg) {
		// The return value is always true; the outcome arrives only through endRead.
		AsyncAPI aapi = new AsyncAPI(_ctx, _shopIdsStr, _notFlg, this);
		aapi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return true;

	}

	protected abstract void endRead(Exception e);

	private class AsyncAPI extends AsyncTask<Void, Void, Void> {
		private Context ctx_ = null;
		private Exception e_ = null;
		private PushFavoriteDao_bk activity_ = null;
		private String shopIds_ = "";

		private String notice_ = "";

		public AsyncAPI(Context _ctx, String _shopIds, String _notFlg,
				PushFavoriteDao_bk _pushFavoriteDao) {
			ctx_ = _ctx;
			shopIds_ = _shopIds;
			notice_ = _notFlg;
			activity_ = _pushFavoriteDao;

		}

		@Override
		protected Void doInBackground(Void... _params) {
			try {

				// Whether or not the ID is empty, the task returns null; e_ is set only if reading
				// preferences throws.
				if (getRegId(ctx_).equals("")) {
					return null;
				}

			} catch (Exception e) {
				e.printStackTrace();
				e_ = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void _result) {
			super.onPostExecute(_result);
			// endRead here declares no checked exception, so it is called directly without the try
			// used in PushDeliveryDao.
			activity_.endRead(e_);

		}

	}
}
