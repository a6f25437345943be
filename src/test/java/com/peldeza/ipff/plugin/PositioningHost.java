/*
 * Sets up a Robolectric device for the positioning plugin and then drives the plugin. It grants
 * location and Bluetooth permissions, turns Bluetooth on and registers the sensors, feeds the
 * plugin iBeacon scan results and sensor events, and waits for its answers on the main looper. One
 * lazily started positioning server is kept in a static field for the whole JVM. Call
 * prepareDevice before sendSensorEvent, which looks up the default sensor. deliverScanResults
 * needs the plugin to have started a scan with a PendingIntent first.
 */
package com.peldeza.ipff.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.nio.ByteBuffer;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import positioningserver.PositioningServer;

/** The device's part for the positioning jobs: permissions, Bluetooth, sensors and their input, and the stand-in servers. */
public final class PositioningHost {

    /**
     * sendSensorEvent finds a sensor only for a type registered here or already present on the
     * shadow device.
     */
    public static final int[] SENSOR_TYPES = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE,
            Sensor.TYPE_GAME_ROTATION_VECTOR, Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED};
    /**
     * Sixteen bytes written unchanged into the UUID field of every advertisement that iBeacon
     * builds.
     */
    private static final byte[] UUID = {(byte) 0xe2, (byte) 0xc5, 0x6d, (byte) 0xb5, (byte) 0xdf, (byte) 0xfb, 0x48, (byte) 0xd2,
            (byte) 0xb0, 0x60, (byte) 0xd0, (byte) 0xf5, (byte) 0xa7, 0x10, (byte) 0x96, (byte) 0xe0};

    /**
     * Shared by all callers in the JVM; the synchronized server method is its only writer.
     */
    private static PositioningServer server;

    private PositioningHost() {
    }

    /** The stand-in servers, started once for the run. */
    public static synchronized PositioningServer server() throws Exception {
        // The server is created and started on the first call only, so later calls return the same
        // running server.
        if (server == null) {
            server = new PositioningServer(Paths.get("stubs/data/positioning"));
            server.start();
        }
        return server;
    }

    /** Location and Bluetooth permissions granted, Bluetooth on, and the four sensors the plugin uses. */
    public static void prepareDevice(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        for (int type : SENSOR_TYPES) {
            // A sensor is added only where none of that type exists, so calling this twice on one
            // application adds no duplicates.
            if (sensorManager.getDefaultSensor(type) == null) {
                shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(type));
            }
        }
    }

    public static List<ShadowBluetoothLeScanner.ScanParams> activeScans(Context context) {
        BluetoothLeScanner scanner = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter().getBluetoothLeScanner();
        // These are the scans the shadow scanner records as active; deliverScanResults uses the
        // first of them.
        return shadowOf(scanner).getActiveScans();
    }

    /** An iBeacon advertisement of the app's UUID, major 1, heard at rssi. */
    public static ScanResult iBeacon(int minor, int rssi) {
        // The buffer is 27 bytes: a length byte of 26 for the rest, 0xff for manufacturer data, a
        // two-byte little-endian company id, the iBeacon type, and its length 0x15 = 21 (16 UUID +
        // 2 major + 2 minor + 1 power). Then come the UUID, big-endian major and minor, and the
        // measured-power byte. minor is cast to short, so only its low 16 bits are sent: minor 7
        // becomes 0x00 0x07.
        ByteBuffer ad = ByteBuffer.allocate(27).put((byte) 26).put((byte) 0xff).put((byte) 0x4c).put((byte) 0x00)
                .put((byte) 0x02).put((byte) 0x15).put(UUID).putShort((short) 1).putShort((short) minor).put((byte) -59);
        // The device address is fixed, so every result looks like the same beacon and only minor
        // and rssi tell results apart. The timestamp comes from the Robolectric clock.
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(ad.array()), rssi, SystemClock.elapsedRealtimeNanos());
    }

    /** Scan results delivered as Android does from Q on: through the PendingIntent the app gave the scanner. */
    public static void deliverScanResults(Context context, ScanResult... results) throws Exception {
        // This throws if the plugin has started no scan, and the first scan must have been started
        // with a PendingIntent.
        PendingIntent pendingIntent = activeScans(context).get(0).pendingIntent();
        Intent fillIn = new Intent().putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT,
                new ArrayList<>(List.of(results)));
        // The fill-in intent adds the results under the scanner's result-list extra, as the
        // platform does when it fires the app's PendingIntent.
        pendingIntent.send(context, 0, fillIn);
        // Idling runs the broadcast the send queued, so the plugin's receiver has the results when
        // this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void sendSensorEvent(Context context, int type, float... values) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // This is null unless prepareDevice, or the shadow device itself, has registered this
        // type.
        Sensor sensor = sensorManager.getDefaultSensor(type);
        // Every listener registered for this sensor gets one event with the given values, stamped
        // with the Robolectric clock's current time.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(values).setTimestamp(SystemClock.elapsedRealtimeNanos()).build(), sensor);
    }

    /** Runs the main looper until the condition holds: the SDK's results arrive on it from its own threads. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // The 20-second limit is wall-clock time, polled every 20 ms, because the results come
        // from real background threads.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
            // Idling after each sleep runs what those threads posted to the main looper, which is
            // where condition can change.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Whether the plugin has logged a line starting with text. */
    public static boolean logged(String text) {
        // Only lines under the plugin's tag are checked, and a log item with a null message is
        // skipped.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GetVersionPlugin.TAG)) {
            if (item.msg != null && item.msg.startsWith(text)) {
                return true;
            }
        }
        return false;
    }
}
