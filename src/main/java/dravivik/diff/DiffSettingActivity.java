/*
 * Hooks for the setting screen. init labels the cache-clear menu by whether a card is linked and
 * sets its alert message. onLoggedOut resets cookies, broadcasts the app-finish event, then starts
 * LaunchActivity and finishes the current activity. The click and result hooks always return
 * false.
 */
package dravivik.diff;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import dravivik.CardMemberInfo;
import dravivik.LaunchActivity;
import dravivik.R;
import dravivik.SettingActivity;
import dravivik.helper.CookieHelper;
import dravivik.receivers.AppFinishBroadcastReceiver;

public class DiffSettingActivity {

    public static void init(final Activity act) {

        int titleId = CardMemberInfo.isCardCooperation() ?
                R.string.peldeza_setting_menu_title_cooperation_clear
                : R.string.setting_menu_title_clear;

        TextView menuNameTextView = (TextView) act.findViewById(R.id.layoutCacheClearName);
        menuNameTextView.setText(titleId);

        ((SettingActivity) act).setAlertMessage(R.string.peldeza_setting_menu_message_clear);
    }

    /**
     * Always returns false, for any view.
     */
    public static boolean onClick(final Activity act, View v) {
        return false;
    }

    public static void onLoggedOut(Activity activity) {
        CookieHelper.initializeCookie();
        AppFinishBroadcastReceiver.sendBroadcast(activity);

        activity.startActivity(new Intent(activity, LaunchActivity.class));
        activity.finish();
    }

    public static boolean onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        return false;
    }

}
