package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's web API, which can't be had: a small HTTP server that answers each
 * endpoint from a JSON data file and from what earlier calls changed. Params come as a form body
 * or a query string; answers are JSON.
 */
public class StubServer {
    /** One endpoint: computes its answer, which is sent as JSON, from the params and the data. */
    public interface Endpoint {
        Object answer(Map<String, String> params, JsonObject data) throws Exception;
    }

    private static final Map<String, Endpoint> ENDPOINTS = new ConcurrentHashMap<>();
    private static HttpServer sServer;

    static {
        // Each module registers its own endpoints here.
        MapApi.register();
        DeviceApi.register();
        UserApi.register();
        MsgApi.register();
    }
    private static volatile JsonObject sData;
    // "MinutesAgo" times count back from when the data file loaded, so they stay fixed as a real server's do
    private static volatile long sLoadedAt;

    public static void register(String path, Endpoint endpoint) {
        ENDPOINTS.put(path, endpoint);
    }

    /** Starts the server once on 127.0.0.1:port; every call loads the data file afresh. */
    public static synchronized void start(int port, File dataFile) throws IOException {
        sLoadedAt = System.currentTimeMillis();
        sData = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        // A server that another class loader (a test sandbox) started is stopped first; the JVM
        // keeps it in the system properties, which every class loader shares.
        Object running = System.getProperties().get("stub.server");
        if (sServer != null && running == sServer) {
            return;
        }
        if (running instanceof HttpServer) {
            ((HttpServer) running).stop(0);
        }
        sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        sServer.createContext("/", StubServer::handle);
        sServer.start();
        System.getProperties().put("stub.server", sServer);
    }

    public static JsonObject data() {
        return sData;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        Endpoint endpoint = ENDPOINTS.get(path);
        int code = 200;
        String body;
        if (endpoint == null) {
            code = 404;
            body = "\"no endpoint " + path + "\"";
        } else {
            try {
                Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
                params.putAll(parse(read(exchange.getRequestBody())));
                synchronized (StubServer.class) {
                    body = new Gson().toJson(endpoint.answer(params, sData));
                }
            } catch (Exception e) {
                code = 500;
                body = new Gson().toJson(String.valueOf(e));
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parse(String form) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    // ---- helpers for the endpoints ----

    public static JsonArray list(JsonObject data, String name) {
        return data.has(name) ? data.getAsJsonArray(name) : new JsonArray();
    }

    public static String str(JsonObject row, String key) {
        JsonElement value = row.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** A time given in the data as "MinutesAgo" turned into "yyyy-MM-dd HH:mm:ss", counted from the load. */
    public static String minutesAgo(JsonObject row, String key) {
        long minutes = row.get(key).getAsLong();
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(sLoadedAt - minutes * 60000L));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 81;
        start(port, new File(args.length > 1 ? args[1] : "stubs/sample-data.json"));
        System.out.println("stub server on 127.0.0.1:" + port);
    }
}
