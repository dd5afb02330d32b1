/*
 * Stand-in for the app's frames and promoted-apps server, which can't be had here. It runs on the
 * JDK's HTTP server and answers what WebRequest asks for:
 *   /apps    {"success":1,"app_list":[{"app_name":..,"p_name":..,"icon_url":..}]} from apps.txt
 *   /frames  {"success":1,"img_list":[{"img_url":..}]} from the PNG files in frames/
 *   /files/  the icon and frame files themselves
 * A list with nothing in it answers "success":0.
 * Start: java stubs/server/framesserver/FramesServer.java [port] [data folder]
 */
package framesserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class FramesServer {

    private final File dataDir;
    private final HttpServer server;

    public FramesServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/apps", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, 200, "application/json", appList(baseUrl(exchange)).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/frames", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, 200, "application/json", frameList(baseUrl(exchange)).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/files/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/files/".length());
                File file = new File(dataDir, name);
                if (name.contains("..") || !file.isFile()) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
                }
            }
        });
    }

    public FramesServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to give the app as its "frames.server" setting. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    private String appList(String base) throws IOException {
        StringBuilder json = new StringBuilder();
        for (String line : Files.readAllLines(new File(dataDir, "apps.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] app = line.split("\t");
            if (line.startsWith("#") || app.length < 3) {
                continue;
            }
            json.append(json.length() == 0 ? "" : ",").append("{\"app_name\":").append(quote(app[0]))
                    .append(",\"p_name\":").append(quote(app[1]))
                    .append(",\"icon_url\":").append(quote(base + "files/icons/" + app[2])).append('}');
        }
        return listAnswer("app_list", json);
    }

    private String frameList(String base) {
        String[] names = new File(dataDir, "frames").list();
        List<String> frames = Arrays.asList(names == null ? new String[0] : names);
        frames.sort(null);
        StringBuilder json = new StringBuilder();
        for (String name : frames) {
            if (name.endsWith(".png")) {
                json.append(json.length() == 0 ? "" : ",")
                        .append("{\"img_url\":").append(quote(base + "files/frames/" + name)).append('}');
            }
        }
        return listAnswer("img_list", json);
    }

    private static String listAnswer(String key, StringBuilder items) {
        return items.length() == 0 ? "{\"success\":0}" : "{\"success\":1,\"" + key + "\":[" + items + "]}";
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    /** URLs in the answers point back at the address that the client used. */
    private static String baseUrl(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server");
        FramesServer server = new FramesServer(dataDir, port).start();
        System.out.println("Frames server stand-in at " + server.url() + " serving " + dataDir.getAbsolutePath());
    }
}
