/*
 * Java side of a native positioning engine, loaded from the library "engine" and used as one
 * shared instance. Callers post RequestMsg objects through the request methods. The thread started
 * by start drains the queue in arrival order, so every native call in this class runs on that
 * thread. Sensor and beacon samples share one record counter, and their engine output is copied
 * into a 10-value array and sent with IppfLib.sendPositionedData, while failures are reported as
 * "FATAL" through IppfLib.sendError. stop sets the flag, interrupts the thread and waits for it;
 * on exit the loop calls terminate if the last INITIALIZE was not followed by a TERMINATE.
 */
package jp.co.draratro.ips.ippf.sdk;

import android.hardware.Sensor;
import android.os.Handler;
import android.util.Log;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Class interface for inLocationEngine.
 */
class InLocEngine {

    private static final String LOG = "InLocEngine";

    /**
     * The poll wakes every 120 seconds with no message so the loop can recheck the interrupted
     * flag.
     */
    private static final int QUEUE_TIMEOUT_SEC = 2 * 60;

    /**
     * Return codes from the native calls. SEQUENCE is tolerated by suspend and resume,
     * NOT_IN_RANGE by resume, and ONLY_DIRECTION still yields output data.
     */
    private static final int ILS_ERROR_SUCCESS      = 0;
    private static final int ILS_ERROR_SEQUENCE     = 22;
    private static final int ILS_ERROR_NOT_IN_RANGE = 40;
    private static final int ILS_ERROR_ONLY_DIRECTION = 38;

    /**
     * These type numbers are written into beacon record strings with %04d, giving "0100" and
     * "0101".
     */
    private static final int ILS_BEACON_TYPE_IBEACON     = 100;
    private static final int ILS_BEACON_TYPE_EDDYSTONE   = 101;

    private Handler replyHandler;
    private String filesDir;

    protected enum RequestMsgType {
        INITIALIZE,
        TERMINATE,
        SET_MAG_MAP,
        SUSPEND,
        RESUME,
        INPUT_SENSOR_DATA,
        INPUT_BEACON_DATA,
    }

    /**
     * Only the fields for the given type are filled in; the rest stay null.
     */
    protected static class RequestMsg {
        protected RequestMsgType type;
        protected String filePath;
        protected double[] bleCalibValues;
        protected double[] tunableParams;
        protected IppfLib.SensorEventData sensorEventData;
        protected IppfLib.BeaconData beaconData;
    }

    /**
     * The queue is unbounded, so put waits on no capacity limit. A put fails only if the caller's
     * thread is interrupted, and that message is then dropped without notice.
     */
    public LinkedBlockingQueue<RequestMsg> requestQueue = new LinkedBlockingQueue<>();

    private Thread engineThread;

    /**
     * Volatile because stop writes it from the caller's thread while the engine thread reads it in
     * its loop condition.
     */
    private volatile boolean interrupted = false;

    private static InLocEngine instance;

    /**
     * Used only on the engine thread. It advances once per sensor sample of a supported type and
     * once per beacon of a supported type, giving both streams one shared sequence of record
     * numbers.
     */
    private int recordCounter = 0;

    static {
        // The native library loads when the class is first initialized, before the single instance
        // exists.
        System.loadLibrary("engine");
        instance = new InLocEngine();
    }

    private InLocEngine() {
    }

    public static InLocEngine getInstance() {
        return instance;
    }

    /**
     * Messages may be queued before start and are processed once the thread runs. interrupted is
     * reset before the thread starts, so start works again after stop.
     */
    public void start(Handler replyHandler, String filesDir) {
        Log.d(LOG, "start");

        this.replyHandler = replyHandler;
        this.filesDir = filesDir;

        engineThread = new Thread(new Runnable() {
            @Override
            public void run() {
                doEngineThread();
            }
        });

        interrupted = false;
        engineThread.start();
    }

    /**
     * The interrupt wakes a blocked poll, and join waits until the final terminate has run. The
     * queue is not cleared, so leftover messages are processed after the next start.
     */
    public void stop() throws InterruptedException {
        Log.d(LOG, "stop");

        interrupted = true;
        engineThread.interrupt();
        engineThread.join();
    }

    public void requestInitialize() {
        RequestMsg msg = new RequestMsg();
        msg.type = RequestMsgType.INITIALIZE;
        try {
            requestQueue.put(msg);
        } catch (InterruptedException e) {
            // NOP
        }
    }

    public void requestTerminate() {
        RequestMsg msg = new RequestMsg();
        msg.type = RequestMsgType.TERMINATE;
        try {
            requestQueue.put(msg);
        } catch (InterruptedException e) {
            // NOP
        }
    }

    public void requestSetMagMap(String filePath, double[] bleCalibValues, double[] tunableParams) {
        RequestMsg msg = new RequestMsg();
        msg.type = RequestMsgType.SET_MAG_MAP;
        msg.filePath = filePath;
        msg.bleCalibValues = bleCalibValues;
        msg.tunableParams = tunableParams;
        try {
            requestQueue.put(msg);
        } catch (InterruptedException e) {
            // NOP
        }
    }

    public void requestSuspend() {
        RequestMsg msg = new RequestMsg();
        msg.type = RequestMsgType.SUSPEND;
        try {
            requestQueue.put(msg);
        } catch (InterruptedException e) {
            // NOP
        }
    }

    public void requestResume() {
        RequestMsg msg = new RequestMsg();
        msg.type = RequestMsgType.RESUME;
        try {
            requestQueue.put(msg);
        } catch (InterruptedException e) {
            // NOP
        }
    }

    public void requestInputSensorData(IppfLib.SensorEventData sensorEventData) {
        RequestMsg msg = new RequestMsg();
        msg.type = RequestMsgType.INPUT_SENSOR_DATA;
        msg.sensorEventData = sensorEventData;
        try {
            requestQueue.put(msg);
        } catch (InterruptedException e) {
            // NOP
        }
    }

    public void requestInputBeaconData(IppfLib.BeaconData beaconData) {
        RequestMsg msg = new RequestMsg();
        msg.type = RequestMsgType.INPUT_BEACON_DATA;
        msg.beaconData = beaconData;
        try {
            requestQueue.put(msg);
        } catch (InterruptedException e) {
            // NOP
        }
    }

    private void doEngineThread() {  // Engine thread
        Log.d(LOG, "doEngineThread:start");

        boolean needTerminate = false;

        while (! interrupted) {
            try {
                // take queue
                RequestMsg msg = requestQueue.poll(QUEUE_TIMEOUT_SEC, TimeUnit.SECONDS);
                // poll returns null when the timeout ends with no message.
                if (msg == null) {
                    // timeout
                    continue;
                }

                switch (msg.type) {
                case INITIALIZE:  // initialize
                    callInitialize();
                    // This is set even if initialize failed, so any INITIALIZE not followed by a
                    // TERMINATE makes the loop call terminate on exit.
                    needTerminate = true;
                    break;
                case TERMINATE:  // terminate
                    callTerminate();
                    needTerminate = false;
                    break;
                case SET_MAG_MAP:  // set mag map
                    callSetMagMap(msg.filePath, msg.bleCalibValues, msg.tunableParams);
                    break;
                case SUSPEND:  // suspend
                    callSuspend();
                    break;
                case RESUME:  // resume
                    callResume();
                    break;
                case INPUT_SENSOR_DATA:  // input sensor data
                    inputSensorData(msg.sensorEventData);
                    break;
                case INPUT_BEACON_DATA:  // input beacon data
                    inputBeaconData(msg.beaconData);
                    break;
                }
            } catch (InterruptedException e) {
                // ignore
            }
        }

        // terminate
        if (needTerminate) {
            callTerminate();
        }

        Log.d(LOG, "doEngineThread:end");
    }

    private void callInitialize() {
        int ret = initialize();
        if (ret != ILS_ERROR_SUCCESS) {
            Log.d(LOG, "err:initialize:" + ret);
            replyFatalError();
        }
    }

    private void callTerminate() {
        int ret = terminate();
        if (ret != ILS_ERROR_SUCCESS) {
            Log.d(LOG, "err:terminate:" + ret);
            replyFatalError();
        }
        // The finished notice is sent even after a failed terminate, right after the FATAL error.
        IppfLib.sendTerminateEngineFinished(replyHandler);
    }

    private void callSetMagMap(String filePath, double[] bleCalibValues, double[] tunableParams) {
        Log.d(LOG, "setMagMap:" + filePath);

        // check ble calibration parameters
        if (bleCalibValues != null) {
            Log.d(LOG, "setBleCalibValues");

            // A failure here is only logged, and the map is still set below.
            int ret = setBleCalibValues(bleCalibValues);
            if (ret != ILS_ERROR_SUCCESS) {
                Log.d(LOG, "err:setBleCalibValues:" + ret);
                // NOP
            }
        }

        // check tunable parameters
        if (tunableParams != null) {
            Log.d(LOG, "setTunableParams");

            int ret = setTunableParams(tunableParams);
            if (ret != ILS_ERROR_SUCCESS) {
                Log.d(LOG, "err:setTunableParams:" + ret);
                // NOP
            }
        }

        // The engine gets filesDir joined with the relative path, while the finished notice
        // carries the relative path only and is sent even after a fatal error.
        int ret = setMagMap(filesDir + "/" + filePath);
        if (ret != ILS_ERROR_SUCCESS) {
            Log.d(LOG, "err:setMagMap:" + ret);
            replyFatalError();
        }
        IppfLib.sendSetMagMapFinished(replyHandler, filePath);
    }

    private void callSuspend() {
        Log.d(LOG, "suspend");
        int ret = suspend();
        if (ret != ILS_ERROR_SUCCESS && ret != ILS_ERROR_SEQUENCE) {
            Log.d(LOG, "err:suspend:" + ret);
            replyFatalError();
        }
    }

    private void callResume() {
        Log.d(LOG, "resume");
        int ret = resume();
        // Resume also tolerates NOT_IN_RANGE, which suspend does not.
        if (ret != ILS_ERROR_SUCCESS && ret != ILS_ERROR_SEQUENCE && ret != ILS_ERROR_NOT_IN_RANGE) {
            Log.d(LOG, "err:resume:" + ret);
            replyFatalError();
        }
    }

    private void inputSensorData(IppfLib.SensorEventData sensorEventData) {
        int len;

        // number of values passed to the engine for each sensor type
        switch (sensorEventData.type) {
        case Sensor.TYPE_ACCELEROMETER:
        case Sensor.TYPE_MAGNETIC_FIELD:
        case Sensor.TYPE_GYROSCOPE:
            len = 3;
            break;
        case Sensor.TYPE_PRESSURE:
            len = 1;
            break;
        case Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED:
        case Sensor.TYPE_GYROSCOPE_UNCALIBRATED:
        case Sensor.TYPE_ACCELEROMETER_UNCALIBRATED:
            // Android's uncalibrated sensors report six values, the three axes followed by three
            // bias or drift values.
            len = 6;
            break;
        case Sensor.TYPE_GAME_ROTATION_VECTOR:
            len = 4;
            break;
        // Other sensor types are dropped without advancing recordCounter.
        default:
            // ignore
            return;
        }

        // convert sensor data to double array
        double[] data = new double[len];
        for (int i=0; i<len; i++) {
            // The float values are widened to double. values must hold at least len entries for
            // the type.
            data[i] = sensorEventData.values[i];
        }

        // The native call fills this 28-value buffer, and processOutputData reads only some of its
        // entries.
        double[] output = new double[28];

        // Nanoseconds become seconds, e.g. 1500000000 ns gives 1.5. The record number passed is
        // the value before the increment below.
        int ret = runProcessSensor(sensorEventData.type, recordCounter, sensorEventData.timestamp/1e9, data, output);

        // The counter advances whatever the engine returns.
        recordCounter ++;

        // Only SUCCESS and ONLY_DIRECTION produce positioned data; other results drop this sample
        // silently.
        if (ret != ILS_ERROR_SUCCESS && ret != ILS_ERROR_ONLY_DIRECTION) {
            // ignore
            return;
        }

        processOutputData(output);
    }

    private void inputBeaconData(IppfLib.BeaconData beaconData) {
        String str;

        switch (beaconData.type) {
        case 0x01:  // iBeacon
            // Locale.US keeps '.' as the decimal mark. For example, 2500000000 ns, counter 7,
            // major 1, minor 2, txPower -59 and rssi -70 give "0 2.500000 7 0100 1 2 -59 -70"
            // followed by the hex id.
            str = String.format(Locale.US, "0 %.6f %d %04d %d %d %d %d %s",
                    beaconData.timestampNanos / 1.0e9,
                    recordCounter,
                    ILS_BEACON_TYPE_IBEACON,
                    beaconData.major,
                    beaconData.minor,
                    beaconData.txPower,
                    beaconData.rssi,
                    IppfLib.bytesToHex(beaconData.id));
            break;
        case 0x65:  // EddyStone
            // The id goes in as two hex fields, built with the IppfLib.bytesToHex arguments (0,
            // 10) and (10, 6).
            str = String.format(Locale.US, "0 %.6f %d %04d %s %s %d %d",
                    beaconData.timestampNanos / 1.0e9,
                    recordCounter,
                    ILS_BEACON_TYPE_EDDYSTONE,
                    IppfLib.bytesToHex(beaconData.id, 0, 10),
                    IppfLib.bytesToHex(beaconData.id, 10, 6),
                    beaconData.txPower,
                    beaconData.rssi);
            break;
        default:
            // ignore
            return;
        }

        // The string already holds the value before this increment, so each beacon record carries
        // the same kind of record number as a sensor record.
        recordCounter ++;

        double[] output = new double[28];

        int ret = runProcess(str, output);

        if (ret != ILS_ERROR_SUCCESS && ret != ILS_ERROR_ONLY_DIRECTION) {
            // ignore
            return;
        }

        processOutputData(output);
    }

    private void processOutputData(double[] output) {  // process working data

        // The time comes from the clock when the output is handled, not from the sample's own
        // timestamp.
        Calendar calendar = Calendar.getInstance();

        // convert output data to IppfLib.PositionedData

        double[] pd = new double[10];

        // The output index order differs from the order of pd, e.g. AbsoluteHeading moves from
        // output[4] to pd[7]. Changing an index changes which value receivers get in that
        // position.
        pd[0] = output[14];  // X
        pd[1] = output[15];  // Y
        pd[2] = output[16];  // Z
        pd[3] = output[5];   // AV X
        pd[4] = output[6];   // AV Y
        pd[5] = output[7];   // AV Z
        pd[6] = output[8];   // UserHeading
        pd[7] = output[4];   // AbsoluteHeading
        pd[8] = output[2];   // UserVel
        pd[9] = output[1];   // UserState

        IppfLib.sendPositionedData(replyHandler, calendar, pd);
    }

    private void replyFatalError() {
        // All engine failures reach the handler as this one "FATAL" text, without the numeric
        // code, which is only logged.
        IppfLib.sendError(replyHandler, "FATAL");
    }

    /**
     * Initialize the native engine.
     *
     * @return  Initialization result
     */
    private native int initialize();

    /**
     * Terminate the native engine.
     *
     * @return  Termination result
     */
    private native int terminate();

    /**
     * Get the native engine version.
     *
     * @return  Version string
     */
    private native String getVersion();

    /**
     * Set the magnetic field map.
     *
     * @param  path  Engine data file path
     * @return  Result
     */
    private native int setMagMap(String path);

    /**
     * Set BLE device calibration parameters.
     *
     * @param  bleCalibrationParameters  Calibration parameters
     * @return  Result
     */
    private native int setBleCalibValues(double[] bleCalibrationParameters);

    /**
     * Set tunable parameters.
     *
     * @param  tunableParameters  Tunable parameters
     * @return  Result
     */
    private native int setTunableParams(double[] tunableParameters);

    /**
     * Suspend the native engine.
     *
     * @return  Result
     */
    private native int suspend();

    /**
     * Resume the native engine.
     *
     * @return  Result
     */
    private native int resume();

    /**
     * Process a record given as a string.
     *
     * @param  inStr  Sensor record string
     * @param  outStr  Result buffer
     * @return  Result
     */
    private native int runProcess(String inStr, double[] outStr);

    /**
     * Process a sensor record.
     *
     * @param sensorType    Sensor type
     * @param record_no     Record number
     * @param ttsec         Timestamp in seconds
     * @param data          Sensor data
     * @param result        Result buffer
     * @return  Result
     */
    private native int runProcessSensor(int sensorType, int record_no, double ttsec, double[] data, double []result);
}
