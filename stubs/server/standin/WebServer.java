// Stand-in for the game's server: its HTTP side: the banned-word list, the connection test and the
// error-report receiver (answers "-99"); anything else is a 404.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

final class WebServer {

    private final HttpServer server;
    private final Path dir;

    WebServer(int port, Path dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        if (method.equals("GET") && path.equals("/arashi/drowng.txt")) {
            reply(ex, 200, "text/plain; charset=UTF-8", Files.readAllBytes(dir.resolve("drowng.txt")));
        } else if (method.equals("GET") && path.equals("/soft/game/common/connection_test.json")) {
            reply(ex, 200, "application/json", "{\"state\":\"-99\"}".getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("POST") && path.equals("/cgi-bin/tool/error_report_receiver.cgi")) {
            Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            System.out.println("stand-in: error report from " + form.get("app_name") + " (" + form.get("model")
                    + ", Android " + form.get("os_version") + ", " + form.get("date") + "), "
                    + String.valueOf(form.get("data")).length() + " chars of log");
            reply(ex, 200, "text/plain; charset=UTF-8", "-99".getBytes(StandardCharsets.UTF_8));
        } else {
            reply(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
