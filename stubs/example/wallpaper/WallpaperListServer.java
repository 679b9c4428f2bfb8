// Stands in for the wallpaper list server (http://wallpaper.example/mobowp/getList, read by
// wallpaper/requester/WallpaperRequester) and for the picture host its answers point to. Loopback only.
package example.wallpaper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * getList?type=T&page=P&count=C answers {"list":[{"img","thumbnail"}...]}: the pictures of folder
 * root/T sorted by name, page P (from 0) of C; a page past the end, or an unknown type, is an empty
 * list. /pictures/T/name serves the picture itself. Start with port 0 for an ephemeral port.
 */
public class WallpaperListServer {
    /** The pictures shipped beside this file: one folder per remote type id. */
    public static final File PICTURES = new File("stubs/example/wallpaper/pictures");

    private final HttpServer server;
    private final File root;

    public WallpaperListServer(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/mobowp/getList", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                String type = q.get("type");
                int page = Integer.parseInt(q.get("page"));
                int count = Integer.parseInt(q.get("count"));
                String[] names = type == null || type.contains("/") ? null : new File(WallpaperListServer.this.root, type).list();
                names = names == null ? new String[0] : names;
                Arrays.sort(names);
                StringBuilder json = new StringBuilder("{\"list\":[");
                for (int i = page * count; i >= 0 && i < names.length && i < (page + 1) * count; i++) {
                    String url = getBase() + "/pictures/" + type + "/" + names[i];
                    json.append(i > page * count ? "," : "").append("{\"img\":\"").append(url)
                            .append("\",\"thumbnail\":\"").append(url).append("\"}");
                }
                send(ex, HttpURLConnection.HTTP_OK, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/pictures/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath().substring("/pictures/".length());
                File file = new File(WallpaperListServer.this.root, path);
                if (path.contains("..") || !file.isFile()) {
                    send(ex, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", new byte[0]);
                } else {
                    send(ex, HttpURLConnection.HTTP_OK, path.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(file.toPath()));
                }
            }
        });
    }

    public WallpaperListServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to put in the system property lockscreen.wallpaper.base. */
    public String getBase() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            map.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
