package com.peldeza.peldeza;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.getcapacitor.PluginCall;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

/** The host's part in tests and the start: a launcher, MainActivity started as Android would, and the web app's calls. */
public final class AppHost {

    /** A launcher that takes badge counts by broadcast, as the host's home screen. */
    public static final String LAUNCHER_PACKAGE = "fr.neamar.kiss";
    public static final String BADGE_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";

    private AppHost() {
    }

    public static void installLauncher(Context context) {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        ComponentName home = new ComponentName(LAUNCHER_PACKAGE, LAUNCHER_PACKAGE + ".MainActivity");
        pm.addActivityIfNotPresent(home);
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(home, homeFilter);
        ComponentName badgeReceiver = new ComponentName(LAUNCHER_PACKAGE, LAUNCHER_PACKAGE + ".BadgeReceiver");
        pm.addReceiverIfNotPresent(badgeReceiver);
        pm.addIntentFilterForReceiver(badgeReceiver, new IntentFilter(BADGE_ACTION));
    }

    public static MainActivity startMainActivity(Context context) {
        installLauncher(context);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** One line of a calls file, {@code Plugin.method {json}}, through the bridge. */
    public static PluginCall call(MainActivity activity, String line) throws Exception {
        String trimmed = line.trim();
        int space = trimmed.indexOf(' ');
        String target = space < 0 ? trimmed : trimmed.substring(0, space);
        String json = space < 0 ? "{}" : trimmed.substring(space + 1);
        int dot = target.indexOf('.');
        PluginCall call = activity.call(target.substring(0, dot), target.substring(dot + 1), json);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return call;
    }
}
