/*
 * Stand-in for the ads service that LoadMakSekure names, which can't be reached here: an HTTP
 * server on 127.0.0.1 that answers the app's POST forms. getad.php answers with the apps in a data
 * file (success 0 when it lists none), an icon named there relative to the data file getting this
 * server's address in front; updatedownloadcount.php and updatecount.php count what they are sent.
 * Every form received is kept for the tests to read. A GET for a .png in the data file's folder (the
 * apps' icons, in stubs/icons/) answers with that image.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AdsService implements AutoCloseable {

    private final HttpServer server;
    private final Path apps;
    private final String address;
    private final Map<String, Integer> counts = new HashMap<>();
    private final List<Map<String, String>> received = new ArrayList<>();

    /** Starts on a free port of 127.0.0.1 and points ads.service.url at it. */
    public AdsService(Path apps) throws IOException {
        this.apps = apps;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        address = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("ads.service.url", address);
    }

    /** Serves the apps listed in stubs/ads.json. */
    public AdsService() throws IOException {
        this(Paths.get("stubs", "ads.json"));
    }

    /** The forms received by one script, in order. */
    public synchronized List<Map<String, String>> received(String script) {
        List<Map<String, String>> forms = new ArrayList<>();
        for (Map<String, String> form : received) {
            if (script.equals(form.get("script"))) forms.add(form);
        }
        return forms;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String script = exchange.getRequestURI().getPath().substring(1);
        Path icon = apps.resolveSibling(script);
        if (script.endsWith(".png") && Files.isRegularFile(icon)) {
            send(exchange, "image/png", Files.readAllBytes(icon));
            return;
        }
        Map<String, String> form = new LinkedHashMap<>();
        form.put("script", script);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        String answer;
        synchronized (this) {
            received.add(form);
            if (script.equals("getad.php")) {
                String data = new String(Files.readAllBytes(apps), StandardCharsets.UTF_8).trim()
                        .replaceAll("(\"app_icon\"\\s*:\\s*\")(?=[^\":]+\")", "$1" + address);
                answer = "{\"success\":" + (data.replaceAll("\\s", "").equals("[]") ? 0 : 1) + ",\"data\":" + data + "}";
            } else if (script.equals("updatedownloadcount.php") || script.equals("updatecount.php")) {
                String key = script + form.get("packagename") + form.get("clickedpackagename");
                counts.merge(key, 1, Integer::sum);
                answer = "{\"success\":1,\"count\":" + counts.get(key) + "}";
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        }
        send(exchange, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
