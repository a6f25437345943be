/*
 * Keeps push-notification settings in one private preferences file and sends them, with the device
 * token and the favourite-shop list, to the push registration server. The static getters and
 * setters read and write string flags; getters supply defaults when a key is unset. Each update
 * method starts an AsyncAPI task on the thread pool. The task fills any flag not passed in from
 * preferences, builds the list of shop IDs, sends one GET request, and then gives the subclass's
 * endRead either null for success or the exception that stopped it.
 */
package dravivik.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

import dravivik.Common;
import dravivik.R;
import dravivik.api.ApiClientUtil;
import dravivik.constants.Constants;
import dravivik.logic.LoginStatus;
import dravivik.manager.TopBadgeManager;
import dravivik.util.AndroidUtil;
import dravivik.util.HttpUtil;

/**
 * GCMIntentServiceにて使用する共通ロジックを管理するクラス
 */
public abstract class PushDeliveryDao {

	/**
	 * PushFavoriteDao_bk uses the same preferences file name and the same registration-ID and
	 * notice-flag keys, so both classes read and write the same entries.
	 */
	private static final String SP_KEY = "GCMIntentService_SharedPreference_";
	private static final String KEY_REG_ID = "registrationId_";
	private static final String KEY_NOTCIE_FLG = "noticeFlg_";
	private static final String KEY_SHOP_OSHIRASE_FLAG = "ShopOshiraseFlag";
	private static final String KEY_ALL_OSHIRASE_FLAG = "AllOshiraseFlag";
	private static final String KEY_MINI_FAVORITE_FLAG = "MiniFavoriteFlag";
	private static final String KEY_PUSH_POSTING_MODE_FLAG = "PushPostingModeFlag";

	/**
	 * 全系統共通通知種別
	 */
	public static final int DELIVERY_TYPE_1 = 1;
	/**
	 * 店舗系統共通通知種別
	 */
	public static final int DELIVERY_TYPE_2 = 2;

	/**
	 * SharedPreferenceにregIdを設定する
	 * @param _ctx
	 * @param _registId
	 */
	public static void setRegId(Context _ctx, String _registId) {
		// commit() writes synchronously before returning, so a task started right after this call
		// sees the new value.
		SharedPreferences.Editor editor = _ctx.getSharedPreferences(SP_KEY,
				Context.MODE_PRIVATE).edit();
		editor.putString(KEY_REG_ID, _registId);
		editor.commit();

	}

	/**
	 * 通知を受け取ることができるかを設定する
	 * @param _ctx
	 * @param _noticeFlg
	 */
	public static void setNoticeConfig(Context _ctx, String _noticeFlg) {
		SharedPreferences.Editor editor = _ctx.getSharedPreferences(SP_KEY,
				Context.MODE_PRIVATE).edit();
		editor.putString(KEY_NOTCIE_FLG, _noticeFlg);
		editor.commit();

	}
	
	/**
	 * @param _ctx
	 * @return 通知を受け取けとることができるかのフラグ値 ( 0: 受け取けとらない , 1: 受け取ける )
	 */
	public static String getNoticeConfig(Context _ctx) {
		SharedPreferences sp = _ctx.getSharedPreferences(SP_KEY,
				Context.MODE_PRIVATE);
		// An unset flag reads as "1", so a device that never saved a choice is sent as receiving
		// notices.
		return sp.getString(KEY_NOTCIE_FLG, "1");
	}
	
	/**
	 * 通知の設定値を取得する（未設定の場合は"-1"）
	 * @param _ctx
	 * @return
	 */
	public static String getNoticeConfigForCodeConversion(Context _ctx) {
		SharedPreferences sp = _ctx.getSharedPreferences(SP_KEY,
				Context.MODE_PRIVATE);
		// The "-1" default lets a caller tell a never-saved flag from a saved one; getNoticeConfig
		// would report both as "1".
		return sp.getString(KEY_NOTCIE_FLG, "-1");
	}

	/**
	 * ミニチラシの設定値を設定する
	 * @param _ctx
	 * @param _registId
	 */
	public static void setMinichiraConfig(Context _ctx, String _registId) {
		SharedPreferences.Editor editor = _ctx.getSharedPreferences(SP_KEY,
				Context.MODE_PRIVATE).edit();
		editor.putString(KEY_MINI_FAVORITE_FLAG, _registId);
		editor.commit();

	}

	/**
	 * ミニチラシの設定値を取得する
	 * @param _ctx
	 * @return
	 */
	public static String getMinichiraConfig(Context _ctx) {
		SharedPreferences sp = _ctx.getSharedPreferences(SP_KEY,
				Context.MODE_PRIVATE);
		return sp.getString(KEY_MINI_FAVORITE_FLAG, "1"); // 1
	}

	/**
	 * 店舗お知らせ一覧の設定値を作成する
	 * @param _ctx
	 * @param _registId
	 * @param _type 1：全店舗 2:お気に入り店舗
	 */
	public static void setShopOshiraseConfig(Context _ctx, String _registId, int _type) {
		SharedPreferences sp = _ctx.getSharedPreferences(SP_KEY,
				Context.MODE_PRIVATE);
		// Only DELIVERY_TYPE_1 selects the all-shops key; any other type value, not just 2, writes
		// the favourite-shops key.
		if ( DELIVERY_TYPE_1 == _type ) {
			sp.edit().putString(KEY_ALL_OSHIRASE_FLAG, _registId).commit();
		}else {
			sp.edit().putString(KEY_SHOP_OSHIRASE_FLAG, _registId).commit();
		}
	}

	/**
	 * 店舗お知らせ一覧の設定値を取得する
	 * @param _ctx
	 * @param _type 1：全店舗 2:お気に入り店舗
	 * @return
	 */
	public static String getShopOshiraseConfig(Context _ctx, int _type) {
		SharedPreferences sp = _ctx.getSharedPreferences(SP_KEY,
				Context.MODE_PRIVATE);
		// Uses the same type-to-key mapping as setShopOshiraseConfig, and both keys default to "1"
		// when unset.
		if ( DELIVERY_TYPE_1 == _type ) {
			return sp.getString(KEY_ALL_OSHIRASE_FLAG, "1");  //　ALL
		}else {
			return sp.getString(KEY_SHOP_OSHIRASE_FLAG, "1");  //　1
		}
	}

	/**
	 * PUSH配信時の投稿モードの設定値をセットする
	 * @param _ctx
	 * @param _registId
	 */
	public static void setPushPostingMode(Context _ctx, String _registId) {
		SharedPreferences.Editor editor = _ctx.getSharedPreferences(SP_KEY,
				Context.MODE_PRIVATE).edit();
		editor.putString(KEY_PUSH_POSTING_MODE_FLAG, _registId);
		editor.commit();

	}
	
	/**
	 * PUSH配信時の投稿モードの設定値を取得する
	 * @param _ctx
	 * @return
	 */
	public static String getPushPostingMode(Context _ctx) {
		SharedPreferences sp = _ctx.getSharedPreferences(SP_KEY,
				Context.MODE_PRIVATE);
		// Unlike the other flags, posting mode defaults to "0".
		return sp.getString(KEY_PUSH_POSTING_MODE_FLAG, "0"); // 0
	}
	
	/**
	 * 抽出条件の更新サービスを実行する
	 * @param _ctx
	 */
	public boolean updateServerDeliveryTime(Context _ctx) {
		// All flags are null, so the task reads each one from preferences. mSqlMode stays 0, so
		// the shop list comes from getFavoriteShopIDsOrderByAndroidId. A
		// RejectedExecutionException is not caught here and reaches the caller.
		AsyncAPI aapi = new AsyncAPI(_ctx, this, null, null, null, null);
		aapi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return true;
	}

	/**
	 * 指定した設定値で配信設定の更新サービスを実行する
	 * @param _ctx
	 * @param _flg
	 * @param _delCh
	 * @param _all
	 * @param _shop
	 * @return
	 */
	public boolean updateServerDeliveryShopList(Context _ctx, String _flg,
			String _delCh, String _all, String _shop) {
		// Non-null arguments override the stored flags for this one request only; they are not
		// saved here. The method returns true even when the executor rejects the task, and in that
		// case endRead is never called.
		AsyncAPI aapi = new AsyncAPI(_ctx, this, _flg, _delCh, _all, _shop);
		try {
			aapi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (RejectedExecutionException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 店舗お気に入り登録時のサービス追加をするサービスを実行する
	 * @param _ctx
	 */
	public boolean updateServerDeliveryFavoriteInsert(Context _ctx, String _shopIds, int _sqlMode) throws Exception {
		// Only the shop IDs and mode are passed in, so every flag comes from preferences. With
		// mode 1 the list comes from getFavoriteShopIDsInsert(_shopIds).
		AsyncAPI aapi = new AsyncAPI(_ctx, this, _shopIds, _sqlMode);
		try {
			aapi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (RejectedExecutionException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 店舗お気に入り登録削除時のサービス追加をするサービスを実行する
	 * @param _ctx
	 */
	public boolean updateServerDeliveryFavoriteDelete(Context _ctx, String _shopIds, int _sqlMode) throws Exception {
		// Builds the same task as the insert method. The list used depends only on the _sqlMode
		// passed in: mode 2 calls getFavoriteShopIDsDelete.
		AsyncAPI aapi = new AsyncAPI(_ctx, this, _shopIds, _sqlMode);
		try {
			aapi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (RejectedExecutionException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 通信アクセス後の処理を行うLogic
	 * @param e
	 * @throws Exception
	 */
	protected abstract void endRead(Exception e) throws Exception;

	/**
	 * 非同期クラス
	 */
	private class AsyncAPI extends AsyncTask<Void, Void, Void> {
		private Context mContext = null;
		private PushDeliveryDao mPushDeliveryTimeDao = null;
		/**
		 * Stays null on success. Otherwise it holds the exception caught in doInBackground and is
		 * handed to endRead.
		 */
		private Exception mException = null;
		private String mNoticeFlag = null;
		private String mMiniFlag = null;
		private String mWholeOshiraseFlag = null;
		private String mShopOshiraseFlag = null;
		private String mShopIds = null;
		/**
		 * Left at 0 by the six-argument constructor, so that path takes the else branch when the
		 * shop list is chosen.
		 */
		private int mSqlMode;
		private ArrayList<String> mShopIdList = null;

		/**
		 * 起動時の更新時 ( すべての値を呼び出し元より受け取る
		 * @param _ctx
		 * @param _activity
		 * @param _notice
		 * @param _mini
		 * @param _whole
		 * @param _shop
		 */
		public AsyncAPI(Context _ctx, PushDeliveryDao _activity, String _notice, String _mini, String _whole, String _shop) {
			this.mContext = _ctx;
			this.mPushDeliveryTimeDao = _activity;

			this.mNoticeFlag = _notice;
			this.mMiniFlag = _mini;
			this.mWholeOshiraseFlag = _whole;
			this.mShopOshiraseFlag = _shop;
		}

		/**
		 * お気に入り登録時の処理の時には店舗IDsと処理種別区分のみを受け取り、
		 * データベースから取得する値を端末内より取得する。
		 * @param _ctx
		 * @param _activity
		 * @param _shopIds
		 * @param _sqlMode
		 */
		public AsyncAPI(Context _ctx, PushDeliveryDao _activity, String _shopIds, int _sqlMode) {
			this.mContext = _ctx;
			this.mPushDeliveryTimeDao = _activity;
			this.mShopIds = _shopIds;
			this.mNoticeFlag = null;
			this.mMiniFlag = null;
			this.mWholeOshiraseFlag = null;
			this.mShopOshiraseFlag = null;
			this.mSqlMode = _sqlMode;
		}

		/**
		 * Runs on a worker thread. Every failure, from an empty token through to a non-200 status,
		 * is caught at the end and stored rather than thrown.
		 */
		@Override
		protected Void doInBackground(Void... _params) {
			try {
				// The token is fetched on every run. If it is empty, an exception is thrown before
				// any request is made, and endRead receives it.
				String regId = FirebaseInstanceId.getInstance().getToken(
						mContext.getString(R.string.gcm_defaultSenderId), "FCM");
				if (TextUtils.isEmpty(regId)) {
					throw new Exception();
				}
				if ("".equals(regId) && "".equals(Build.DEVICE)) {
					throw new Exception();
				}

				// アプリバージョン
				String ver = AndroidUtil.getVersionName();

				// 通知の受け取る / 受け取らない
				if (mNoticeFlag == null) {
					// A null field means the caller passed nothing, so the saved preference or its
					// default is used instead.
					mNoticeFlag = PushDeliveryDao.getNoticeConfig(mContext);
				}
				// ミニチラシ設定
				if (mMiniFlag == null) {
					mMiniFlag = PushDeliveryDao.getMinichiraConfig(mContext);
				}
				// お知らせ(全店舗)
				if (mWholeOshiraseFlag == null) {
					mWholeOshiraseFlag = PushDeliveryDao.getShopOshiraseConfig(mContext, DELIVERY_TYPE_1);
				}
				// お知らせ(お気に入り)
				if (mShopOshiraseFlag == null) {
					mShopOshiraseFlag = PushDeliveryDao.getShopOshiraseConfig(mContext, DELIVERY_TYPE_2);
				}

				// お気に入り店舗のリストを取得する
				if (DELIVERY_TYPE_1 == mSqlMode) {
					mShopIdList = FavoriteShopDao.getFavoriteShopIDsInsert(mShopIds);
				}else if (DELIVERY_TYPE_2 == mSqlMode) {
					mShopIdList = FavoriteShopDao.getFavoriteShopIDsDelete(mShopIds);
				} else {
					mShopIdList = FavoriteShopDao.getFavoriteShopIDsOrderByAndroidId();
				}
				
				// 協賛IDを取得
				String cooperationId =  LoginStatus.getInstance().getCooperationId();

				String suid = Common.getSUID(mContext);
				// Only the token, the joined shop list and the cooperation ID are URL-encoded; the
				// other values go in as they are. Note that oshirase_flag carries the
				// favourite-shop flag, and all_oshirase_flag carries the all-shops flag.
				String urlStr = String.format(
						"https://asp.push.example/t/aspapp/push/regist_push_user_android_v3.php?appid=android_example&appversion=%s&devicetoken=%s&devicemodel=Android&deviceversion=%s&shopid=%s&notice_flag=%s&mini_favorite_flag=%s&oshirase_flag=%s&all_oshirase_flag=%s&suid=%s&coid=%s"
						, ver, URLEncoder.encode(regId, "UTF-8"), Build.VERSION.RELEASE, URLEncoder.encode(getShopList(mShopIdList), "UTF-8"),
						mNoticeFlag, mMiniFlag, mShopOshiraseFlag, mWholeOshiraseFlag, suid, URLEncoder.encode(cooperationId, "UTF-8") );
				// デバイストークン等を含むクエリはログに出さない
				Log.d("ShufooASP", urlStr.substring(0, urlStr.indexOf('?')));
				DefaultHttpClient httpClient = ApiClientUtil
						.getDefaultHttpClient();
				httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, HttpUtil.getCustomUserAgent());
				HttpGet request = new HttpGet(urlStr);
				HttpResponse response = httpClient.execute(request);
				// The Date header is saved before the status is checked, so a date is stored even
				// from a non-200 response.
				Header date = response
						.getFirstHeader(Constants.API_RES_HEADER_DATE);
				if (null != date && !TextUtils.isEmpty(date.getValue())) {
					TopBadgeManager.saveFavDateOnAddFav(date.getValue());
				}
				// Only exactly 200 counts as success; for example, 204 or 304 becomes an exception
				// for endRead.
				int statusCode = response.getStatusLine().getStatusCode();
				if (HttpStatus.SC_OK == statusCode) {
				} else {
					throw new Exception("通信に失敗しました");
				}
			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
			}
			return null;
		}

		/**
		 * Runs on the main thread after doInBackground. An exception thrown by the subclass's
		 * endRead is printed, not rethrown.
		 */
		@Override
		protected void onPostExecute(Void _result) {
			super.onPostExecute(_result);
			try {
				mPushDeliveryTimeDao.endRead(mException);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 店舗IDをカンマ区切りにするためのメソッド
		 * @param _list
		 * @return
		 */
		private String getShopList(ArrayList<String> _list) {
			// Example: ["004","005"] becomes "004,005", and ["004"] becomes "004". A null or empty
			// list gives "", so shopid is sent empty.
			if (_list == null || _list.size() == 0) {
				return "";
			}
			StringBuilder idPipeline = new StringBuilder();
			// リストを下記の形式に
			// 004,005
			for (int i = 0; i < _list.size(); i++) {
				idPipeline.append(_list.get(i));
				if (i != _list.size() - 1) {
					idPipeline.append(",");
				}
			}
			return idPipeline.toString();
		}
	}
}
