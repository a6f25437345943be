// Stand-in for the flyer servers the viewer reads from: the shop-detail XML, each flyer's
// index/contents.xml and index/link.xml, the page thumbnails and tiles, and the view-log endpoint.
// It serves a data folder over plain HTTP on 127.0.0.1 (any free port), and keeps the log
// requests it gets. In the served XML, {base} stands for this server's own address, so the
// flyers' content URIs point back at it. Paths the viewer builds with "//" are read as "/".
package flyerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FlyerServer {

    private final Path dataDir;
    private final List<String> logRequests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean available = true;
    private HttpServer server;

    public FlyerServer(Path dataDir) {
        this.dataDir = dataDir.normalize();
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** This server's address, e.g. http://127.0.0.1:40123 */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** While unavailable, every request fails with 503, as a network outage would. */
    public void setAvailable(boolean available) {
        this.available = available;
    }

    /** Each view-log request received (path and query under /log/). */
    public List<String> getLogRequests() {
        synchronized (logRequests) {
            return new ArrayList<>(logRequests);
        }
    }

    /** Each path requested, with the status answered. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        Path file = dataDir.resolve(path.substring(1)).normalize();
        byte[] body = new byte[0];
        int status;
        if (!available) {
            status = 503;
        } else if (!file.startsWith(dataDir) || !Files.isRegularFile(file)) {
            status = 404;
        } else {
            status = 200;
            body = Files.readAllBytes(file);
            if (path.endsWith(".xml")) {
                // ISO-8859-1 keeps every byte, so Shift_JIS files pass through unchanged.
                body = new String(body, StandardCharsets.ISO_8859_1).replace("{base}", base())
                        .getBytes(StandardCharsets.ISO_8859_1);
            }
            if (path.startsWith("/log/")) {
                logRequests.add(exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery());
            }
        }
        requests.add(path + " " + status);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
