// Stand-in for the positioning servers the SDK talks to: the REST API (HTTPS) and the IPDP
// WebSocket server (WSS) for real-time upload. It serves the files of a data folder, refuses a
// token or API key it was not given, answers the IPDP hello, acknowledges records, and keeps what
// it received. The SDK's hard-coded host names are pointed at this machine by the run's settings
// (jdk.net.hosts.file: API hosts on 127.0.0.1, IPDP hosts on 127.0.0.2, both on port 443).
package positioningserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PositioningServer {

    private static final byte TAG_ACK = 0x00;
    private static final byte TAG_CLIENT_HELLO = 0x01;
    private static final byte TAG_SERVER_HELLO = 0x01;
    private static final byte TAG_MAP = 0x03;
    private static final byte TAG_FAREWELL = (byte) 0x81;
    private static final byte TAG_MEASURED_DATA_2D = (byte) 0x82;
    private static final byte TAG_SENSOR_DATA = (byte) 0xc2;
    private static final byte MASK_REQACK = (byte) 0x80;

    private final Path dataDir;
    private final String token;
    private final String apiKey;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> uploads = Collections.synchronizedList(new ArrayList<>());
    private HttpsServer api;
    private IpdpServer ipdp;

    /** Serves dataDir; accept.properties there holds the token and the API key it accepts. */
    public PositioningServer(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        Properties accept = new Properties();
        try (InputStream in = Files.newInputStream(dataDir.resolve("accept.properties"))) {
            accept.load(in);
        }
        token = accept.getProperty("token");
        apiKey = accept.getProperty("apiKey");
    }

    /** The stand-ins' TLS context: the key pair of the trust store the run names. */
    public static SSLContext serverSslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    /** Starts both servers. */
    public void start() throws Exception {
        SSLContext ssl = serverSslContext();

        api = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        api.setHttpsConfigurator(new HttpsConfigurator(ssl));
        api.createContext("/", this::serve);
        api.start();

        ipdp = new IpdpServer(new InetSocketAddress("127.0.0.2", 443));
        ipdp.setReuseAddr(true);
        ipdp.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
        ipdp.start();
        ipdp.started.await();
    }

    public void stop() throws InterruptedException {
        api.stop(0);
        ipdp.stop(1000);
    }

    /** Each API request received: method, path and the status answered. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Each IPDP message received, decoded: hello, map, position, sensor, farewell. */
    public List<String> getUploads() {
        synchronized (uploads) {
            return new ArrayList<>(uploads);
        }
    }

    private boolean authorized(String authorization, String key) {
        return ("Bearer " + token).equals(authorization) && apiKey.equals(key);
    }

    /** API paths (/v0/...) need the token and key; /files/... are the links the API hands out. */
    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Path file = dataDir.resolve(path.substring(1)).normalize();
        int status;
        if (path.startsWith("/v0/") && !authorized(exchange.getRequestHeaders().getFirst("Authorization"),
                exchange.getRequestHeaders().getFirst("x-api-key"))) {
            status = 401;
        } else if (!file.startsWith(dataDir.normalize()) || !Files.isRegularFile(file)) {
            status = 404;
        } else {
            status = 200;
        }
        requests.add(exchange.getRequestMethod() + " " + path + " " + status);
        byte[] body = status == 200 ? Files.readAllBytes(file) : new byte[0];
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private class IpdpServer extends WebSocketServer {

        final CountDownLatch started = new CountDownLatch(1);

        IpdpServer(InetSocketAddress address) {
            super(address);
        }

        @Override
        public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft,
                ClientHandshake request) throws InvalidDataException {
            if (!authorized(request.getFieldValue("Authorization"), request.getFieldValue("x-api-key"))) {
                uploads.add("refused " + request.getResourceDescriptor());
                throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "401 unauthorized");
            }
            return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            uploads.add("open " + handshake.getResourceDescriptor());
            conn.setAttachment(new int[] {0});
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer message) {
            int[] seq = conn.getAttachment();
            byte[] msg = new byte[message.remaining()];
            message.get(msg);
            ByteBuffer in = ByteBuffer.wrap(msg);
            if (seq[0] == 0 && msg[0] == TAG_CLIENT_HELLO) {
                // client hello: tag, protocol major, minor, 16-byte client id
                uploads.add("hello " + msg[1] + "." + msg[2]);
                long now = System.currentTimeMillis();
                conn.send(ByteBuffer.allocate(8).put(TAG_SERVER_HELLO).put(msg[2])
                        .putInt((int) (now / 1000)).putShort((short) (now % 1000)).flip());
            } else if (msg[0] == TAG_MAP) {
                uploads.add("map " + hex(msg, 1, 16));
            } else if (msg[0] == TAG_MEASURED_DATA_2D) {
                in.position(7);
                uploads.add("position " + in.getFloat() + " " + in.getFloat() + " " + in.getFloat() + " "
                        + in.getFloat() + " " + in.get());
            } else if (msg[0] == TAG_SENSOR_DATA) {
                uploads.add("sensor " + (msg.length - 1));
            } else if (msg[0] == TAG_FAREWELL) {
                uploads.add("farewell");
            }
            if (seq[0] > 0 && (msg[0] & MASK_REQACK) != 0) {
                conn.send(ByteBuffer.allocate(5).put(TAG_ACK).putInt(seq[0]).flip());
                uploads.add("ack " + seq[0]);
            }
            seq[0]++;
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            uploads.add("text " + message);
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }

    private static String hex(byte[] data, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length && i < data.length; i++) {
            sb.append(String.format("%02x", data[i]));
        }
        return sb.toString();
    }
}
