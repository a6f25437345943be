package dravivik.util;

import android.content.Context;

/**
 * ResourceValue利用ヘルパークラス.
 * 戻り値がresource.xmlに依存する為、注意する。
 */
public class ResourceValueUtil {

	/**
	 * intタイプのリソースを呼び出す.
	 * @param context コンテキスト
	 * @param resourceId リソースID
	 * @return 該当IDのリソース
	 */
	public static int getInteger(Context context, int resourceId) {
		return context.getResources().getInteger(resourceId);
	}

	/**
	 * fractionタイプのリソースをfloatで呼び出す
	 * @param context コンテキスト
	 * @param resourceId リソースID
	 * @return 該当IDのリソース
	 */
	public static float getFloat(Context context, int resourceId) {
		// Base and pbase are both 1, so "50%" and "50%p" both return 0.5.
		return context.getResources().getFraction(resourceId, 1, 1);
	}

	/**
	 * boolean タイプのリソースを呼び出す.
	 * @param context コンテキスト
	 * @param resourceId リソースID
	 * @return 該当IDのリソース
	 */
	public static boolean getBoolean(Context context, int resourceId) {
		return context.getResources().getBoolean(resourceId);
	}
}
