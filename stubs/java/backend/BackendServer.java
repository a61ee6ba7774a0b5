// Stand-in for the app's backend (YoutubeService.IYoutube), for local runs and tests.
// Serves category lists, paged video / channel rows and behaviour reports from a JSON data file.
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {

    private final JsonObject data;
    private final List<String> behaviors = Collections.synchronizedList(new ArrayList<String>());
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer server;

    public BackendServer(File dataFile) throws IOException {
        try (Reader in = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(in).getAsJsonObject();
        }
    }

    public void start() throws IOException {
        start(0);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public List<String> behaviors() {
        return behaviors;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            JsonObject body = null;
            if (!"GET".equals(ex.getRequestMethod())) {
                path = ""; // only GET is served
            }
            if (path.equals("/yt/videos/channels")) {
                body = categories("videoCategories");
            } else if (path.equals("/yt/channels/channels")) {
                body = categories("channelCategories");
            } else if (path.equals("/yt/videos/list")) {
                body = page("videos", q);
            } else if (path.equals("/yt/channels/list")) {
                body = page("channels", q);
            } else if (path.equals("/yt/videos/behavior")) {
                String vid = q.get("vid");
                String type = q.get("type");
                behaviors.add(vid + ":" + type);
                System.out.println("backend: behavior vid=" + vid + " type=" + type);
                body = new JsonObject();
                body.addProperty("ok", true);
            }
            send(ex, body == null ? 404 : 200, body == null ? "{\"error\":\"not found\"}" : gson.toJson(body));
        } finally {
            ex.close();
        }
    }

    private JsonObject categories(String key) {
        JsonArray list = new JsonArray();
        JsonArray source = data.has(key) ? data.getAsJsonArray(key) : new JsonArray();
        for (JsonElement e : source) {
            JsonObject c = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("id", c.get("id"));
            item.add("name", c.get("name"));
            list.add(item);
        }
        JsonObject out = new JsonObject();
        out.add("list", list);
        return out;
    }

    private JsonObject page(String key, Map<String, String> q) {
        JsonObject groups = data.has(key) ? data.getAsJsonObject(key) : new JsonObject();
        String ct = q.get("ct");
        JsonArray rows = ct != null && groups.has(ct) ? groups.getAsJsonArray(ct) : new JsonArray();
        int size = data.has("pageSize") ? Math.max(1, data.get("pageSize").getAsInt()) : 20;
        int from = 0;
        String nx = q.get("nx");
        if (nx != null && !nx.isEmpty()) {
            try {
                from = Math.max(0, Integer.parseInt(nx.trim()));
            } catch (NumberFormatException e) {
                from = rows.size(); // unknown token: nothing more to give
            }
        }
        int to = Math.min(rows.size(), from + size);
        JsonArray list = new JsonArray();
        for (int i = from; i < to; i++) {
            list.add(rows.get(i));
        }
        JsonObject out = new JsonObject();
        out.add("list", list);
        if (to < rows.size()) {
            out.addProperty("nextPageToken", String.valueOf(to));
        }
        return out;
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return out;
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        File file = new File(args.length > 0 ? args[0] : "stubs/data/backend.json");
        BackendServer server = new BackendServer(file);
        server.start();
        System.out.println(server.url());
        Thread.currentThread().join();
    }
}
