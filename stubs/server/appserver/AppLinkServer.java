// Stand-in for the app-link web service at AppConfig.serviceUrl's host, which can't be reached here.
// It serves each list .../app_link/<list>/ from the data file data/<list>.json beside it, and records
// the install reports that the app POSTs to .../install/. The app reaches it as its HTTP proxy
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so the app's URLs stay as they are.
// Run it alone: java stubs/server/appserver/AppLinkServer.java [port] [data folder]
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppLinkServer {
    private static final Pattern LIST_PATH = Pattern.compile("/app_link/([A-Za-z0-9_]+)/?$");

    private final HttpServer server;
    private final Path dataFolder;
    /** The form bodies of the install reports received, oldest first. */
    public final List<String> installReports = new CopyOnWriteArrayList<>();

    public AppLinkServer(int port, Path dataFolder) throws IOException {
        this.dataFolder = dataFolder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher list = LIST_PATH.matcher(path);
        if (exchange.getRequestMethod().equals("POST") && path.endsWith("/install/")) {
            String report = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            installReports.add(report);
            System.out.println("AppLinkServer: install reported: " + report);
            respond(exchange, 200, "{\"status\":true}".getBytes(StandardCharsets.UTF_8));
        } else if (exchange.getRequestMethod().equals("GET") && list.find()
                && Files.isRegularFile(dataFolder.resolve(list.group(1) + ".json"))) {
            respond(exchange, 200, Files.readAllBytes(dataFolder.resolve(list.group(1) + ".json")));
        } else {
            respond(exchange, 404, "{\"status\":false}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        AppLinkServer server = new AppLinkServer(port, data);
        System.out.println("AppLinkServer: serving " + data.toAbsolutePath() + " on 127.0.0.1:" + server.getPort());
    }
}
