package dravivik.dao.util;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

/**
 * パラメータ(カーソルやコンテントヴァリューズ)とDaoクラスとをつなぐクラス
 */
public class DaoUtil {

    /**
     * @param value SQL文の一部
     * @return シングルクォーテーションで囲った文字列
     */
    public static String quote(String value) {
        // Escapes a value for an SQL literal by doubling each single quote and wrapping the result
        // in single quotes, e.g. it's becomes 'it''s' and an empty string becomes ''. A null value
        // throws at length().
        StringBuffer result = new StringBuffer();
        int length = value.length();
        int i = 0;
        result.append('\'');
        while (i < length) {
            // The search starts at i, so each quote is found once and the loop always moves
            // forward.
            int quote = value.indexOf('\'', i);
            if (quote < 0) {
                result.append(value.substring(i));
                i = length;
            } else {
                // Skips the copy when the quote is the next character, which avoids appending
                // empty substrings.
                if (quote > i) {
                    result.append(value.substring(i, quote));
                }
                // Two quote characters stand for one literal quote inside the SQL string.
                result.append('\'');
                result.append('\'');
                i = quote + 1;
            }
        }
        result.append('\'');
        return result.toString();
    }

    /**
     * Cursor.getColumnIndex returns -1 when the column is not in the result, so the getters below
     * return null instead of throwing.
     */
    private static final int NO_SUCH_COLUMN = -1;
    private static final int FALSE = 0;
    private static final int TRUE = 1;

    /**
     * カーソル取得
     * @param name  カラムの名前
     * @return 取得値
     */
    public static String getString(Cursor cursor, String name) {
        int column = cursor.getColumnIndex(name);
        return column == NO_SUCH_COLUMN ? null : cursor.getString(column);
    }

    /**
     * カーソル取得
     * @param name  カラムの名前
     * @return 取得値
     */
    public static Double getDouble(Cursor cursor, String name) {
        int column = cursor.getColumnIndex(name);
        return column == NO_SUCH_COLUMN ? null : cursor.getDouble(column);
    }

    /**
     * カーソル取得
     * @param name  カラムの名前
     * @return 取得値
     */
    public static Integer getInteger(Cursor cursor, String name) {
        int column = cursor.getColumnIndex(name);
        return column == NO_SUCH_COLUMN ? null : cursor.getInt(column);
    }

    /**
     * カーソル取得
     * @param name  カラムの名前
     * @return 取得値
     */
    public static Boolean getBoolean(Cursor cursor, String name) {
        int column = cursor.getColumnIndex(name);
        // Any non-zero stored value reads as true, not just TRUE, and NULL reads as null.
        return column == NO_SUCH_COLUMN || cursor.isNull(column) ? null : cursor.getInt(column) != FALSE;
    }

    /**
     * カーソル取得
     * @param name  カラムの名前
     * @return 取得値
     */
    public static Date getDate(Cursor cursor, String name) {
        int column = cursor.getColumnIndex(name);
        if (column == NO_SUCH_COLUMN) {
            return null;
        }
        // Dates are stored as a decimal string of epoch milliseconds, matching put(ContentValues,
        // String, Date).
        String value = cursor.getString(column);
        // A stored value that is not a plain integer string makes Long.parseLong throw
        // NumberFormatException.
        return value == null ? null : new Date(Long.parseLong(value));
    }

    /**
     * セット
     * @param name  カラムの名前
     */
    public static void put(ContentValues values, String name, String value) {
        values.put(name, value);
    }

    /**
     * セット
     * @param name  カラムの名前
     */
    public static void put(ContentValues values, String name, Double value) {
        values.put(name, value);
    }

    /**
     * セット
     * @param name  カラムの名前
     */
    public static void put(ContentValues values, String name, Integer value) {
        values.put(name, value);
    }

    /**
     * セット
     * @param name  カラムの名前
     */
    public static void put(ContentValues values, String name, Boolean value) {
        // Stored as 1 or 0 so that getBoolean can read it back; null stays null and is not stored
        // as false.
        values.put(name, value == null ? null : value.booleanValue() ? TRUE : FALSE);

    }

    /**
     * セット
     * @param name  カラムの名前
     */
    public static void put(ContentValues values, String name, Date value) {
        // Stored as a millisecond string, e.g. a Date of 1000 ms becomes "1000", which getDate
        // parses back.
        values.put(name, value == null ? null : Long.toString(value.getTime()));
    }
}
