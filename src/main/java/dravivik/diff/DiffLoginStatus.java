/*
 * Reads the login state and the cooperation ID from CardMemberInfo; the cooperation ID is the
 * encrypted card number.
 */
package dravivik.diff;

import dravivik.CardMemberInfo;

public class DiffLoginStatus {

    /**
     * ログインの状態を返す。
     */
    public static boolean isCardLoggedIn() {
        return CardMemberInfo.isCardCooperation();
    }

    public static String getCooperationId() {
        return CardMemberInfo.getEncryptedCardNo();
    }
}
