package dravivik;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * ポイントカード会員情報。カード番号と暗号化カード番号（本人確認番号）を保存する。
 * インスタンスはカード番号暗号化APIのレスポンス（result, coid）。
 */
public class CardMemberInfo {

    private static final String PREFS_NAME = "card_member_info";
    private static final String KEY_CARD_NO = "card_no";
    private static final String KEY_ENCRYPTED_CARD_NO = "encrypted_card_no";

    private String result;
    private String coid;

    public String getResult() {
        return result;
    }

    public String getCoid() {
        return coid;
    }

    private static SharedPreferences getPreferences() {
        return ShufooAspApp.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putCardNo(String cardNo) {
        getPreferences().edit().putString(KEY_CARD_NO, cardNo).apply();
    }

    public static String getCardNo() {
        return getPreferences().getString(KEY_CARD_NO, null);
    }

    public static void putEncryptedCardNo(String encryptedCardNo) {
        getPreferences().edit().putString(KEY_ENCRYPTED_CARD_NO, encryptedCardNo).apply();
    }

    public static String getEncryptedCardNo() {
        return getPreferences().getString(KEY_ENCRYPTED_CARD_NO, null);
    }

    /**
     * カード連携中（暗号化カード番号あり）か
     */
    public static boolean isCardCooperation() {
        return !TextUtils.isEmpty(getEncryptedCardNo());
    }

    public static void removeAll() {
        getPreferences().edit().clear().apply();
    }
}
