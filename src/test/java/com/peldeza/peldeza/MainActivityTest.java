/*
 * Robolectric tests of the app's host activity. Each test starts MainActivity through AppHost,
 * which first installs a launcher, then drives the Capacitor plugins with calls shaped like lines
 * of a calls file and checks what each call resolves or rejects. They cover the plugin set and the
 * badge cleared at start, and decryption with the key read from DecryptPlugin by reflection. They
 * also cover the advertising-id and echo plugins, storage that survives a second start, and an
 * unknown method.
 */
package com.peldeza.peldeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.peldeza.plugin.DecryptPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    private MainActivity activity;

    @Before
    public void start() {
        // The Robolectric application; its shadow records the broadcasts that the badge check
        // reads.
        app = RuntimeEnvironment.getApplication();
        activity = AppHost.startMainActivity(app);
    }

    @Test
    public void startLoadsEveryPluginAndClearsTheBadge() {
        // assertEquals compares lists in order, so the plugin map's key order must match this list
        // exactly, not just its contents.
        List<String> expected = Arrays.asList("DecryptPlugin", "IdfaPlugin", "NativeStoragePlugin", "WkWebViewPlugin",
                "FusedLocation", "FirebaseCrashlytics", "FirebaseAnalytics", "DevicePlugin", "NetworkPlugin", "AppPlugin",
                "BrowserPlugin", "SecureStoragePlugin", "PushNotificationsPlugin", "GetVersion");
        assertEquals(expected, Arrays.asList(activity.getPlugins().keySet().toArray()));

        Intent badge = null;
        // The loop keeps the last badge broadcast, so if the start sent several, the final one is
        // the one checked.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (AppHost.BADGE_ACTION.equals(intent.getAction())) {
                badge = intent;
            }
        }
        assertNotNull("no badge update reached the launcher", badge);
        assertEquals(AppHost.LAUNCHER_PACKAGE, badge.getPackage());
        // Using -1 as the default makes a missing extra fail the test rather than pass as 0.
        assertEquals(0, badge.getIntExtra("badge_count", -1));
        assertEquals("com.peldeza.peldeza", badge.getStringExtra("badge_count_package_name"));
        assertEquals(MainActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
    }

    @Test
    public void decryptGivesBackWhatTheAppsKeyEncrypted() throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The plugin's own key and IV are read by reflection. AES needs the key's UTF-8 bytes to
        // be 16, 24 or 32 long, and CBC needs a 16-byte IV, or init throws.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(constant("CRYPT_KEY").getBytes("UTF-8"), "AES"),
                new IvParameterSpec(constant("CRYPT_IV").getBytes("UTF-8")));
        // NO_WRAP keeps the Base64 on one line, so the JSON string value has no line breaks.
        String data = Base64.encodeToString(cipher.doFinal("会員番号 1234".getBytes("UTF-8")), Base64.NO_WRAP);

        // JSObject's toString gives the JSON text that AppHost.call splits off after the first
        // space.
        PluginCall call = AppHost.call(activity, "DecryptPlugin.decrypt " + new JSObject().put("data", data));
        assertEquals("会員番号 1234", call.getResult().getString("value"));

        // data that decodes but is no cipher text of that key resolves with no value
        PluginCall wrong = AppHost.call(activity, "DecryptPlugin.decrypt {\"data\":\"AAAAAAAAAAAAAAAAAAAAAA==\"}");
        assertNull(wrong.getError());
        assertNull(wrong.getResult().getString("value"));
    }

    @Test
    public void decryptWithoutDataIsRejected() throws Exception {
        // An empty object has no data key, so the call rejects: the result stays null and an error
        // is set.
        PluginCall call = AppHost.call(activity, "DecryptPlugin.decrypt {}");
        assertNull(call.getResult());
        assertNotNull(call.getError());
    }

    @Test
    public void getInfoWithoutPlayServicesIsNotEnabledAndHasNoId() throws Exception {
        // The plugin still resolves without Play Services, with enabled false and no id.
        PluginCall call = AppHost.call(activity, "IdfaPlugin.getInfo {}");
        assertFalse(call.getResult().getBoolean("enabled"));
        assertNull(call.getResult().getString("id"));
    }

    @Test
    public void wkWebViewEchoesItsValue() throws Exception {
        assertEquals("hello", AppHost.call(activity, "WkWebViewPlugin.echo {\"value\":\"hello\"}").getResult().getString("value"));
        // This only checks that the call resolves at all, not what it returns.
        assertNotNull(AppHost.call(activity, "WkWebViewPlugin.openPeldezaWebView {}").getResult());
    }

    @Test
    public void nativeStorageSetsGetsAndRemoves() throws Exception {
        AppHost.call(activity, "NativeStoragePlugin.setItem {\"key\":\"token\",\"value\":\"abc\"}");
        assertEquals("abc", AppHost.call(activity, "NativeStoragePlugin.getItem {\"key\":\"token\"}").getResult().getString("value"));

        // kept in the app's preferences, so a new start of the app still has it
        MainActivity again = AppHost.startMainActivity(app);
        assertEquals("abc", AppHost.call(again, "NativeStoragePlugin.getItem {\"key\":\"token\"}").getResult().getString("value"));

        // The remove goes through the first activity while the second is also started; both read
        // the same preferences, as the getItem on again showed.
        AppHost.call(activity, "NativeStoragePlugin.remove {\"key\":\"token\"}");
        assertNull(AppHost.call(activity, "NativeStoragePlugin.getItem {\"key\":\"token\"}").getResult().getString("value"));
    }

    @Test
    public void unknownMethodIsRejected() throws Exception {
        // A method the plugin does not declare comes back as an error whose message contains "not
        // implemented", not as an exception.
        assertTrue(AppHost.call(activity, "WkWebViewPlugin.nope {}").getError().contains("not implemented"));
    }

    /**
     * Reads a private static String constant by reflection. get(null) works only for a static
     * field, and the cast throws if the field is not a String.
     */
    private static String constant(String name) throws Exception {
        Field field = DecryptPlugin.class.getDeclaredField(name);
        field.setAccessible(true);
        return (String) field.get(null);
    }
}
