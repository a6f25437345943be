/*
 * Buffers measured and sensor records and uploads them over an IpdpClient connection from a single
 * worker thread. Callers only enqueue RequestMsg items through the request methods. doIpdpThread
 * takes them in order, tracks token, user, map and enable state, opens or closes the connection,
 * and either sends the data at once or parks it in the unsent queues. Sent records wait with their
 * sequence numbers until an ack removes them, and onClose moves any that are left back for
 * resending. When the user or map changes, or stop ends the thread, the leftover data goes to
 * IppfLib through replyHandler.
 */
package jp.co.draratro.ips.ippf.sdk;

import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

class DataUploader {

    /**
     * callMeasuredData cuts buffers into records of this size. A 50-byte buffer gives 2 records
     * (48 bytes), and the last 2 bytes are not sent.
     */
    protected static final int MEASURED_DATA_SIZE = 24;
    /**
     * Idle wait for requestQueue when there is no backlog to flush: 120000 ms is 2 minutes.
     */
    private static final long QUEUE_TIMEOUT_MILLIS = 120000;
    /**
     * Minimum gap between connection attempts, which doIpdpThread checks against lastConnectTime.
     */
    private static final int CONNECT_INTERVAL_MILLIS = 15000;
    /**
     * Byte limit for each chunk that replyUnsentData hands off. With 24-byte records, that is 3600
     * records per chunk.
     */
    private static final int MEASURED_DATA_MAX_DUMP_SIZE = 86400;
    private static final String LOG = "DataUploader";

    protected static class UploadingData {
        /**
         * Marks data that has no server sequence number yet, either because it was never sent or
         * because onClose moved it back for resending.
         */
        public static final int UNSENT_SEQ = -1;
        public UploadingData(int seq, byte[] data) {
            this.seq = seq;
            this.data = data;
        }
        public int seq;
        public byte[] data;
    }

    /**
     * The mutators are synchronized because both the worker thread and the IpdpClient listener
     * callbacks change the sent queues. isEmpty relies on ConcurrentLinkedQueue alone.
     */
    protected static class UploadingDataQueue {
        private ConcurrentLinkedQueue<UploadingData> queue = new ConcurrentLinkedQueue<UploadingData>();
        public boolean isEmpty() {
            return queue.isEmpty();
        }
        public synchronized void add(int seq, byte[] data) {
            queue.add(new UploadingData(seq, data));
        }
        public synchronized UploadingData poll() {
            return queue.poll();
        }
        /**
         * Drops entries from the head while their seq is at or below the acked one, and stops at
         * the first later seq. Entries are added in send order, so for seqs 3, 4, 5 and ack 4 it
         * removes 3 and 4 and keeps 5.
         */
        public synchronized void removeAcked(int acked_seq) {
            Log.d(LOG, "removeAcked:" + acked_seq);
            for(;;) {
                if(queue.isEmpty()) {
                    break;
                }
                UploadingData upData = queue.peek();
                if(upData.seq > acked_seq) {
                    break;
                }
                if(upData.seq != UploadingData.UNSENT_SEQ) {
                    queue.poll();
                }
            }
        }
        /**
         * Drains every entry into dst and resets its seq to UNSENT_SEQ, so later acks cannot match
         * it and the worker will send it again.
         */
        public synchronized void moveTo(UploadingDataQueue dst) {
            for(;;) {
                if(queue.isEmpty()) {
                    break;
                }
                UploadingData upData = queue.poll();
                dst.add(UploadingData.UNSENT_SEQ, upData.data);
            }
        }
        /**
         * Removes head entries and joins their bytes until the next entry would pass maxDumpSize.
         * The first entry is always taken even if it is larger than the limit, so each call makes
         * progress. It returns null only when the queue is empty, which ends the loops in
         * replyUnsentData.
         */
        public synchronized byte[] dump(int maxDumpSize)
        {
            if(queue.size() == 0) {
                return null;
            }
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            int dumpSize = 0;
            for(;;) {
                if(maxDumpSize <= 0)    break;
                if(queue.isEmpty())    break;
                UploadingData upData = queue.peek();
                if(dumpSize > 0 && dumpSize + upData.data.length > maxDumpSize) {
                    break;
                }
                queue.poll();
                try {
                    outStream.write(upData.data);
                } catch (IOException e1) {}
                dumpSize += upData.data.length;
            }
            try {
                outStream.close();
            } catch (IOException e1) {}
            return outStream.toByteArray();
        }
    }

    /**
     * DUMMY carries no command; it only wakes the worker so the worker can reconnect, set the map
     * or flush its backlog.
     */
    protected enum RequestMsgType {
        SET_TOKEN,
        ENABLE_UPLOAD,
        DISABLE_UPLOAD,
        SET_MAP,
        SEND_MEASURED_DATA,
        SEND_SENSOR_DATA,
        NOTIFY_UPLOAD_COMPLETED,
        DUMMY,
        SET_USER,
    }
    /**
     * Only the fields that match the type are filled in; the others stay null.
     */
    protected static class RequestMsg {
        protected RequestMsgType type;
        protected String token;
        protected String mapId;
        protected byte[] data;
        protected String fileName;
        protected String user;
    }
    
    private java.io.File filesDir;
	private Handler replyHandler;
    private int type;
    /**
     * Created without a capacity, so put in practice never waits for space.
     */
    public LinkedBlockingQueue<RequestMsg> requestQueue = new LinkedBlockingQueue<RequestMsg>();
    /**
     * A Thread can be started only once, so calling start again on this instance after stop throws
     * IllegalThreadStateException.
     */
    private Thread ipdpThread = new Thread(new Runnable() {
        public void run() {
            doIpdpThread();
        }
    });
    private String serverUriPrefix;
    private String apiKey;
    private byte[] clientId;
    /**
     * Upload spacing in seconds, written by callers and read by the worker. The value 1 turns off
     * spacing in checkUploadTime.
     */
    private volatile int uploadInterval = 1;
    private volatile boolean interrupted = false;
    private String user;
    /**
     * connected, connecting and mapSet are written both by the listener callbacks and by the
     * worker, so they are volatile.
     */
    private volatile boolean connected = false;
    private volatile boolean connecting = false;
    private volatile boolean mapSet = false;
    private IpdpClient ipdpClient;
    /**
     * The unsent queues hold data that is waiting for a usable connection. The sent queues hold
     * data that was sent but not yet acked.
     */
    private UploadingDataQueue unsentMeasuredDataQueue = new UploadingDataQueue();
    private UploadingDataQueue unsentSensorDataQueue = new UploadingDataQueue();
    private UploadingDataQueue sentMeasuredDataQueue = new UploadingDataQueue();
    private UploadingDataQueue sentSensorDataQueue = new UploadingDataQueue();

    private IpdpClient.IpdpClientListener listener = new IpdpClient.IpdpClientListener() {
        public void onConnected(IpdpClient client, long connectTimeMillis) {
            Log.d(LOG, "onConnected:" + type);
            connecting = false;
            connected = true;
            // A new connection has no map yet, so clearing mapSet makes the worker call callSetMap
            // again.
            mapSet = false;
            // Wakes the worker at once, so it sets the map and flushes its backlog without waiting
            // up to QUEUE_TIMEOUT_MILLIS.
            requestDummy();
            // The result code is 0 here, -1 on a connect error and -2 on an authentication error.
            IppfLib.sendUploadConnectResult(replyHandler, type, 0, connectTimeMillis);
        }
        public void onConnectError(IpdpClient client) {
            Log.d(LOG, "onConnectError:" + type);
            callClose();
            IppfLib.sendUploadConnectResult(replyHandler, type, -1, 0L);
        }
        public void onAuthenticationError(IpdpClient client) {
            Log.d(LOG, "onAuthenticationError:" + type);
            callClose();
            IppfLib.sendUploadConnectResult(replyHandler, type, -2, 0L);
        }
        public void onAckReceived(IpdpClient client) {
            Log.d(LOG, "onAckReceived:" + type);
            int acked_seq = client.getAckedSeq();
            // One acked seq trims both sent queues.
            sentMeasuredDataQueue.removeAcked(acked_seq);
            sentSensorDataQueue.removeAcked(acked_seq);
            requestDummy();
        }
        public void onClientControlReceived(IpdpClient client, byte ccode, byte[] ccInfo) {
            Log.d(LOG, "onClientControlReceived:" + type);
            IppfLib.sendClientControl(replyHandler, type, ccode, ccInfo);
        }
        public void onClose(IpdpClient client) {
            Log.d(LOG, "onClose:" + type);
            // Unacked data goes back to the unsent queues with UNSENT_SEQ, so it is resent after
            // the next connect.
            sentMeasuredDataQueue.moveTo(unsentMeasuredDataQueue);
            sentSensorDataQueue.moveTo(unsentSensorDataQueue);
            connecting = false;
            connected = false;
            mapSet = false;
            ipdpClient = null;
        }
    };

    public DataUploader(int type, Handler handler) {
        this.type = type;
        replyHandler = handler;
    }

    /**
     * The fields are set before ipdpThread.start, so the worker sees them, because Thread.start
     * orders earlier writes before the new thread runs.
     */
    public void start(String serverUriPrefix,
                      String apiKey,
                      byte[] clientId,
                      String user,
                      java.io.File filesDir)
            throws IllegalArgumentException {
        Log.d(LOG, "start:" + type);
        this.serverUriPrefix = serverUriPrefix;
        this.apiKey = apiKey;
        this.clientId = clientId;
        this.user = user;
        this.filesDir = filesDir;
        interrupted = false;
        ipdpThread.start();
    }

    public void stop() throws InterruptedException {
        Log.d(LOG, "stop:" + type);
        // The interrupt makes a waiting requestQueue.poll throw. The loop then continues, sees
        // interrupted and exits. join returns after the worker has closed the connection and
        // handed off its unsent data.
        interrupted = true;
        ipdpThread.interrupt();
        ipdpThread.join();
    }

    public void setUploadInterval(int uploadInterval) {
        this.uploadInterval = uploadInterval;
    }

    /**
     * Like the other request methods, this only enqueues a message; the worker applies it in queue
     * order.
     */
    public void requestSetToken(String token) {
        Log.d(LOG, "requestSetToken:" + type);
        RequestMsg msg = new RequestMsg();
        msg.type = RequestMsgType.SET_TOKEN;
        msg.token = token;
        try {
            requestQueue.put(msg);
        } catch (InterruptedException e) {}
    }

    public boolean requestSetUser(String user) {
        Log.d(LOG, "requestSetUser:" + type);
        RequestMsg msg = new RequestMsg();
        msg.type = RequestMsgType.SET_USER;
        msg.user = user;
        try {
            requestQueue.put(msg);
        } catch (InterruptedException e) {
            // Reports that the message was not queued.
            return false;
        }
        return true;
    }

    public void requestEnableUpload() {
        Log.d(LOG, "requestEnableUpload:" + type);
        RequestMsg msg = new RequestMsg();
        msg.type = RequestMsgType.ENABLE_UPLOAD;
        try {
            requestQueue.put(msg);
        } catch (InterruptedException e) {}
    }

    public void requestDisableUpload() {
        Log.d(LOG, "requestDisableUpload:" + type);
        RequestMsg msg = new RequestMsg();
        msg.type = RequestMsgType.DISABLE_UPLOAD;
        try {
            requestQueue.put(msg);
        } catch (InterruptedException e) {}
    }

    public void requestSetMap(String mapId) {
        Log.d(LOG, "requestSetMap:" + type);
        RequestMsg msg = new RequestMsg();
        msg.type = RequestMsgType.SET_MAP;
        msg.mapId = mapId;
        try {
            requestQueue.put(msg);
        } catch (InterruptedException e) {}
    }

    public void requestSendMeasuredData(
            Calendar sensingTime,
            float x,
            float y,
            float inclination,
            float flatness,
            byte sensorType) {
        // Builds one 2D measured record with IpdpClient and queues its bytes.
        byte[] array = IpdpClient.makeMeasuredData2D(sensingTime, x, y, inclination, flatness, sensorType);
        requestSendMeasuredData(array);
    }

    public void requestSendMeasuredData(byte[] data) {
        Log.d(LOG, "requestSendMeasuredData:" + type + ":" + data.length);
        RequestMsg msg = new RequestMsg();
        msg.type = RequestMsgType.SEND_MEASURED_DATA;
        msg.data = data;
        try {
            requestQueue.put(msg);
        } catch (InterruptedException e) {}
    }

    public void requestSendSensorData(IpdpClient.SensorData[] sensorData)
            throws IllegalArgumentException {
        byte[] array = IpdpClient.makeSensorData(sensorData);
        requestSendSensorData(array);
    }

    public void requestSendSensorData(byte[] data) {
        Log.d(LOG, "requestSendSensorData:" + type);
        RequestMsg msg = new RequestMsg();
        msg.type = RequestMsgType.SEND_SENSOR_DATA;
        msg.data = data;
        try {
            requestQueue.put(msg);
        } catch (InterruptedException e) {}
    }

    public void requestNotifyUploadCompleted(String fileName) {
        Log.d(LOG, "requestNotifyUploadCompleted:" + type);
        RequestMsg msg = new RequestMsg();
        msg.type = RequestMsgType.NOTIFY_UPLOAD_COMPLETED;
        msg.fileName = fileName;
        try {
            requestQueue.put(msg);
        } catch (InterruptedException e) {}
    }

    /**
     * Used by the listener callbacks to wake the worker with a message that carries no command.
     */
    private void requestDummy() {
        RequestMsg msg = new RequestMsg();
        msg.type = RequestMsgType.DUMMY;
        try {
            requestQueue.put(msg);
        } catch (InterruptedException e) {}
    }

    /**
     * Runs the whole upload state machine. token, mapId, uploadEnabled, the timing values and
     * uploadCompletedFileName are local, so only this thread sees them.
     */
    private void doIpdpThread() {
        URI connectUri;
        // Starts out true, so a connection can open before any ENABLE_UPLOAD once a token has been
        // set.
        boolean uploadEnabled = true;
        String mapId = null;
        String token = null;
        String uploadCompletedFileName = null;
        long lastUploadTime = 0;
        long lastConnectTime = 0;
        connected = false;
        connecting = false;
        mapSet = false;
        boolean uploadNeeded = false;   // 送信すべきデータが存在する
        for(;;) {
            if(interrupted) break;
            long nowTime = Calendar.getInstance().getTimeInMillis();
            // Flushes the backlog, measured data first, one entry per pass. Each continue skips
            // the queue wait, so the backlog empties before the next request is read.
            if(uploadNeeded && connected && mapSet && checkUploadTime(nowTime, lastUploadTime, uploadInterval)) {
                UploadingData upData;
                upData = unsentMeasuredDataQueue.poll();
                if(upData != null) {
                    callMeasuredData(upData.data);
                    continue;
                }
                upData = unsentSensorDataQueue.poll();
                if(upData != null) {
                    callSensorData(upData.data);
                    continue;
                }
                //送信すべきデータは無くなった
                uploadNeeded = false;
            }
            // The completion notice waits until all four queues are empty, meaning every record
            // was sent and acked.
            if(uploadCompletedFileName != null &&
                unsentMeasuredDataQueue.isEmpty() &&
                unsentSensorDataQueue.isEmpty() &&
                sentMeasuredDataQueue.isEmpty() &&
                sentSensorDataQueue.isEmpty()) {
                //アップロード完了。通知。
                IppfLib.sendUploadCompleted(replyHandler, type, uploadCompletedFileName);
                uploadCompletedFileName = null;
            }
            RequestMsg msg;
            long timeout;
            // With a backlog, the worker wakes after uploadInterval seconds to keep flushing. For
            // example, an interval of 5 gives 5000 ms.
            if(uploadNeeded && connected && mapSet) {
                //送信すべきデータがある
                timeout = uploadInterval * 1000L;
            } else {
                timeout = QUEUE_TIMEOUT_MILLIS;
            }
            try {
                msg = requestQueue.poll(timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e1) {
                // continue goes back to the interrupted check, which is how stop ends the loop.
                continue;
            }
            if(!unsentMeasuredDataQueue.isEmpty() || !unsentSensorDataQueue.isEmpty()) {
                uploadNeeded = true;
            }
            // On a timeout with a backlog, a DUMMY message is made so the reconnect and map steps
            // below still run.
            if(msg == null) {
                if(!uploadNeeded) {
                    continue;
                }
                msg = new RequestMsg();
                msg.type = RequestMsgType.DUMMY;
            }
            if(msg.type == RequestMsgType.SET_TOKEN) {
                token = msg.token;
            } else if(msg.type == RequestMsgType.SET_USER) {
                // The old user's data is handed off while the field user still holds the old user,
                // and only then is user replaced. continue skips the connect step, so the next
                // wake connects as the new user. The same user falls through with no effect.
                if(!msg.user.equals(user)) {
                    if(connected || connecting) {
                        callClose();
                    }
                    replyUnsentData(mapId);    //旧ユーザの未送信ログを通知
                    user = msg.user;
                    continue;
                }
            } else if(msg.type == RequestMsgType.ENABLE_UPLOAD) {
                uploadEnabled = true;
            } else if(msg.type == RequestMsgType.DISABLE_UPLOAD) {
                mapSet = false;
                if(connected) {
                    callClose();
                }
                uploadEnabled = false;
            } else if(msg.type == RequestMsgType.SET_MAP) {
                // Data buffered for the old map is reported under the old mapId before switching.
                // Clearing mapSet makes the worker send the new map on the connection.
                replyUnsentData(mapId);    //旧mapの未送信ログを通知
                mapId = msg.mapId;
                mapSet = false;
            } else if(msg.type == RequestMsgType.NOTIFY_UPLOAD_COMPLETED) {
                uploadCompletedFileName = msg.fileName;
            }
            // A connection is attempted only when there is something to send.
            if(        msg.type == RequestMsgType.SEND_MEASURED_DATA
                    || msg.type == RequestMsgType.SEND_SENSOR_DATA
                    || uploadNeeded) {
                if(uploadEnabled && !connected && !connecting && token != null) { // 送信したいがコネクションが無い
                    // Limits attempts to one per CONNECT_INTERVAL_MILLIS. After an attempt at t=0,
                    // a wake at t=10 s does nothing, and one after t=15 s tries again.
                    if(nowTime - lastConnectTime > CONNECT_INTERVAL_MILLIS) {
                        try {
                            connectUri = new URI(serverUriPrefix + user);
                        } catch (URISyntaxException e) {
                            replyFatalError();
                            // A bad URI reports a fatal error and still updates lastConnectTime,
                            // so retries are limited by the same interval.
                            lastConnectTime = nowTime;
                            continue;
                        }
                        // The same user string that ends the URI is turned into the userId bytes
                        // with hexToBytes.
                        callConnect(connectUri, apiKey, clientId, IppfLib.hexToBytes(user), token);
                        lastConnectTime = nowTime;
                    }
                }
            }
            if(uploadEnabled && connected) {
                if(!mapSet && mapId != null) {
                    callSetMap(IppfLib.hexToBytes(mapId));
                    // The map is sent once per connection. mapSet is set even if callSetMap
                    // swallowed a failure.
                    mapSet = true;
                }
            }
            if(msg.type == RequestMsgType.SEND_MEASURED_DATA) {
                // Data is sent directly only when connected, the map is set and the interval has
                // passed. Otherwise it is buffered and uploadNeeded is set so the backlog branch
                // picks it up.
                if(!connected || !mapSet || !checkUploadTime(nowTime, lastUploadTime, uploadInterval)) {
                    Log.d(LOG, "unsent:" + type + ":" + msg.data.length);
                    unsentMeasuredDataQueue.add(UploadingData.UNSENT_SEQ, msg.data);
                    uploadNeeded = true;
                } else {
                    callMeasuredData(msg.data);
                    lastUploadTime = nowTime;
                }
            }
            if(msg.type == RequestMsgType.SEND_SENSOR_DATA) {
                if(!connected || !mapSet || !checkUploadTime(nowTime, lastUploadTime, uploadInterval)) {
                    Log.d(LOG, "unsent:" + type + ":" + msg.data.length);
                    unsentSensorDataQueue.add(UploadingData.UNSENT_SEQ, msg.data);
                    uploadNeeded = true;
                } else {
                    callSensorData(msg.data);
                    lastUploadTime = nowTime;
                }
            }
        }   //for
        //スレッド停止
        if(connected) {
            callClose();
        }
        replyUnsentData(mapId);
    }

    private void replyUnsentData(String mapId) {
        // With no map set, nothing is handed off and the queues stay as they are.
        if (mapId == null) {
            return;
        }
        for (; ; ) {
            // Sent data is handed off before unsent data, because sent entries are older. Measured
            // data goes out in chunks of up to MEASURED_DATA_MAX_DUMP_SIZE bytes, while sensor
            // data goes out one entry per message.
            byte[] dump = sentMeasuredDataQueue.dump(MEASURED_DATA_MAX_DUMP_SIZE);
            if (dump == null) {
                break;
            }
            IppfLib.sendUnsentMeasuredData(replyHandler, type, filesDir, user, mapId, dump);
        }
        for (; ; ) {
            byte[] dump = unsentMeasuredDataQueue.dump(MEASURED_DATA_MAX_DUMP_SIZE);
            if (dump == null) {
                break;
            }
            IppfLib.sendUnsentMeasuredData(replyHandler, type, filesDir, user, mapId, dump);
        }
        for (; ; ) {
            UploadingData upData = sentSensorDataQueue.poll();
            if (upData == null) {
                break;
            }
            IppfLib.sendUnsentSensorData(replyHandler, type, filesDir, user, mapId, upData.data);
        }
        for (; ; ) {
            UploadingData upData = unsentSensorDataQueue.poll();
            if (upData == null) {
                break;
            }
            IppfLib.sendUnsentSensorData(replyHandler, type, filesDir, user, mapId, upData.data);
        }
    }

    private void replyFatalError() {
        IppfLib.sendError(replyHandler, "FATAL");
    }

    /**
     * Sets connecting so the worker does not open a second client. The listener later clears
     * connecting through onConnected, or through callClose on an error.
     */
    private void callConnect( URI serverUri,
                              String apiKey,
                              byte[] clientId,
                              byte[] userId,
                              String token) {
        Log.d(LOG, "callConnect:" + type);
        HashMap<String, String> httpHeaders = new HashMap<String, String>();
        // The token is sent as an HTTP Bearer authorization header, and the API key is added only
        // when one was given.
        String authorization = String.format("Bearer %s", token);
        httpHeaders.put("Authorization", authorization);
        if(apiKey != null) {
            httpHeaders.put("x-api-key", apiKey);
        }
        connecting = true;
        ipdpClient = new IpdpClient(serverUri, httpHeaders, clientId, userId, listener);
        ipdpClient.connect();
    }

    /**
     * Callers check connected or connecting first, because ipdpClient must be non-null here.
     */
    private void callClose() {
        Log.d(LOG, "callClose:" + type);
        connecting = false;
        connected = false;
        mapSet = false;
        ipdpClient.close();
        ipdpClient = null;
    }

    private void callSetMap(byte[] mapId) {
        Log.d(LOG, "callSetMap:" + type);
        try {
            ipdpClient.setMap(mapId);
        } catch (RuntimeException e) {
            // the connection was closed on the client's thread meanwhile
        }
    }

    private void callMeasuredData(byte[] measuredData) {
        Log.d(LOG, "callMeasuredData:" + type + ":" + measuredData.length);
        int srcPos = 0;
        // Each 24-byte record is sent on its own and kept in the sent queue under the seq it got.
        // A record that fails is parked as unsent instead.
        for(int index = 0; index < measuredData.length / MEASURED_DATA_SIZE; index++) {
            byte[] data = new byte[MEASURED_DATA_SIZE];
            System.arraycopy(measuredData, srcPos, data, 0, MEASURED_DATA_SIZE);
            srcPos += MEASURED_DATA_SIZE;
            //送信
            try {
                int seqNum = ipdpClient.sendMeasuredData2D(data);
                sentMeasuredDataQueue.add(seqNum, data);
            } catch (RuntimeException e) {
                // the connection was closed on the client's thread meanwhile: kept for the next one
                unsentMeasuredDataQueue.add(UploadingData.UNSENT_SEQ, data);
            }
        }
    }

    private void callSensorData(byte[] data) {
        Log.d(LOG, "callSensorData:" + type);
        try {
            int seqNum = ipdpClient.sendSensorData(data);
            sentSensorDataQueue.add(seqNum, data);
        } catch (RuntimeException e) {
            // the connection was closed on the client's thread meanwhile: kept for the next one
            unsentSensorDataQueue.add(UploadingData.UNSENT_SEQ, data);
        }
    }

    /**
     * An interval of 1 always allows an upload. Otherwise at least interval seconds must have
     * passed: with interval 10, last 1000 ms and now 9000 ms, 8000 is less than 10000, so it
     * returns false.
     */
    private static boolean checkUploadTime(long nowTime, long lastUploadTime, int uploadInterval) {
        if(uploadInterval == 1) {
            return true;
        }
        if(nowTime - lastUploadTime >= uploadInterval * 1000L) {
            return true;
        }
        return false;
    }

}
