/*
 * Stores the time the viewer was last paused, in epoch milliseconds, in preferences. Later it
 * decides whether the activity can resume as it is: a stored 0 means no pause is pending, and any
 * other value must lie within a fixed sleep limit of the current time.
 */
package viewer.chirashi.chirashiviewer.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 復帰チェッカークラス
 */
public class ActivityResumeChecker {

    /**
     * Allowed sleep span as hours:minutes:seconds, parsed again on each check; "01:00:00" gives
     * one hour.
     */
    private static String LIMIT_SLEEP_TIME = "01:00:00";

    /**
     * 最終ポーズ日時をクリア
     * <br /> - 0 は リセット済みを表す
     * @param context
     */
    public static void clearLastPauseDate(Context context) {
        ChirashiViewerPreferences.putLastPauseDate(context, 0);
    }

    /**
     * 最終ポーズ日時を更新
     * @param context
     */
    public static void updateLastPauseDate(Context context) {
        ChirashiViewerPreferences.putLastPauseDate(context, new Date().getTime());
    }

    /**
     * 再開処理をすべきかどうか
     * <br /> - スリープ時間が、スリープ許容可能時間を超過しているかで判断
     * @param context
     * @return true: リロード不要, false: リロード必要
     */
    public static boolean isAliveActivity(Context context) {
        long data = ChirashiViewerPreferences.getLastPauseDate(context);
        // A cleared or never-written value counts as alive, so no reload is asked for.
        if(data == 0){
            return true;
        }
        Date lastPauseDate = new Date(data);
        Date now = new Date();

        // スリープ許容時間の取得
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss", Locale.JAPANESE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(lastPauseDate);
        Date sleepLimitTime;
        try{
            // Only the hour, minute and second fields of the parsed value are added to the pause
            // time, so a pause at 10:00 gives a limit of 11:00.
            Date limitTime = sdf.parse(LIMIT_SLEEP_TIME);
            calendar.add(Calendar.HOUR, limitTime.getHours());
            calendar.add(Calendar.MINUTE, limitTime.getMinutes());
            calendar.add(Calendar.SECOND, limitTime.getSeconds());
            sleepLimitTime = calendar.getTime();
        }catch (ParseException e){
            // 基本的にありえないが、スリープ時間は少し余裕をもたせておく
            calendar.add(Calendar.HOUR, 3);
            sleepLimitTime = calendar.getTime();
        }
        // True up to and including the limit: a check at 10:59 or at exactly 11:00 keeps the
        // activity, while 11:00:01 asks for a reload.
        return !now.after(sleepLimitTime);
    }

}
