// Stand-in for the flyer servers the viewer reads from: the shop-detail XML, each flyer's
// index/contents.xml and index/link.xml, the page thumbnails and tiles, and the view-log endpoint.
// It serves a data folder over plain HTTP on 127.0.0.1 (any free port), and keeps the log
// requests it gets. In the served XML, {base} stands for this server's own address, so the
// flyers' content URIs point back at it. Paths the viewer builds with "//" are read as "/".
// It also answers on HTTPS on 127.0.0.4:443, where the run's hosts file points the hosts the app
// gives the viewer: there /api/smartphone/shopDetailXML.php?shopId=A,B joins the <shop> sections
// of each listed shop's shops/<id>/detail.xml into one document, and the rest is served as above.
package flyerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import positioningserver.PositioningServer;

public class FlyerServer {

    private final Path dataDir;
    private final List<String> logRequests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean available = true;
    private HttpServer server;
    private HttpsServer httpsServer;

    public FlyerServer(Path dataDir) {
        this.dataDir = dataDir.normalize();
    }

    /** Starts both listeners, HTTPS with the stand-ins' TLS context. */
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        httpsServer = HttpsServer.create(new InetSocketAddress("127.0.0.4", 443), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(PositioningServer.serverSslContext()));
        httpsServer.createContext("/", this::serve);
        httpsServer.start();
    }

    public void stop() {
        server.stop(0);
        httpsServer.stop(0);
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
        } else if (path.equals("/api/smartphone/shopDetailXML.php")) {
            status = 200;
            body = shopDetail(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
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

    /** One shop-detail document with the shop sections of each listed shop that has a file, in order. */
    private String shopDetail(String query) throws IOException {
        String shopIds = "";
        for (String param : query.split("&")) {
            if (param.startsWith("shopId=")) {
                shopIds = URLDecoder.decode(param.substring(7), StandardCharsets.UTF_8);
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<data>\n  <info><shopId>")
                .append(shopIds).append("</shopId></info>\n");
        for (String shopId : shopIds.split(",")) {
            Path file = dataDir.resolve("shops").resolve(shopId).resolve("detail.xml").normalize();
            if (file.startsWith(dataDir) && Files.isRegularFile(file)) {
                Matcher shop = Pattern.compile("(?s)<shop>.*?</shop>").matcher(Files.readString(file));
                while (shop.find()) {
                    xml.append("  ").append(shop.group().replace("{base}", base())).append('\n');
                }
            }
        }
        return xml.append("</data>\n").toString();
    }
}
