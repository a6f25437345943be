package com.peldeza.ipff.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.peldeza.peldeza.AppHost;
import com.peldeza.peldeza.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import positioningserver.PositioningServer;

@RunWith(RobolectricTestRunner.class)
public class GetVersionPluginTest {

    static final String ACCOUNT = "a0c1e2f3a4b5c6d7e8f90a1b2c3d4e5f";
    static final String USER = "5e1d0c9b8a7f6e5d4c3b2a1908f7e6d5";
    static final String MAP = "7a3f9c2e1b4d4e6f8a0b1c2d3e4f5a6b";
    static final String TOKEN = "eyJhbGciOiJIUzI1NiJ9.eyJzdWIiOiJwZWxkZXphIn0.c3RhbmQtaW4";

    private Application app;
    private MainActivity activity;
    private PositioningServer server;

    @Before
    public void start() throws Exception {
        ShadowLog.clear();
        server = PositioningHost.server();
        app = RuntimeEnvironment.getApplication();
        PositioningHost.prepareDevice(app);
        activity = AppHost.startMainActivity(app);
    }

    @After
    public void finish() throws Exception {
        AppHost.call(activity, "GetVersion.finalizeSdk {}");
    }

    private PluginCall initialize(String token) throws Exception {
        return initialize(ACCOUNT, token);
    }

    private PluginCall initialize(String account, String token) throws Exception {
        JSObject value = new JSObject().put("accountId", account).put("sonyId", USER).put("apiKey", "peldeza-api-key-1")
                .put("profile", "production").put("correctionX", (Object) 5).put("correctionY", (Object) (-3)).put("authToken", token);
        return AppHost.call(activity, "GetVersion.initializeSdk " + new JSObject().put("value", value));
    }

    /**
     * The beacon-to-map list fetched and taken in by the SDK, so beacons can detect a map. Each
     * test waits for it: a result still in flight when a test ends is dropped with the host's main
     * queue, and the SDK would count that download as running in the next test.
     */
    private void awaitBeaconList() throws InterruptedException {
        PositioningHost.await("beacon list", () -> server.getRequests().contains("GET /v0/accounts/" + ACCOUNT + "/beacon2maplist 200"));
        awaitSdkLog("endDownloadBeaconList");
    }

    /** A step the SDK logs, taken on its main-thread queue. */
    private static void awaitSdkLog(String step) throws InterruptedException {
        PositioningHost.await(step, () -> ShadowLog.getLogsForTag("IppfLib").stream().anyMatch(item -> step.equals(item.msg)));
    }

    private String userPosition() throws Exception {
        return AppHost.call(activity, "GetVersion.getUserPosition {}").getResult().getString("value");
    }

    @Test
    public void getVerResolvesTheSdkVersion() throws Exception {
        assertEquals("0.3.2.0", AppHost.call(activity, "GetVersion.getVer {}").getResult().getString("value"));
    }

    @Test
    public void initializeFetchesTheBeaconListAndStartsScanAndSensors() throws Exception {
        assertNotNull(initialize(TOKEN).getResult());
        awaitBeaconList();

        assertEquals(1, PositioningHost.activeScans(app).size());
        GetVersionPlugin plugin = (GetVersionPlugin) activity.getPlugins().get("GetVersion");
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        for (int type : PositioningHost.SENSOR_TYPES) {
            assertTrue(shadowOf(sensorManager).hasListener(plugin.sensorListener, sensorManager.getDefaultSensor(type)));
        }
    }

    @Test
    public void initializeWithAMalformedAccountIsRejectedAndStartsNoScan() throws Exception {
        PluginCall call = initialize("peldeza", TOKEN);
        assertNull(call.getResult());
        assertNotNull(call.getError());
        assertTrue(PositioningHost.activeScans(app).isEmpty());
    }

    @Test
    public void refusedTokenReachesOnAuthenticationError() throws Exception {
        initialize("eyJhbGciOiJub25lIn0.eyJzdWIiOiJvdGhlciJ9.d3Jvbmc");
        PositioningHost.await("authentication error", () -> PositioningHost.logged("IPP_onAuthenticationError"));
        assertTrue(server.getRequests().contains("GET /v0/accounts/" + ACCOUNT + "/beacon2maplist 401"));
    }

    @Test
    public void beaconsAndSensorsGiveMapPositionNotificationAndUpload() throws Exception {
        initialize(TOKEN);
        awaitBeaconList();

        // two sightings of a known beacon, two seconds apart, detect the map
        PositioningHost.deliverScanResults(app, PositioningHost.iBeacon(411, -50));
        Thread.sleep(2100);
        PositioningHost.deliverScanResults(app, PositioningHost.iBeacon(411, -50));
        PositioningHost.await("positioning enabled", () -> PositioningHost.logged("IPP_onPositioningEnabled"));
        awaitSdkLog("endInitializeEngine");

        JSONObject details = AppHost.call(activity, "GetVersion.getMapDetails {}").getResult().getJSONObject("value");
        assertEquals(MAP, details.getString("mapId"));
        assertEquals("Peldeza 1F", details.getString("mapName"));

        // beacon 411 stands at (10, 20): image (100, 200), in 1F-West, whose d2c gives (150, 300); plus the correction
        PositioningHost.deliverScanResults(app, PositioningHost.iBeacon(411, -50));
        PositioningHost.await("first position", () -> PositioningHost.logged("IPP_onPositioned"));
        assertEquals("155.0,297.0,", userPosition());
        assertEquals("1F-West", AppHost.call(activity, "GetVersion.getMapDetails {}").getResult().getJSONObject("value").getString("cmapName"));

        // the stronger beacon 412 at (30, 20) lies in the notification area A001, in 1F-East
        PositioningHost.deliverScanResults(app, PositioningHost.iBeacon(412, -40));
        PositioningHost.await("notification", () -> PositioningHost.logged("IPP_onNotification"));
        assertEquals("155.0,97.0,Welcome to the east entrance", userPosition());

        // sensor input keeps the position coming
        ShadowLog.clear();
        PositioningHost.sendSensorEvent(app, Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.8f);
        PositioningHost.await("position from sensor input", () -> PositioningHost.logged("IPP_onPositioned"));

        // the measured positions reach the IPDP server in real time
        PositioningHost.await("upload", () -> server.getUploads().contains("position 30.0 20.0 0.0 3.0 0"));
        assertTrue(server.getUploads().contains("open /v0/accounts/" + ACCOUNT + "/users/" + USER));
        assertTrue(server.getUploads().contains("hello 0.8"));
        assertTrue(server.getUploads().contains("map " + MAP));
        PositioningHost.await("acknowledgement", () -> server.getUploads().stream().anyMatch(u -> u.startsWith("ack ")));
    }

    @Test
    public void positionOnAMapWithoutCmapsIsSkipped() throws Exception {
        initialize(TOKEN);
        awaitBeaconList();
        // beacon 421 belongs to the annex, whose map data has no info and so no cmaps
        PositioningHost.deliverScanResults(app, PositioningHost.iBeacon(421, -50));
        Thread.sleep(2100);
        PositioningHost.deliverScanResults(app, PositioningHost.iBeacon(421, -50));
        PositioningHost.await("positioning enabled", () -> PositioningHost.logged("IPP_onPositioningEnabled"));
        awaitSdkLog("endInitializeEngine");

        PositioningHost.deliverScanResults(app, PositioningHost.iBeacon(421, -50));
        PositioningHost.await("position", () -> PositioningHost.logged("IPP_onPositioned"));
        assertEquals("0.0,0.0,", userPosition());
        assertEquals("Peldeza Annex", AppHost.call(activity, "GetVersion.getMapDetails {}").getResult().getJSONObject("value").getString("mapName"));
    }

    @Test
    public void finalizeStopsSensorsScanAndSdk() throws Exception {
        initialize(TOKEN);
        awaitBeaconList();
        GetVersionPlugin plugin = (GetVersionPlugin) activity.getPlugins().get("GetVersion");
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        assertTrue(shadowOf(sensorManager).hasListener(plugin.sensorListener));

        assertNotNull(AppHost.call(activity, "GetVersion.finalizeSdk {}").getResult());
        assertFalse(shadowOf(sensorManager).hasListener(plugin.sensorListener));
        assertTrue(PositioningHost.activeScans(app).isEmpty());
        assertEquals("0.0,0.0,", userPosition());
    }

    @Test
    public void pauseAndResumeAnswerTheirCalls() throws Exception {
        initialize(TOKEN);
        awaitBeaconList();
        assertNotNull(AppHost.call(activity, "GetVersion.pause {}").getResult());
        assertNotNull(AppHost.call(activity, "GetVersion.resume {}").getResult());
    }
}
