// Stand-in for the app's backend, which can't be had: the HTTP server, its router and envelope.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend, which can't be had: a small HTTP server (the JDK's
 * com.sun.net.httpserver plus Gson) that answers the endpoints of the app's api/*.kt with working
 * behaviour over an in-memory model, and also the outside services the app names by fixed address
 * (ID-card OCR faceid/v1/idcard, face compare verify, the lock help page app-lock.html).
 *
 * Listens on 127.0.0.1, port 10010 by default (the app's base_url). Every API answer is HTTP 200
 * with the envelope {"httpStatus", "message", "data"}. A call without a known rtoken header gets
 * httpStatus 403, except the open ones (login, sms, statements, uploads, stored files, e-sign
 * pages, OCR); the app logs out on 403, so other refusals use 400. SMS codes are printed on the
 * console and kept for lastCode(phone).
 *
 * Data files statements.json (agreement, about and help texts) and seed.json (dictionaries, streets,
 * demo users, houses, listings, services) sit beside this class: they are read from the class path
 * (server/...), else from the folder named by -Dstandin.data, else from stubs/server/ under the
 * working directory. Uploaded and generated files live in a temp folder removed by stop().
 */
public final class StandInServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** A request handler: returns the envelope's data, or a {@link Raw} answer. */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** An error answered as an envelope with this httpStatus and message. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A non-envelope answer (files, HTML pages, the outside services' own shapes). */
    static final class Raw {
        final int status;
        final String type;
        final byte[] body;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Raw json(int status, JsonElement e) {
            return new Raw(status, "application/json;charset=UTF-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
        }

        static Raw html(String html) {
            return new Raw(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One uploaded multipart file. */
    static final class Part {
        final String filename;
        final byte[] bytes;

        Part(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final boolean open;
        final Handler handler;

        Route(String method, String path, boolean open, Handler handler) {
            this.method = method;
            this.open = open;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                names.add(m.group(1));
                m.appendReplacement(sb, "([^/]+)");
            }
            m.appendTail(sb);
            this.pattern = Pattern.compile(sb.toString());
        }
    }

    /** One call: merged query/body parameters, path parameters, uploads and the caller. */
    static final class Req {
        final String host;
        final Map<String, String> pathParams = new HashMap<>();
        final Map<String, List<Part>> files = new HashMap<>();
        JsonObject body = new JsonObject();
        JsonObject user;

        Req(String host) {
            this.host = host;
        }

        String p(String name) {
            return pathParams.get(name);
        }

        String s(String key) {
            return str(body, key);
        }

        int i(String key, int def) {
            return num(body, key, def);
        }

        boolean has(String key) {
            return body.has(key) && !body.get(key).isJsonNull() && !s(key).isEmpty();
        }

        String need(String key, String message) {
            if (!has(key)) throw new Fail(400, message);
            return s(key);
        }

        JsonObject me() {
            if (user == null) throw new Fail(403, "登录已失效，请重新登录");
            return user;
        }

        String uid() {
            return str(me(), "id");
        }

        /** The address the caller used, so links work whatever address reached us. */
        String base() {
            return "http://" + host + "/";
        }

        Part file(String name) {
            List<Part> list = files.get(name);
            return list == null || list.isEmpty() ? null : list.get(0);
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Route> routes = new ArrayList<>();
    final Db db;

    private StandInServer(int port) throws IOException {
        db = new Db(loadJson("statements.json"), loadJson("seed.json"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        UserRoutes.register(this);
        HouseRoutes.register(this);
        MatterRoutes.register(this);
        LockRoutes.register(this);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port (see {@link #port()}). */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        db.deleteFiles();
    }

    /** The last SMS code issued to this phone (login or verification, used or not), or null. */
    public String lastCode(String phone) {
        synchronized (db) {
            return db.lastCodes.get(phone);
        }
    }

    /** The back office's reply to a feedback (the app has no screen for it): the user then sees it as replied. */
    public void replyFeedback(String feedbackId, String text) {
        synchronized (db) {
            UserRoutes.reply(db, feedbackId, text);
        }
    }

    /** Starts on 10010 (or the port given as the first argument) and blocks. */
    public static void main(String[] args) throws InterruptedException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 10010);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Stand-in backend on http://127.0.0.1:" + server.port() + "/ (Ctrl+C stops it)");
        Thread.currentThread().join();
    }

    void on(String method, String path, Handler h) {
        routes.add(new Route(method, path, false, h));
    }

    void open(String method, String path, Handler h) {
        routes.add(new Route(method, path, true, h));
    }

    private void serve(HttpExchange ex) throws IOException {
        Raw out;
        try {
            out = dispatch(ex);
        } catch (Fail f) {
            out = envelope(f.status, f.getMessage(), "");
        } catch (Exception e) {
            e.printStackTrace();
            out = envelope(500, "服务器错误：" + e, "");
        }
        ex.getResponseHeaders().set("Content-Type", out.type);
        ex.sendResponseHeaders(out.status, out.body.length == 0 ? -1 : out.body.length);
        if (out.body.length > 0) ex.getResponseBody().write(out.body);
        ex.close();
    }

    private Raw dispatch(HttpExchange ex) throws Exception {
        String method = ex.getRequestMethod().toUpperCase();
        // The app asks for "//api/..." on some uploads, which URI would read as a host: use the raw target.
        String target = ex.getRequestURI().toString().replaceFirst("^[a-zA-Z]+://[^/]*", "");
        String path = URLDecoder.decode(target.replaceFirst("[?#].*", ""), "UTF-8").replaceAll("/+", "/").replaceAll("^/|/$", "");
        String host = ex.getRequestHeaders().getFirst("Host");
        Req r = new Req(host == null ? "127.0.0.1:" + port() : host);
        Route route = null;
        for (Route rt : routes) {
            Matcher m = rt.pattern.matcher(path);
            if (rt.method.equals(method) && m.matches()) {
                for (int i = 0; i < rt.names.size(); i++) r.pathParams.put(rt.names.get(i), m.group(i + 1));
                route = rt;
                break;
            }
        }
        if (route == null) return envelope(404, "接口不存在：" + method + " /" + path, "");
        readBody(ex, r);
        String token = ex.getRequestHeaders().getFirst("rtoken");
        Object data;
        synchronized (db) {
            if (token != null && !token.isEmpty()) r.user = db.userByToken(token);
            if (!route.open && r.user == null) return envelope(403, "登录已失效，请重新登录", "");
            db.tick();
            data = route.handler.handle(r);
        }
        if (data instanceof Raw) return (Raw) data;
        return envelope(200, "操作成功", data);
    }

    static Raw envelope(int status, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("httpStatus", status);
        o.addProperty("message", message);
        // Every String endpoint needs a non-null string, so nothing becomes "".
        o.add("data", data == null ? new JsonPrimitive("") : toJson(data));
        return Raw.json(200, o);
    }

    private static void readBody(HttpExchange ex, Req r) throws IOException {
        String target = ex.getRequestURI().toString();
        String query = target.contains("?") ? target.substring(target.indexOf('?') + 1).replaceFirst("#.*", "") : null;
        byte[] bytes = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        if (type.startsWith("multipart/")) {
            parseMultipart(bytes, ex.getRequestHeaders().getFirst("Content-Type"), r);
        } else if (type.contains("x-www-form-urlencoded")) {
            parseForm(new String(bytes, StandardCharsets.UTF_8), r.body);
        } else if (bytes.length > 0) {
            try {
                JsonElement e = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
                if (e.isJsonObject()) r.body = e.getAsJsonObject();
            } catch (RuntimeException ignored) {
                parseForm(new String(bytes, StandardCharsets.UTF_8), r.body);
            }
        }
        if (query != null) {
            JsonObject q = new JsonObject();
            parseForm(query, q);
            for (Map.Entry<String, JsonElement> e : q.entrySet()) if (!r.body.has(e.getKey())) r.body.add(e.getKey(), e.getValue());
        }
    }

    private static void parseForm(String text, JsonObject into) throws IOException {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.addProperty(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] bytes, String contentType, Req r) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(bytes, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < bytes.length && bytes[start] == '-' && bytes[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headEnd = indexOf(bytes, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(bytes, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(bytes, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(bytes, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                if (file.find()) {
                    r.files.computeIfAbsent(name.group(1), k -> new ArrayList<>()).add(new Part(file.group(1), content));
                } else {
                    r.body.addProperty(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static JsonObject loadJson(String name) throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream(name);
        if (in == null) {
            String dir = System.getProperty("standin.data", "stubs/server");
            Path p = Paths.get(dir, name);
            if (!Files.exists(p)) throw new IOException("stand-in data file not found: " + name + " (class path server/ or " + p.toAbsolutePath() + ")");
            in = Files.newInputStream(p);
        }
        try (InputStream stream = in) {
            return JsonParser.parseString(new String(readAll(stream), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    // ---- small JSON helpers shared by the route classes ----

    static String str(JsonObject o, String key) {
        if (o == null) return "";
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return "";
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isNumber() && p.getAsDouble() == Math.rint(p.getAsDouble())) return String.valueOf(p.getAsLong());
            return p.getAsString();
        }
        return e.toString();
    }

    static int num(JsonObject o, String key, int def) {
        try {
            String s = str(o, key).trim();
            return s.isEmpty() ? def : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static double dbl(JsonObject o, String key) {
        try {
            return Double.parseDouble(str(o, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Builds an object from key/value pairs: obj("id", "1", "n", 2). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], toJson(kv[i + 1]));
        return o;
    }

    static JsonElement toJson(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(toJson(x));
            return a;
        }
        return GSON.toJsonTree(v);
    }

    /** A page in the app's page-bean shape: current, pages, records, size, total, isAsc. */
    static JsonObject page(List<JsonObject> all, Req r) {
        int size = Math.max(1, r.i("limit", 20));
        int current = Math.max(1, r.i("page", 1));
        int total = all.size();
        int from = Math.min(total, (current - 1) * size);
        return obj("current", current, "pages", (total + size - 1) / size, "size", size, "total", total,
                "isAsc", false, "records", all.subList(from, Math.min(total, from + size)));
    }
}
