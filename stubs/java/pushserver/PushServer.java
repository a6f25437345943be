// Stand-in for the push and log servers the older native code calls at hard-coded hosts: the push
// registration (regist_push_user_android_v3.php) and the launch-from-push log (asp_push.gif). It
// listens on HTTPS on 127.0.0.3:443, where the run's hosts file points those names, keeps each
// request (path and query) it gets, and answers 200 with an empty JSON object, which is all the
// code reads of either.
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;

import positioningserver.PositioningServer;

public class PushServer {

    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpsServer server;

    /** Starts with the stand-ins' TLS context. */
    public void start() throws Exception {
        SSLContext ssl = PositioningServer.serverSslContext();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.3", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::serve);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Each request received, as host, path and query. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI());
        byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }
}
