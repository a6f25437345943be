package jp.co.draratro.ips.ippf.sdk;

import android.util.Log;

import java.net.URI;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.exceptions.InvalidHandshakeException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

class IpdpClient extends WebSocketClient {
	private static final String LOG = "IpdpClient";

	/* MESSAGE TAGS */
	private static final byte TAG_MASK_REQACK = (byte)0x80;
	private static final byte TAG_MASK_VARLEN = (byte)0x40;

	private static final byte TAG_MEASURED_DATA_2D = (byte)0x82;
	private static final byte TAG_SENSOR_DATA = (byte)0xc2;
	private static final byte TAG_CLIENT_CONTROL = (byte)0xc2;

	/* CONTROL TYPE */
	/**
	 * request client to upload sensor data.
	 */
	public static final byte CONTROL_REQUEST_UPLOAD_SENSOR_DATA = 0x01;
	/* CONTROL FLAGS */
	/**
	 * data is not calibrated.
	 */
	public static final byte FLAG_UNCALIBRATED = 0x01;
	/**
	 * timestamp is corrected.
	 */
	public static final byte FLAG_CORRECTED_TIMESTAMP = 0x02;
	/**
	 * new positioning is started.
	 */
	public static final byte FLAG_EVENT_START_POSITIONING = 0x10;
	/**
	 * restart positioning.
	 */
	public static final byte FLAG_EVENT_RESTART_POSITIONING = 0x20;
	/**
	 * position has been reset.
	 */
	public static final byte FLAG_EVENT_POSITION_RESET = 0x30;
	/* ERROR CODE */
	public static final short ERROR_UNSUPPORTED = 1;
	public static final short ERROR_PARAMETER = 2;
	public static final short ERROR_SEQUENCE = 3;
	public static final short ERROR_VERSION = 4;
	public static final short ERROR_EXPIRED = 5;
	private static final byte TAG_FAREWELL = (byte)0x81;
	private static final byte TAG_NOTIFICATION = (byte)0xc1;
	private static final byte TAG_ACK = 0x00;
	private static final byte TAG_CLIENT_HELLO = 0x01;
	private static final byte TAG_SERVER_HELLO = 0x01;
	private static final byte TAG_MAP = 0x03;
	private static final byte TAG_ERROR = 0x04;
	private static final int PROTOCOL_VER_MAJOR = 0x00;
	private static final int PROTOCOL_VER_MINOR = 0x08;
	public static final int MAX_NUMBER_OF_SENSORS = 5120;
	private static final long TIMESTAMP_CORRECT_MARGIN_IN_MILLIS = 3000;
	private byte[] clientId;
	private byte[] userId;
	private IpdpClientListener listener;
	private int clientSeq;
	private int serverSeq;
	private long clientHelloTimeInMillis = -1;
	/**
	 * client state.
	 */
	private volatile State state = State.INITIALIZED;
	/**
	 * the latest seq number ACKed from server side.
	 */
	private volatile int ackedSeq;

	/**
	 * get timestamp string.
	 * @return timestamp
	 */
	private static String getTime() {
		// Formats the current UTC time as yyyyMMdd'T'HHmmss.SSS.
		return String.format("%1$tY%1$tm%1$tdT%1$tH%1$tM%1$tS.%1$tL",
				Calendar.getInstance(TimeZone.getTimeZone("UTC")));
	}

	/**
	 * the constructor.
	 * @param serverUri uri
	 * @param httpHeader header
	 * @param clientId clientId
	 * @param userId userId
	 * @param listener listener
	 */
	public IpdpClient(final URI serverUri, final Map<String, String> httpHeader, final byte[] clientId, final byte[] userId, final IpdpClientListener listener) {
		super(serverUri, new Draft_6455(), httpHeader);
		this.clientId = clientId;
		this.userId = userId;
		this.listener = listener;
		// A value of 0 turns off the library's ping-based lost-connection detection.
		this.setConnectionLostTimeout(0);
		this.state = State.INITIALIZED;
	}

	@Override
	public void connect() {
		Log.d(LOG, "connect");
		// Set this before connecting, so a failed attempt reaching onClose is reported as a
		// connect or authentication error rather than a normal close.
		this.state = State.CONNECTING;
		super.connect();
	}

	@Override
	public void close() {
		Log.d(LOG, "close");
		super.close();
		// State is reset here whether or not onClose has already run.
		this.state = State.INITIALIZED;
	}

	@Override
	public void onOpen(final ServerHandshake handshake) {
		Log.d(LOG, "onOpen");
		// Sequence counters restart for every opened connection. An ackedSeq of -1 means nothing
		// has been acknowledged yet.
		this.clientSeq = 0;
		this.serverSeq = 0;
		this.ackedSeq = -1;
		this.clientHello();
	}

	@Override
	public void onClose(final int code, final String reason, final boolean remote) {
		Log.d(LOG, "onClose:" + reason);
		// Still CONNECTING means onOpen never ran, so the close is a failed handshake. Reason text
		// containing 401 or 403 between spaces is reported as an authentication error.
		if (this.state == State.CONNECTING) {
			this.state = State.INITIALIZED;
			if (reason.contains(" 403 ") || reason.contains(" 401 ")) {
				this.listener.onAuthenticationError(this);
			} else {
				this.listener.onConnectError(this);
			}
		} else {
			this.state = State.INITIALIZED;
			this.listener.onClose(this);
		}
	}

	@Override
	public void onMessage(final String message) {
		Log.d(LOG, "onMessage");
		// Text frames are not part of this protocol. The connection is closed with 1003, the
		// WebSocket code for unsupported data.
		this.closeConnection(CloseFrame.REFUSE, "");
	}

	@Override
	public void onMessage(final ByteBuffer bytes) {
		if (!this.processMsg(bytes)) {
			// Malformed binary messages are treated the same as text frames and close the
			// connection with 1003.
			this.closeConnection(CloseFrame.REFUSE, "");
		}
	}

	@Override
	public void onError(final Exception ex) {
		Log.d(LOG, "onError:" + ex);
		// Only handshake failures are forwarded here. Other exceptions are only logged.
		if (ex instanceof InvalidHandshakeException) {
			this.listener.onConnectError(this);
		}
	}

	/**
	 * get the current state.
	 * @return state
	 */
	public State getState() {
		return this.state;
	}

	/**
	 * Gets latest acked seq number.
	 * @return acked seq number
	 */
	public int getAckedSeq() {
		return this.ackedSeq;
	}

	/**
	 * send client hello message.
	 */
	public void clientHello() {
		Log.d(LOG, "clientHello");
		this.clientHelloTimeInMillis = Calendar.getInstance().getTimeInMillis();
		// Tag, major, minor and a 16-byte clientId. A clientId longer than 16 bytes throws
		// BufferOverflowException. A shorter one sends a shorter message, because only the written
		// bytes are copied.
		ByteBuffer buffer = ByteBuffer.allocate(1 + 1 + 1 + 16);
		buffer.order(ByteOrder.BIG_ENDIAN);
	    byte major = IpdpClient.PROTOCOL_VER_MAJOR;
	    byte minor = IpdpClient.PROTOCOL_VER_MINOR;
	    buffer.put(IpdpClient.TAG_CLIENT_HELLO);
	    buffer.put(major);
	    buffer.put(minor);
	    buffer.put(this.clientId);
	    // Copy only the bytes actually written, so the message length follows position, not
	    // capacity.
	    byte[] msg = new byte[buffer.position()];
	    ((Buffer) buffer).position(0);
	    buffer.get(msg);
	    // send
	    this.sendMsg(msg);
	    this.state = State.HANDSHAKING;
	}

	/**
	 * set map.
	 * @param mapId mapId
	 * @throws IllegalArgumentException mapId is not 16bytes
	 * @throws IllegalStateException state is neither HANDSHAKED nor MEASURING
	 */
	public void setMap(final byte[] mapId) throws IllegalArgumentException, IllegalStateException {
		Log.d(LOG, "setMap");
		if (mapId == null || mapId.length != 16) {
			throw new IllegalArgumentException();
		}
		// setMap is also accepted while MEASURING, so the map can be switched without a new
		// handshake.
		if (this.state != State.HANDSHAKED && this.state != State.MEASURING) {
			throw new IllegalStateException();
		}
		ByteBuffer buffer = ByteBuffer.allocate(1 + mapId.length);
		buffer.order(ByteOrder.BIG_ENDIAN);
		buffer.put(IpdpClient.TAG_MAP);
		buffer.put(mapId);
		byte[] msg = new byte[buffer.position()];
		((Buffer) buffer).position(0);
		buffer.get(msg);
		this.sendMsg(msg);
		// Sending a map is what enables sensor and measured-data uploads.
		this.state = State.MEASURING;
	}

	/**
	 * make measured data 2D binary.
	 * @param timestamp timestamp
	 * @param x x
	 * @param y y
	 * @param heading heading
	 * @param unc xy unc
	 * @param flags flags
	 * @return binary of measured data 2D
	 */
	public static byte[] makeMeasuredData2D(final Calendar timestamp, final float x, final float y, final float heading, final float unc, final byte flags) {
		Log.d(LOG, "makeMeasuredData2D");
		// That is 24 bytes: tag 1, seconds 4, milliseconds 2, four floats 16, flags 1.
		ByteBuffer buffer = ByteBuffer.allocate(1 + 4 + 2 + 4 * 4 + 1);
		buffer.order(ByteOrder.BIG_ENDIAN);
		buffer.put(IpdpClient.TAG_MEASURED_DATA_2D);
		buffer.putInt((int) (timestamp.getTimeInMillis() / 1000));
		buffer.putShort((short) (timestamp.getTimeInMillis() % 1000));
		buffer.putFloat(x);
		buffer.putFloat(y);
		buffer.putFloat(heading);
		buffer.putFloat(unc);
		buffer.put(flags);
		byte[] msg = new byte[buffer.position()];
		((Buffer) buffer).position(0);
		buffer.get(msg);
		return msg;
	}

	/**
	 * send measured data 2D.
	 * @param timestamp timestamp
	 * @param x x
	 * @param y y
	 * @param heading heading
	 * @param unc xy unc
	 * @param flags flags
	 * @return seq number of this message
	 * @throws IllegalStateException state is not measuring
	 */
	public int sendMeasuredData2D(final Calendar timestamp, final float x, final float y, final float heading, final float unc, final byte flags) throws IllegalStateException {
		return this.sendMeasuredData2D(makeMeasuredData2D(timestamp, x, y, heading, unc, flags));
	}

	/**
	 * send measured data 2D binary.
	 * @param measuredData2DBin measured data 2D binary
	 * @return seq number of this message
	 * @throws IllegalStateException state is not measuring
	 */
	public int sendMeasuredData2D(final byte[] measuredData2DBin) throws IllegalStateException {
		Log.d(LOG, "sendMeasuredData2D");
		// Read the volatile state once, so the check and its use see the same value.
		State state = this.state;
		if (state != State.MEASURING) {
			throw new IllegalStateException();
		}
		// Read the sequence number before sendMsg increments it, so the caller gets this message's
		// own number.
		int ret = this.clientSeq;
		this.sendMsg(measuredData2DBin);
		return ret;
	}

	/**
	 * make sensor data binary.
	 * @param data sensor data array
	 * @return binary
	 * @throws IllegalArgumentException data is null or too long, type is not defined, or beacon id is not 20 bytes
	 */
	public static byte[] makeSensorData(final SensorData[] data) throws IllegalArgumentException {
		Log.d(LOG, "makeSensorData");
		// A null element throws NullPointerException, not IllegalArgumentException. An empty array
		// yields an empty result.
		if (data == null || data.length > MAX_NUMBER_OF_SENSORS) {
			throw new IllegalArgumentException();
		}
		int size = 0;
		for (int i = 0; i < data.length; i++) {
			if (data[i].type == SensorData.SENSOR_ACCELEROMETER
					|| data[i].type == SensorData.SENSOR_MAGNETIC_FIELD
					|| data[i].type == SensorData.SENSOR_MAGNETIC_FIELD_UNCARIB
					|| data[i].type == SensorData.SENSOR_GYROSCOPE) {
				// This pass only sizes the buffer. Each branch must match the bytes written in the
				// loop below, or the buffer overflows. Motion records are 27 bytes, rotation
				// vectors 31, beacons 38. For example, two accelerometer records plus one beacon
				// gives 92 bytes.
				size += 1 + 4 + 2 + 8 + 4 * 3;
			} else if (data[i].type == SensorData.SENSOR_GAME_ROTATION_VECTOR) {
				size += 1 + 4 + 2 + 8 + 4 * 4;
			} else if (data[i].type == SensorData.SENSOR_BLE_BEACON) {
				if (data[i].beaconId.length != 20) {
					throw new IllegalArgumentException();
				}
				size += 1 + 4 + 2 + 8 + 1 + 20 + 1 + 1;
			} else {
				throw new IllegalArgumentException();
			}
		}
		ByteBuffer buffer = ByteBuffer.allocate(size);
		buffer.order(ByteOrder.BIG_ENDIAN);
		for (int i = 0; i < data.length; i++) {
			buffer.put(data[i].type);
			// Time is split into whole seconds and a millisecond remainder. For example, 1,234,567
			// ms is written as 1234 and 567.
			buffer.putInt((int) (data[i].timestamp.getTimeInMillis() / 1000));
			buffer.putShort((short) (data[i].timestamp.getTimeInMillis() % 1000));
			// elapsedNanos is written as an 8-byte double, not as a long.
			buffer.putDouble(data[i].elapsedNanos);
			if (data[i].type == SensorData.SENSOR_ACCELEROMETER
					|| data[i].type == SensorData.SENSOR_MAGNETIC_FIELD
					|| data[i].type == SensorData.SENSOR_MAGNETIC_FIELD_UNCARIB
					|| data[i].type == SensorData.SENSOR_GYROSCOPE) {
				buffer.putFloat(data[i].x);
				buffer.putFloat(data[i].y);
				buffer.putFloat(data[i].z);
			} else if (data[i].type == SensorData.SENSOR_GAME_ROTATION_VECTOR) {
				buffer.putFloat(data[i].x);
				buffer.putFloat(data[i].y);
				buffer.putFloat(data[i].z);
				buffer.putFloat(data[i].w);
			} else if (data[i].type == SensorData.SENSOR_BLE_BEACON) {
				buffer.put(data[i].beaconType);
				buffer.put(data[i].beaconId);
				buffer.put(data[i].txPower);
				buffer.put(data[i].rxPower);
			}
		}
		byte[] msg = new byte[buffer.position()];
		((Buffer) buffer).position(0);
		buffer.get(msg);
		return msg;
	}

	/**
	 * send sensor data.
	 * @param data sensor data array
	 * @return seq number of this message
	 * @throws IllegalArgumentException data is null or too long, type is not defined, or beacon id is not 20 bytes
	 * @throws IllegalStateException state is not measuring
	 */
	public int sendSensorData(final SensorData[] data) throws IllegalArgumentException, IllegalStateException {
		return this.sendSensorData(makeSensorData(data));
	}

	/**
	 * send sensor data.
	 * @param sensorData sensor data binary
	 * @return seq number of this message
	 * @throws IllegalStateException state is not measuring
	 */
	public int sendSensorData(final byte[] sensorData) throws IllegalStateException {
		Log.d(LOG, "sendSensorData");
		if (this.state != State.MEASURING) {
			throw new IllegalStateException();
		}
		// makeSensorData output carries no tag. The tag byte is prepended only here.
		byte[] msg = new byte[1 + sensorData.length];
		msg[0] = TAG_SENSOR_DATA;
		System.arraycopy(sensorData, 0, msg, 1, sensorData.length);
		int ret = this.clientSeq;
		this.sendMsg(msg);
		return ret;
	}

	/**
	 * send farewell message.
	 * @param reasonCode reason code
	 * @return seq number of this message
	 */
	public int sendFarewell(final short reasonCode) {
		Log.d(LOG, "sendFarewell");
		// Farewell is sent in any state and still consumes a sequence number.
		int ret = this.clientSeq;
		ByteBuffer buffer = ByteBuffer.allocate(1 + 2);
		buffer.order(ByteOrder.BIG_ENDIAN);
		buffer.put(IpdpClient.TAG_FAREWELL);
		buffer.putShort(reasonCode);
		byte[] msg = new byte[buffer.position()];
		((Buffer) buffer).position(0);
		buffer.get(msg);
		this.sendMsg(msg);
		return ret;
	}

	/**
	 * send and increment seq number.
	 * @param msg msg to send
	 */
	private void sendMsg(final byte[] msg) {
		this.send(msg);
		// The counter advances only if send returns normally. A send that throws leaves the
		// sequence number unchanged.
		this.clientSeq++;
	}

	/**
	 * process received binary. if format is invalid, return false.
	 * @param buffer binary
	 * @return true:format correct, otherwise: false
	 */
	private boolean processMsg(final ByteBuffer buffer) {
		Log.d(LOG, "processMsg");
		buffer.order(ByteOrder.BIG_ENDIAN);
		byte[] msg = new byte[buffer.remaining()];
		buffer.get(msg);
		// An empty message is rejected and closes the connection.
		if (msg.length < 1) {
			return false;
		}
		byte tag = msg[0];
		if (tag == TAG_ACK) {
			this.ackedSeq = buffer.getInt(1);
			if (this.listener != null) {
				this.listener.onAckReceived(this);
			}
		} else if (tag == TAG_SERVER_HELLO) {
			if (msg.length != 1 + 1 + 4 + 2) {
				return false;
			}
			buffer.get(1);
			int intTimeInSecond = buffer.getInt(2);
			// Widen to long before multiplying by 1000, so large second counts cannot overflow
			// int.
			long longTimeInSecond = intTimeInSecond;
			// Mask so the millisecond field is read as unsigned 0..65535 and never sign-extended.
			long shortTimeInMilliSecond = buffer.getShort(6) & 0xffff;
			long timestamp = longTimeInSecond * 1000 + shortTimeInMilliSecond;
			// calc timestamp diff
			long timestampDiff = 0;
			if (this.clientHelloTimeInMillis >= 0) {
				long rtt = Calendar.getInstance().getTimeInMillis() - this.clientHelloTimeInMillis;
				// A local clock stepping backwards can make this negative. Clamp it so halfRtt is
				// never negative.
				if (rtt < 0) {
					rtt = 0;
				}
				long halfRtt = rtt / 2;
				// Correct only when the server clock is off by more than max(halfRtt, 3000) +
				// halfRtt. For example, hello sent at 1,000,000 ms with a 400 ms RTT gives halfRtt
				// 200 and a threshold of 3200. A server timestamp of 1,010,000 then gives diff
				// 1,010,000 - 1,000,200 = 9,800. Within the threshold the diff stays 0.
				if (Math.abs(timestamp - this.clientHelloTimeInMillis) > Math.max(halfRtt, TIMESTAMP_CORRECT_MARGIN_IN_MILLIS) + halfRtt) {
					timestampDiff = timestamp - (this.clientHelloTimeInMillis + halfRtt);
				}
				// Consume the hello time so a later server hello reports diff 0 instead of reusing
				// a stale send time.
				this.clientHelloTimeInMillis = -1;
			}
			// A server hello moves the client to HANDSHAKED whatever the current state.
			this.state = State.HANDSHAKED;
			if (this.listener != null) {
				this.listener.onConnected(this, timestampDiff);
			}
		} else if (tag == TAG_CLIENT_CONTROL) {
			if (msg.length < 2) {
				return false;
			}
			byte type = msg[1];
			// The payload is everything after the type byte and may be empty.
			byte[] payload = new byte[msg.length - 2];
			System.arraycopy(msg, 2, payload, 0, payload.length);
			if (this.listener != null) {
				this.listener.onClientControlReceived(this, type, payload);
			}
		}
		// Every accepted message is counted, including tags this client ignores.
		this.serverSeq++;
		return true;
	}

	/**
	 * convert bytes to hex string.
	 * @param bytes bytes
	 * @return hex string
	 */
	public static String toHexString(final byte[] bytes) {
		// Two lowercase hex digits per byte. An empty array gives an empty string.
		StringBuilder ret = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			ret.append(String.format("%02x", bytes[i]));
		}
		return new String(ret);
	}

	/**
	 * convert hex string to bytes.
	 * @param hexString hexString
	 * @return bytes, or null if the string is not valid hex
	 */
	public static byte[] hexStringToByteArray(final String hexString) {
		// Odd-length or non-hex input returns null instead of throwing.
		if (hexString.length() % 2 != 0) {
			return null;
		}
		try {
			byte[] ret = new byte[hexString.length() / 2];
			for (int i = 0 ; i < ret.length ; i++) {
				ret[i] = (byte) Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
			}
			return ret;
		} catch (java.lang.NumberFormatException e) {
			return null;
		}
	}

	/** IpdpClient.State. */
	public enum State {
		/**
		 * initialized state.
		 */
		INITIALIZED,
		/**
		 * connecting(waiting onOpen/onClose) state.
		 */
		CONNECTING,
		/**
		 * waiting server hello state.
		 */
		HANDSHAKING,
		/**
		 * handshaked state.
		 */
		HANDSHAKED,
		/**
		 * measuring(sending sensor data) state.
		 */
		MEASURING
	}

	/**
	 * IpdpClientListener interface.
	 */
	public interface IpdpClientListener {
		/**
		 * on connected callback.
		 * @param client client
		 * @param timestampDiff calculated timestamp diff (correct = local + diff)
		 */
		void onConnected(IpdpClient client, long timestampDiff);
		/**
		 * on ack received callback.
		 * @param client client
		 */
		void onAckReceived(IpdpClient client);
		/**
		 * on connect error callback.
		 * @param client client
		 */
		void onConnectError(IpdpClient client);
		/**
		 * on authentication error callback.
		 * @param client client
		 */
		void onAuthenticationError(IpdpClient client);
		/**
		 * on client control received callback.
		 * @param client client
		 * @param controlType controlType
		 * @param elements elements
		 */
		void onClientControlReceived(IpdpClient client, byte controlType, byte[] elements);
		/**
		 * on connection closed callback.
		 * @param client client
		 */
		void onClose(IpdpClient client);
	}

	/** IpdpClient.SensorData. */
	public static class SensorData {
		/*  TYPE */
		public static final byte SENSOR_ACCELEROMETER = 0x01;
		public static final byte SENSOR_MAGNETIC_FIELD = 0x02;
		public static final byte SENSOR_GYROSCOPE = 0x04;
		public static final byte SENSOR_MAGNETIC_FIELD_UNCARIB = 0x0e;
		public static final byte SENSOR_GAME_ROTATION_VECTOR = 0x0f;
		public static final byte SENSOR_BLE_BEACON = (byte)0x81;
		/* BEACON */
		public static final byte BEACON_IBEACON = 0x01;
		public static final byte BEACON_EDDYSTONE = 0x02;
		public byte type;
		public Calendar timestamp;
		public double elapsedNanos;
		// accelerometer, magnetic field, gyroscope
		public float x;
		public float y;
		public float z;
		// game rotation vector
		public float w;
		// ble beacon
		public byte beaconType;
		public byte[] beaconId;
		public byte txPower;
		public byte rxPower;

		/**
		 * the constructor. It's recommended to use only for non-BLE beacon.
		 * @param type type
		 * @param timestamp timestamp
		 * @param elapsedNanos elapsedNanos
		 * @param x x
		 * @param y y
		 * @param z z
		 */
		public SensorData(final byte type, final Calendar timestamp, final double elapsedNanos, final float x, final float y, final float z) {
			this.type = type;
			this.timestamp = timestamp;
			this.elapsedNanos = elapsedNanos;
			this.x = x;
			this.y = y;
			this.z = z;
		}

		/**
		 * the constructor. It's recommended to use only for game rotation vector.
		 * @param type type
		 * @param timestamp timestamp
		 * @param elapsedNanos elapsedNanos
		 * @param x x
		 * @param y y
		 * @param z z
		 * @param w w
		 */
		public SensorData(final byte type, final Calendar timestamp, final double elapsedNanos, final float x, final float y, final float z, final float w) {
			this(type, timestamp, elapsedNanos, x, y, z);
			this.w = w;
		}

		/**
		 * the constructor. It's recommended to use only for ble beacon.
		 * @param type type
		 * @param timestamp timestamp
		 * @param elapsedNanos elapsedNanos
		 * @param beaconType beacon type
		 * @param beaconId beacon id
		 * @param txPower Tx power
		 * @param rxPower Rx power
		 */
		public SensorData(final byte type, final Calendar timestamp, final double elapsedNanos, final byte beaconType, final byte[] beaconId, final byte txPower, final byte rxPower) {
			this.type = type;
			this.timestamp = timestamp;
			this.elapsedNanos = elapsedNanos;
			this.beaconType = beaconType;
			this.beaconId = beaconId;
			this.txPower = txPower;
			this.rxPower = rxPower;
		}
	}

}
