/*
 * Manages a file cache directory, rcache, under the app's files directory. It also keeps timing
 * data in a private preferences file: the offset between server and device clocks, and the last
 * server time recorded. saveTime stores both from a server timestamp. checkEnabledTime treats the
 * cache as valid only while the estimated server time falls in the same clock hour, on the same
 * date, as that record. Otherwise it deletes the whole directory.
 */
package dravivik.logic;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * ファイルキャッシュを取り扱う
 *
 */
public class DiscCache {
    /**
     * Holds TIME_DIFF, the server time minus the device time in milliseconds, and LAST_PUT_TIME,
     * the last server time in milliseconds.
     */
    private SharedPreferences apiPostCache;

    protected final String DIR_PASS = "/rcache";
    //キャッシュを格納するディレクトリ
    protected File tmpDir;

    //時間を格納するKEY定数
    public static final String KEY_NAME = "put_time";

    //前回クッキーを登録した（最後にAPIを使用した）時間保存キー
    private static final String LAST_PUT_TIME = "last_put_time";
    //サーバ端末と端末の時間差保存キー
    private static final String TIME_DIFF = "time_diff";

    public DiscCache(Context context) {
        this.apiPostCache = context.getSharedPreferences(KEY_NAME, Context.MODE_PRIVATE);

        //コンストラクタで、cacheのpassを設定
        tmpDir = new File(context.getFilesDir().getAbsolutePath() + DIR_PASS);
        //rcacheがなかったら作成する
        if (!tmpDir.exists()) {
            tmpDir.mkdir();
        }
    }

    /**
     * 時間を記録
     * @param putTime サーバ時刻（yyyy/MM/dd HH:mm:ss）
     */
    public void saveTime(String putTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPANESE);
        long timeDiff = -1;
        long set_calendarTime = -1;

        long nowClientTime = Calendar.getInstance().getTimeInMillis();

        try {
            long putTimeServer = sdf.parse(putTime).getTime();
            // For example, server 10:05:00 parsed while the device shows 10:04:30 stores an offset
            // of +30000 ms.
            timeDiff = putTimeServer - nowClientTime;

            set_calendarTime = putTimeServer;
        } catch (ParseException e) {
            // An unparseable time stores 0 for both values, which lies in 1970, so the next check
            // finds a different hour and clears the cache.
            set_calendarTime = 0;
            timeDiff = 0;
        }
        apiPostCache.edit().putLong(TIME_DIFF, timeDiff).commit();
        apiPostCache.edit().putLong(LAST_PUT_TIME, set_calendarTime).commit();
    }

    /**
     * キャッシュ有効判定
     * @return
     */
    public boolean checkEnabledTime() {
        Calendar cal = Calendar.getInstance();
        // Estimated server time now is the device time plus the stored offset, which is 0 if
        // saveTime never ran.
        long send_calendarTime = Calendar.getInstance().getTimeInMillis() +
                apiPostCache.getLong(TIME_DIFF, 0);
        cal.setTimeInMillis(send_calendarTime);

        Calendar set_calendar = Calendar.getInstance();
        long set_calendarTime = apiPostCache.getLong(LAST_PUT_TIME, 0);
        set_calendar.setTimeInMillis(set_calendarTime);

        // A record made in minutes 0 to 2 of an hour never validates the cache and clears it on
        // every check.
        if (set_calendar.get(Calendar.MINUTE) < 3) {
            clearCache();
            return false;
        }

        //記録時刻と同じ時間帯でなければキャッシュを消す
        if (cal.get(Calendar.HOUR_OF_DAY) != set_calendar.get(Calendar.HOUR_OF_DAY)
                || cal.get(Calendar.DAY_OF_MONTH) != set_calendar.get(Calendar.DAY_OF_MONTH)
                || cal.get(Calendar.MONTH) != set_calendar.get(Calendar.MONTH)
                || cal.get(Calendar.YEAR) != set_calendar.get(Calendar.YEAR)
                ) {
            clearCache();
            return false;
        }

        // For example, recorded 10:05 and now 10:40 gives true, while now 11:01 fails the hour
        // test above and clears the cache. This returns false only when the estimated now is
        // earlier in the hour than the record.
        return cal.get(Calendar.MINUTE) >= 3;
    }

    /***
     * キャッシュクリアを行う
     */
    public void clearCache() {
        if (!tmpDir.exists()) {
            return;
        }
        // Removes the rcache directory itself too, so writers must recreate it, as
        // ThumbDiscCache.saveCache does.
        deleteFile(tmpDir);
    }

    /**
     * 指定されたファイルを削除する
     * @param file
     * @return boolean
     */
    synchronized private boolean deleteFile(File file) {
        // Synchronized on this instance and depth-first: children go before their directory, and
        // the first failure stops the walk, leaving the rest in place.
        if (!file.exists()) {
            // 存在しない場合、処理を中断する。
            return false;
        }

        if (file.isDirectory()) {
            // ディレクトリの場合、配下のファイルを削除する。
            String[] fileNames = file.list();
            if (fileNames != null && fileNames.length > 0) {
                for (int i = 0; i < fileNames.length; i++) {
                    if (!deleteFile(new File(file, fileNames[i]))) {
                        // ファイル削除失敗時、処理を中断する。
                        return false;
                    }
                }
            }
        }

        return file.delete();
    }
}
