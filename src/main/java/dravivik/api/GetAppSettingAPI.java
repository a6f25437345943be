/*
 * Fetches the app settings through ApiController and stores them in the ShufooAspApp singleton. A
 * result with a Shufoo setting sets settingFile, saves the data and is forwarded to the optional
 * listener. A result without one shows an alert whose reacquire button repeats the request with
 * the same listener, which is not called in that case. A failure is logged and forwarded to the
 * listener.
 */
package dravivik.api;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import lib.shufoo.net.api.RetrofitBasicListener;

import dravivik.R;
import dravivik.ShufooAspApp;
import dravivik.api.controller.ApiController;
import dravivik.model.settings.SettingsData;
import dravivik.model.settings.ShufooAppasp;
import dravivik.util.Asp_DialogUtility;
import dravivik.util.Logger;

public class GetAppSettingAPI {

	/**
	 * シュフー企業アプリ設定情報取得リクエスト
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public static void getAppSettingFileRequest(final Context context) {
		getAppSettingFileRequest(context, null);

	}

	/**
	 * シュフー企業アプリ設定情報取得リクエスト
	 * 
	 * @param context
	 *            コンテキスト
	 * @param listener
	 *            アプリ設定ファイル読み込み成功、失敗のリスナー
	 */
	public static void getAppSettingFileRequest(final Context context, final RetrofitBasicListener<SettingsData> listener) {
		// request
		ApiController.fetchAppSettings(new RetrofitBasicListener<SettingsData>() {

			/**
			 * 
			 * 正常に取得した場合
			 */
			@Override
			public void onSuccess(SettingsData result) {

				// A reply without the Shufoo setting is treated as an error; pressing the button
				// restarts the whole request, so retries can repeat without limit.
				if (result.getShufooSetting() == null) {
					showGetSettingsErrorDialog(context, result.getShufooAppasp(),new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {

							// 設定を再取得
							getAppSettingFileRequest(context,listener);
						}
					});

					return;
				}

				// 正常フラグを立て、取得した情報を格納
				ShufooAspApp.getInstance().settingFile = true;
				ShufooAspApp.getInstance().setSettingsData(result);

				if (listener != null) {
					listener.onSuccess(result);
				}

			}

			/**
			 * 
			 * エラー
			 */
			@Override
			public void onFailure(Throwable error) {

				Logger.error(error);

				if (listener != null) {
					listener.onFailure(error);
				}

			}
		});
	}

	private static AlertDialog showGetSettingsErrorDialog(Context context, ShufooAppasp appasp, DialogInterface.OnClickListener onClickListener) {
		String message;

		// Without an appasp block there is no server message, so the generic unexpected-error text
		// is shown.
		if (appasp == null) {
			message = context.getResources().getString(R.string.message_unexpected_api_error);
		} else {
			message = appasp.getError();
		}

		return Asp_DialogUtility.showAlert(context, "", message, R.string.button_name_reacquisition, onClickListener);
	}
}
