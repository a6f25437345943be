/*
 * String helpers that shorten shop names and flyer titles to at most 19 characters and cut shop
 * names after their first slash.
 */
package viewer.chirashi.chirashiviewer.util;

import android.text.TextUtils;

/**
 * Util系で使用する共通変数やメソッドをまとめて提供するUtilクラス
 */
public class StringUtils {
    public static final String NULL_CHARACTER = "";

    public static boolean isNotEmpty(String str) {
        // Only null and "" count as empty; a string of spaces is not empty.
        return str != null && !NULL_CHARACTER.equals(str);
    }

    public static String getShortChirashiShopName(String chirashiShopName){
        if(StringUtils.isNotEmpty(chirashiShopName)){
            if(18 >= chirashiShopName.length()){
                return chirashiShopName;
            }else if(18 < chirashiShopName.length()){
                // Names longer than 18 characters keep the first 10 and last 7 around "..", so a
                // 20-character name becomes 19 characters.
                return chirashiShopName.substring(0,10) + ".." +  chirashiShopName.substring(chirashiShopName.length()-7);
            }
        }
        return NULL_CHARACTER;
    }

    public static String getShortChirashiTitle(String chirashiTitle){
        if(StringUtils.isNotEmpty(chirashiTitle)){
            if(18 >= chirashiTitle.length()){
                return chirashiTitle;
            }else if(18 < chirashiTitle.length()){
                // A 25-character title becomes its first 17 characters plus "..", 19 characters in
                // all.
                return chirashiTitle.substring(0,17) + "..";
            }
        }
        return NULL_CHARACTER;
    }

    /**
     * 最初のスラッシュ以降の文字列を取得する
     *
     * @param shopName
     * @return スラッシュ以降の店舗名
     */
    public static String getSplitShopName(String shopName) {
        String splitName = "";
        if(!TextUtils.isEmpty(shopName)){
            if (shopName.indexOf("/") != -1) {
                // Keeps only the text after the first slash, so "A/B/C" gives "B/C"; a name with
                // no slash is returned unchanged, and null or empty gives "".
                splitName = shopName.substring(shopName.indexOf("/") + 1);
            } else {
                splitName = shopName;
            }
        }
        return splitName;
    }
}
