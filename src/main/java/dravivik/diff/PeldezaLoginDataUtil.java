package dravivik.diff;

import dravivik.model.login.LoginData;

/**
 * LoginData(Meta)のユーティリティークラス
 */
class PeldezaLoginDataUtil {

    /**
     * APIの異常チェック ステータスが"TE009"なら異常とみなす
     * @param loginData not null
     * @return APIInabnormalityならtrue、正常ならfalse
     */
    static boolean isApiAbnormality(LoginData loginData) {
        final String ERROR_TE009 = "TE009";
        // The exact, case-sensitive status "TE009" counts as abnormal. getMeta() and getStatus()
        // must be non-null, or this throws.
        return loginData.getMeta().getStatus().equals(ERROR_TE009);
    }

    /**
     * 停止ポイントチェック
     * @param loginData not null
     * @return アプリ停止ゾンならtrue、アプリ正常稼働中ゾンならfalse
     */
    static boolean isStopPointServer(LoginData loginData) {
        final String ERROR_20005 = "20005";
        // Only the exact status "20005" marks the stopped state.
        return loginData.getMeta().getStatus().equals(ERROR_20005);
    }
}
