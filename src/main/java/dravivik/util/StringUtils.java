/*
 * Static string helpers: null and empty checks, single-space blank checks, full-width digit
 * conversion, shortening a string in the middle by character count or by a one-or-two weight per
 * character, fixed-length shortening for shop names and titles, and joining a list with a
 * separator. Each method works on its arguments alone and shares no state.
 */
package dravivik.util;

import android.text.TextUtils;

import java.util.List;

/**
 * 文字列操作に関するUtilityクラス.
 *
 */
public class StringUtils {

    /** 空文字の文字定数 */
    public static final String NULL_CHARACTER = "";
    /**
     * A single half-width space; isBlank and isNotBlank compare whole strings against it and
     * against a single full-width space.
     */
    public static final String BLANK_CHARACTER = " ";


    /**
     * 全角数値を半角数値に変換.
     *
     * @param str 対象の文字列
     * @return 変換後の文字列
     */
    public static String convertFullNumToHelfNum(String str) {
        // Only characters from '０' to '９' are shifted; all others, including full-width letters,
        // are copied unchanged, and a null argument throws from the StringBuilder constructor.
        StringBuilder result = new StringBuilder(str);

        for(int i = 0; i < result.length(); i++) {
            char c = result.charAt(i);
            if('０' <= c && c <= '９') {
                result.setCharAt(i, (char)(c - 65248));
            }
        }
        return result.toString();
    }

    /**
     * String is Empty.
     *
     * @param str 判定対象の文字列
     * @return true:空の場合 , false:空以外の場合
     */
    public static boolean isEmpty(String str) {
        // A string made of spaces is not empty here; only null or a zero-length string counts.
        if (str == null || NULL_CHARACTER.equals(str)) {
            return true;
        }
        return false;
    }

    /**
     * String is not Empty.
     *
     * @param str 判定対象の文字列
     * @return true:空以外の場合 , false:空の場合
     */
    public static boolean isNotEmpty(String str) {
        if (str != null && !NULL_CHARACTER.equals(str)) {
            return true;
        }
        return false;
    }

    /**
     * String is Blank.
     *
     * @param str 半角/全角のスペースか判定対象の文字列
     * @return true:空の場合 , false:空以外の場合
     */
    public static boolean isBlank(String str) {
        // Compares the whole string, so only null, one half-width space or one full-width space
        // count as blank; an empty string or two spaces return false.
        if (str == null||BLANK_CHARACTER.equals(str)||"\u3000".equals(str)) {
            return true;
        }
        return false;
    }

    /**
     * String is not Blank.
     *
     * @param str 半角/全角のスペースか判定対象の文字列
     * @return true:空以外の場合 , false:空の場合
     */
    public static boolean isNotBlank(String str) {
        if (str != null&&!BLANK_CHARACTER.equals(str)&&!"\u3000".equals(str)) {
            return true;
        }
        return false;
    }


    /**
     * 文字列の中間部分をカット
     *
     * @param string
     *          文字列
     * @param prefixLength
     *          先頭から残す文字数
     * @param suffixLength
     *          末尾から残す文字数
     * @param abbrev
     *          表示省略文字
     * @return カット後文字
     */
    public static String trimMiddleChars(String string, int prefixLength, int suffixLength, String abbrev) {
        StringBuilder buffer = new StringBuilder();
        // Cuts only when longer than the two kept parts together; e.g. "abcdefghij" with 3, 2 and
        // "~" gives "abc~ij", while a 5-character string comes back unchanged.
        if (string.length() > (prefixLength + suffixLength)) {
            buffer.append(string.substring(0, prefixLength));
            buffer.append(abbrev);
            buffer.append(string.substring(string.length() - suffixLength));
        } else {
            return string;
        }
        return buffer.toString();
    }


    /**
     * 文字列の中間部分をカットする（バイト数指定）
     *
     * @param string
     *          文字列
     * @param prefixByte
     *          先頭から残すバイト数
     * @param suffixByte
     *          末尾から残すバイト数
     * @param abbrev
     *          表示省略文字
     * @return カット後文字
     */
    public static String trimMiddleCharsByByte(String string, int prefixByte, int suffixByte, String abbrev) {
        StringBuilder buffer = new StringBuilder();

        int len = 0;
        for (int i = 0; i < string.length(); i++) {
            // Each character weighs 1 if it encodes to one byte in the platform default charset
            // and 2 otherwise, whatever its real byte count.
            if (String.valueOf(string.charAt(i)).getBytes().length == 1) {
                len += 1;
            } else {
                // 上記以外の場合
                len += 2;
            }
        }

        if (len > (prefixByte + suffixByte)) {
            // 先頭を指定バイト分取り出す
            int len2 = 0;
            String stringPrefix = new String();
            for (int i = 0; i < string.length(); i++) {
                if (String.valueOf(string.charAt(i)).getBytes().length == 1) {
                    len2 += 1;
                } else {
                    len2 += 2;
                }
                // A character is kept only while the running weight still fits, so a weight-2
                // character at the boundary is dropped and the prefix may fall one short; e.g.
                // "あいうabc" with a prefix of 3 keeps only "あ".
                if (len2 > prefixByte) {
                    break;
                }
                stringPrefix += String.valueOf(string.charAt(i));
            }
            buffer.append(stringPrefix);

            buffer.append(abbrev);

            // 末尾を指定バイト分取り出す
            len2 = 0;
            String stringSuffix = new String();
            // Walks backwards and prepends, with the same weights and stop rule; for "あいうabc" with
            // a suffix of 2 this keeps "bc".
            for (int i = string.length() - 1; i >= 0; i--) {
                if (String.valueOf(string.charAt(i)).getBytes().length == 1) {
                    len2 += 1;
                } else {
                    len2 += 2;
                }
                if (len2 > suffixByte) {
                    break;
                }
                stringSuffix = String.valueOf(string.charAt(i)) + stringSuffix;
            }
            buffer.append(stringSuffix);
        } else {
            return string;
        }
        return buffer.toString();
    }


    /**
     * 折込詳細（短）画面では18文字を超える店舗名を短縮する
     * （文字数は要調整）
     * @param shopNm 店舗名
     * @return 表示用の短縮店舗名
     */
    public static String getShortChirashiShopName(String shopNm) {

	final int SHOPNAME_LENGTH = 18;
	String str = "";

        if (isNotEmpty(shopNm)) {
            // Over 18 characters the result is the first 10, ".." and the last 7, which is 19
            // characters; null or empty input gives "".
            if (SHOPNAME_LENGTH < shopNm.length()) {
        	//文字数が18文字を超える場合
        	str = shopNm.substring(0, 10)
        		+ ".." + shopNm.substring(shopNm.length() - 7);
            } else {
        	str = shopNm;
            }
        }
        return str;
    }

    /**
     * 折込詳細（短）画面では18文字を超えるタイトルを短縮する
     * （文字数は要調整）
     * @param title タイトル
     * @return 表示用の短縮タイトル
     */
    public static String getShortChirashiTitle(String title) {

	final int TITLE_LENGTH = 18;
        String str = "";

        if (isNotEmpty(title)) {
            // Over 18 characters the result is the first 17 plus "..", also 19 characters; null or
            // empty input gives "".
            if (TITLE_LENGTH < title.length()) {
        	//文字数が18文字を超える場合
        	str = title.substring(0, TITLE_LENGTH - 1) + "..";
            }else {
        	str = title;
            }
        }

        return str;
    }


    /**
     * 店舗名をそのまま返す（nullまたは空の場合は空文字）
     * @param shopNm 店舗名
     * @return 店舗名
     */
    public static String getSplitShopName(String shopNm) {
        if(TextUtils.isEmpty(shopNm) == false ){
            return shopNm;
        }
        return "";
    }

    /**
    *
    * @param convList 連結する文字列のリスト
    * @param divKey 区切り文字
    * @return 連結後の文字列
    */
   public static String concat(List<String> convList, String divKey){
       String ret = "";
       if(convList == null || convList.size() == 0 || divKey == null){
           return ret;
       }

       StringBuilder sb = new StringBuilder();
       for(int i = 0; i < convList.size(); i++){
           //末尾以外の場合は分割用文字を挿入
           sb.append(convList.get(i));
           // The separator goes only between elements, e.g. ["a","b","c"] with "," gives "a,b,c";
           // a null element is appended as the text "null".
           if(i != convList.size() -1){
               sb.append(divKey);
           }
       }
       ret = sb.toString();
       return ret;
   }

   /**
    *
    * @param str Nullの場合空文字に変換し、そのまま返す<br>
    * ## 画面で文字列に"null"が表示される場合もあるため
    * @return 変換後文字列
    */
   public static String convFromNullString(String str) {
	if (str == null) {
	    return NULL_CHARACTER;
	}
	return str;
   }

}
