/*
 * Starts the app's web-bridge activity and registers the native plugins it exposes to JavaScript,
 * including the indoor-positioning GetVersionPlugin. It also clears the launcher badge each time
 * the activity resumes.
 */
package com.peldeza.peldeza;

import android.os.Bundle;

import com.peldeza.ipff.plugin.GetVersionPlugin;
import com.peldeza.plugin.DecryptPlugin;
import com.peldeza.plugin.IdfaPlugin;
import com.peldeza.plugin.NativeStoragePlugin;
import com.peldeza.wkwebview.WkWebViewPlugin;
import com.capacitorjs.plugins.app.AppPlugin;
import com.capacitorjs.plugins.browser.BrowserPlugin;
import com.capacitorjs.plugins.device.DevicePlugin;
import com.capacitorjs.plugins.network.NetworkPlugin;
import com.capacitorjs.plugins.pushnotifications.PushNotificationsPlugin;
import com.getcapacitor.BridgeActivity;
import com.getcapacitor.Plugin;
import com.getcapacitor.community.firebaseanalytics.FirebaseAnalytics;
import com.jonoj.plugin.FusedLocation;
import com.jsharpe.capacitorfirebasecrashlytics.FirebaseCrashlytics;
import com.whitestein.securestorage.SecureStoragePlugin;

import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MainActivity extends BridgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Plugins are registered right after super.onCreate, through a double-brace list: an
        // anonymous ArrayList subclass whose initializer adds each plugin class in order.
        this.init(savedInstanceState, new ArrayList<Class<? extends Plugin>>() {{
            add(DecryptPlugin.class);
            add(IdfaPlugin.class);
            add(NativeStoragePlugin.class);
            add(WkWebViewPlugin.class);

            add(FusedLocation.class);
            add(FirebaseCrashlytics.class);
            add(FirebaseAnalytics.class);
            add(DevicePlugin.class);

            add(NetworkPlugin.class);
            add(AppPlugin.class);
            add(BrowserPlugin.class);

            add(SecureStoragePlugin.class);

            // PushNotifications Plugin 読み込み
            add(PushNotificationsPlugin.class);

            // IPPF SDK のバージョン取得
            add(GetVersionPlugin.class);
        }});
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the badge count to 0 on every resume, so the launcher badge clears whenever the app
        // returns to the foreground.
        ShortcutBadger.applyCount(getApplicationContext(), 0);
    }

}
