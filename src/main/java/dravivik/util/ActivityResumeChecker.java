/*
 * Decides whether an Activity is treated as still alive from a pause timestamp kept in
 * AspPreferences: updateLastPauseDate stores the current time, clearLastPauseDate resets it to 0,
 * and isAliveActivity compares now against that time plus the Constants.LIMIT_SLEEP_TIME duration.
 */
package dravivik.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import dravivik.constants.Constants;

/**
 * Activityがdestroyされているかチェックします
 */
public class ActivityResumeChecker {
    /**
     * 値をクリアします
     */
    public static void clearLastPauseDate() {
        // 0 is the marker that isAliveActivity reads as never paused.
        AspPreferences.putLastPauseDate(0L);
    }

    /**
     * 最後の一時停止時刻を更新します
     */
    public static void updateLastPauseDate() {
        AspPreferences.putLastPauseDate(new Date().getTime());
    }

    /**
     * Activityが生存しているかチェックします
     *
     * @return true: 生存している, false: 破棄されている
     */
    public static boolean isAliveActivity() {
        // 一時停止時間の取得
        final long lastPauseDateTime = AspPreferences.getLastPauseDate();
        // onPause()で値が設定されていない場合、破棄されていない
        if (lastPauseDateTime == 0) {
            return true;
        }

        final Date lastPauseDate = new Date(lastPauseDateTime);

        // 現在時刻の取得
        final Date currentDate = new Date();

        // 一時停止時刻に制限時間を加算した時刻を求める
        final SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm:ss", Locale.JAPANESE);
        final Calendar lastPauseCalendar = Calendar.getInstance();
        lastPauseCalendar.setTime(lastPauseDate);
        Date limitDate;
        try {
            // The limit string is parsed as hh:mm:ss and only its hour, minute and second fields
            // are added; with a limit of "01:30:00" and a pause at 10:00:00, the limit is
            // 11:30:00.
            final Date limitSleepTime = dateFormat.parse(Constants.LIMIT_SLEEP_TIME);
            lastPauseCalendar.add(Calendar.HOUR, limitSleepTime.getHours());
            lastPauseCalendar.add(Calendar.MINUTE, limitSleepTime.getMinutes());
            lastPauseCalendar.add(Calendar.SECOND, limitSleepTime.getSeconds());
            limitDate = lastPauseCalendar.getTime();
        } catch (ParseException pe) {
            // 失敗した場合はデフォルト値(3時間)で対応する
            lastPauseCalendar.add(Calendar.HOUR, 3);
            limitDate = lastPauseCalendar.getTime();
        }
        // after is strict, so a time exactly at the limit still counts as alive; at 11:30:01 in
        // the example above the result is false.
        if (currentDate.after(limitDate)) {
            // 制限時刻を経過した場合、破棄されたものとする
            return false;
        }

        // 上記以外の場合、Activityは存在しているものとみなす
        return true;
    }
}
