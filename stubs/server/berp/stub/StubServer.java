// A small working replacement of the app's REST server, written from the app's callers (net/Apis.kt): in-memory data from seed.json.
package berp.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    static final int SUC = 911000, TOKEN_MISS = 911010, TOKEN_TIMEOUT = 911011, TOKEN_ERROR = 911012;

    interface Handler { Object handle(Req r) throws Exception; }

    /** A failed call: answered as {code, message}. */
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
        Fail(String msg) { this(500, msg); }
    }

    static class Tok { String userId; long at; boolean ended; }

    static final Gson GSON = new Gson();
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("/mo/v1/login/manufacturer",
            "/mo/v1/manufacturer/register", "/common/global/sms/verification", "/common/global/resetPassword"));

    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> tables = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Tok> tokens = new HashMap<>();
    private final Map<String, String[]> sms = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final Random random = new Random();
    private final java.util.concurrent.atomic.AtomicInteger busy = new java.util.concurrent.atomic.AtomicInteger();
    private volatile long lastCall;
    private long nextId = 1000;
    private long tokenTtl = Long.getLong("berp.stub.tokenHours", 12) * 3600_000L;
    private HttpServer http;
    private ExecutorService pool;

    StubServer() {
        Accounts.register(this);
        Notices.register(this);
        Customers.register(this);
        Products.register(this);
        Orders.register(this);
        AfterSales.register(this);
        Workflows.register(this);
        Shared.register(this);
        Settings.register(this);
        seed();
    }

    // ---- public API used by the start and the tests ----

    /** Starts a server on 127.0.0.1 (port 0 = a free port) with the seed data. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.pool = Executors.newFixedThreadPool(4);
        s.http.setExecutor(s.pool);
        s.http.createContext("/", ex -> s.serve(ex));
        s.http.start();
        System.out.println("[stub] listening on http://127.0.0.1:" + s.port() + "/");
        return s;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** True when no call is being answered and none has come for this long. */
    public boolean quiet(long millis) { return busy.get() == 0 && System.currentTimeMillis() - lastCall >= millis; }

    /** The last SMS code sent to a mobile (the stand-in for the SMS gateway), or null. */
    public synchronized String smsCode(String mobile) { return lastSms.get(mobile); }

    /** Tokens older than this are answered with 911011. */
    public synchronized void setTokenTtl(long millis) { tokenTtl = millis; }

    /** Posts a server notice (e.g. type 6, a new version) to every user; returns its id. */
    public synchronized String postNotice(int type, String title, String content) {
        return notice(type, title, content, null, null, null);
    }

    /**
     * Adds a row that only the other side of the business makes (an agent application "agent",
     * shared folder "folder" / file "shareFile", shared-info record "sharedInfo", knowledge ...);
     * returns its id. An agent application also makes its type-5 notice.
     */
    public synchronized String add(String table, String json) {
        JsonObject row = JsonParser.parseString(json).getAsJsonObject();
        if (!row.has("createTime")) row.addProperty("createTime", now());
        if (table.equals("agent")) Settings.applied(this, row);
        else put(table, row);
        return str(row, "id");
    }

    /** What the server holds in a row (a copy), for checks that no screen shows; null if none. */
    public synchronized JsonObject row(String table, String id) {
        JsonObject o = find(table, id);
        return o == null ? null : o.deepCopy();
    }

    /**
     * The operator's review of a registration, which happens outside the app: approves it, makes the
     * registered company and its first user (account = the mobile, every authority) and sends the result by SMS.
     */
    public synchronized void approveRegistration(String mobile) {
        JsonObject reg = rows("registration", "mobile", mobile).get(0);
        reg.addProperty("status", 1);
        JsonObject c = put("company", o("name", str(reg, "name"), "mobile", mobile, "contactPerson", str(reg, "contactPerson"), "systemName", ""));
        JsonObject u = o("account", mobile, "mobile", mobile, "pwd", str(reg, "pwd"), "name", str(reg, "contactPerson"),
                "sex", 0, "working", 1, "imageUrl", "", "companyId", str(c, "id"));
        u.add("authorities", find("user", "31").get("authorities").deepCopy());
        put("user", u);
        System.out.println("[stub] SMS to " + mobile + ": " + str(reg, "name") + " 的注册申请已通过审核");
    }

    // ---- HTTP ----

    void on(String method, String path, Handler h) { routes.put(method + " " + path, h); }

    private void serve(HttpExchange ex) throws IOException {
        busy.incrementAndGet();
        try {
            answer(ex);
        } finally {
            lastCall = System.currentTimeMillis();
            busy.decrementAndGet();
        }
    }

    private void answer(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().trim().replaceAll("/\\s+(?=/)", ""), method = ex.getRequestMethod();
        JsonObject env;
        try {
            if (method.equals("GET") && path.startsWith("/files/")) {
                byte[] b;
                synchronized (this) { b = files.get(path.substring(7)); }
                if (b == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/octet-stream", b);
                return;
            }
            Req r = new Req(ex, path);
            Handler h = routes.get(method + " " + path);
            String open = path;
            if (h == null && path.lastIndexOf('/') > 0) {
                open = path.substring(0, path.lastIndexOf('/'));
                h = routes.get(method + " " + open + "/*");
                r.tail = path.substring(open.length() + 1);
            }
            synchronized (this) {
                try {
                    if (h == null) throw new Fail(404, "接口不存在: " + method + " " + path);
                    if (path.startsWith("/folder/") || path.startsWith("/recycleBin/")) fileHostToken(r);
                    else if (!OPEN.contains(open)) r.user = auth(r);
                    env = envelope(SUC, "操作成功", h.handle(r));
                } catch (Fail f) {
                    env = envelope(f.code, f.getMessage(), null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            env = envelope(500, "服务器错误: " + e, null);
        }
        System.out.println("[stub] " + method + " " + path + " -> " + env.get("code"));
        send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    private static JsonObject envelope(int code, String message, Object data) {
        JsonObject o = o("code", code, "message", message, "success", code == SUC);
        if (data != null) o.add("data", tree(data));
        return o;
    }

    private JsonObject auth(Req r) {
        String token = r.headers.getFirst("token");
        if (token == null || token.isEmpty()) throw new Fail(TOKEN_MISS, "缺少token，请重新登录");
        Tok t = tokens.get(token);
        if (t == null) throw new Fail(TOKEN_ERROR, "token错误，请重新登录");
        if (t.ended || System.currentTimeMillis() - t.at > tokenTtl) throw new Fail(TOKEN_TIMEOUT, "登录已过期，请重新登录");
        JsonObject u = find("user", t.userId);
        if (u == null) throw new Fail(TOKEN_ERROR, "token错误，请重新登录");
        return u;
    }

    /** The shared-file host checks its own fixed token (the first token header the call sets), not a login. */
    private static void fileHostToken(Req r) {
        if (!System.getProperty("berp.stub.fileToken", "YOUR_TOKEN").equals(r.headers.getFirst("token"))) throw new Fail(401, "token无效");
    }

    String newToken(String userId) {
        Tok t = new Tok();
        t.userId = userId;
        t.at = System.currentTimeMillis();
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(t.at);
        tokens.put(token, t);
        return token;
    }

    void endToken(Req r) {
        Tok t = tokens.get(r.headers.getFirst("token"));
        if (t != null) t.ended = true;
    }

    // ---- SMS gateway stand-in ----

    String sendSms(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000)), id = next();
        sms.put(id, new String[]{mobile, code});
        lastSms.put(mobile, code);
        System.out.println("[stub] SMS to " + mobile + ": code " + code);
        return id;
    }

    /** Checks an SMS code; mobile, when given, must be the one it was sent to. */
    void checkSms(String messageId, String code, String mobile) {
        String[] m = messageId == null ? null : sms.get(messageId);
        if (m == null || (mobile != null && !mobile.equals(m[0]))) throw new Fail("请先获取验证码");
        if (!m[1].equals(code)) throw new Fail("验证码错误");
        sms.remove(messageId);
    }

    // ---- uploads ----

    /**
     * Keeps each part named "file"; answers the paths, host/path without scheme. The name carries "oss-cn", as the
     * object store's paths do: the app keeps such paths as uploaded when a form is edited.
     */
    List<JsonObject> upload(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (Req.Part p : r.parts) {
            if (!p.name.equals("file")) continue;
            String name = "oss-cn-" + next() + "_" + (p.filename == null ? "file" : p.filename.replaceAll("[^A-Za-z0-9._-]", "_"));
            files.put(name, p.data);
            out.add(o("fullFilePath", "127.0.0.1:" + port() + "/files/" + name));
        }
        if (out.isEmpty()) throw new Fail("请选择文件");
        return out;
    }

    // ---- notices ----

    /** Makes a message for one user (userId) or for everyone (null). */
    String notice(int type, String title, String content, String bizId, String json, String userId) {
        JsonObject n = o("type", type, "title", title, "content", content, "createTime", now(), "read", 0);
        if (bizId != null) n.addProperty("bizId", bizId);
        if (json != null) n.addProperty("json", json);
        if (userId != null) n.addProperty("userId", userId);
        return str(put("message", n), "id");
    }

    // ---- tables ----

    String next() { return String.valueOf(nextId++); }

    Map<String, JsonObject> t(String table) { return tables.computeIfAbsent(table, k -> new LinkedHashMap<>()); }

    JsonObject put(String table, JsonObject row) {
        if (!row.has("id") || str(row, "id").isEmpty()) row.addProperty("id", next());
        t(table).put(str(row, "id"), row);
        return row;
    }

    JsonObject find(String table, String id) { return id == null ? null : t(table).get(id); }

    JsonObject get(String table, String id) {
        JsonObject o = find(table, id);
        if (o == null) throw new Fail("记录不存在");
        return o;
    }

    void del(String table, String id) {
        if (t(table).remove(id) == null) throw new Fail("记录不存在");
    }

    List<JsonObject> rows(String table) { return new ArrayList<>(t(table).values()); }

    List<JsonObject> rows(String table, String key, String value) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : t(table).values()) if (str(o, key).equals(value)) l.add(o);
        return l;
    }

    static <T> List<T> newestFirst(List<T> l) { Collections.reverse(l); return l; }

    /** Sets creator and time on a new row. */
    JsonObject stamp(JsonObject row, Req r) {
        row.addProperty("createUserId", str(r.user, "id"));
        row.addProperty("createUserName", str(r.user, "name"));
        row.addProperty("createTime", now());
        return row;
    }

    /** Copies the named parameters the app sent (JSON values keep their type). */
    static JsonObject fill(JsonObject row, Req r, String... keys) {
        for (String k : keys) {
            JsonElement v = r.el(k);
            if (v != null) row.add(k, v);
        }
        return row;
    }

    /** One page: current (1-based) with size or limit; answers rows and total. */
    static JsonObject page(Req r, List<JsonObject> all) {
        int cur = Math.max(1, r.i("current", 1)), size = r.i("size", r.i("limit", 10));
        int from = Math.min(all.size(), (cur - 1) * size), to = Math.min(all.size(), from + size);
        return o("rows", all.subList(from, to), "total", all.size(), "current", cur, "size", size);
    }

    static boolean like(JsonObject row, String search, String... keys) {
        if (search == null || search.isEmpty()) return true;
        for (String k : keys) if (str(row, k).contains(search)) return true;
        return false;
    }

    // ---- JSON helpers ----

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], tree(kv[i + 1]));
        return o;
    }

    static JsonElement tree(Object v) {
        return v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v);
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String k) {
        try { return Integer.parseInt(str(o, k).trim()); } catch (NumberFormatException e) { return 0; }
    }

    static BigDecimal dec(String s) {
        try { return new BigDecimal(s.trim()); } catch (RuntimeException e) { return BigDecimal.ZERO; }
    }

    static String plain(BigDecimal d) { return d.stripTrailingZeros().toPlainString(); }

    static List<String> strs(JsonObject o, String k) {
        List<String> l = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(k);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) if (!x.isJsonNull()) l.add(x.getAsString());
        return l;
    }

    static JsonArray list(List<?> l) { return tree(l).getAsJsonArray(); }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static long time(String s) {
        try { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime(); } catch (Exception e) { return 0; }
    }

    // ---- seed ----

    private void seed() {
        try (InputStream in = StubServer.class.getResourceAsStream("/berp/stub/seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json not on the class path");
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
                List<JsonElement> rows = new ArrayList<>();
                if (e.getValue().isJsonArray()) for (JsonElement x : e.getValue().getAsJsonArray()) rows.add(x);
                else rows.add(e.getValue());
                for (JsonElement x : rows) {
                    JsonObject row = x.getAsJsonObject();
                    if (!row.has("createTime")) row.addProperty("createTime", now());
                    put(e.getKey(), row);
                    try { nextId = Math.max(nextId, Long.parseLong(str(row, "id")) + 1); } catch (NumberFormatException ignored) { }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (JsonObject w : rows("wfSetting")) Workflows.settingAdded(this, w);
    }

    /** One request: query, form, multipart and JSON body parameters, the caller's user. */
    static class Req {
        static class Part { String name, filename; byte[] data; }

        final Map<String, List<String>> params = new LinkedHashMap<>();
        final List<Part> parts = new ArrayList<>();
        final com.sun.net.httpserver.Headers headers;
        final String remote;
        JsonElement body;
        JsonObject user;
        String tail;

        Req(HttpExchange ex, String path) throws IOException {
            headers = ex.getRequestHeaders();
            remote = ex.getRemoteAddress().getAddress().getHostAddress();
            parse(ex.getRequestURI().getRawQuery());
            byte[] b = readAll(ex.getRequestBody());
            String type = headers.getFirst("Content-Type") == null ? "" : headers.getFirst("Content-Type");
            if (type.startsWith("multipart/")) multipart(b, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            else if (type.startsWith("application/x-www-form-urlencoded")) parse(new String(b, StandardCharsets.UTF_8));
            else if (b.length > 0) body = JsonParser.parseString(new String(b, StandardCharsets.UTF_8));
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
            return o.toByteArray();
        }

        private void parse(String q) throws IOException {
            if (q == null || q.isEmpty()) return;
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
                params.computeIfAbsent(k, x -> new ArrayList<>()).add(i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }

        private void multipart(byte[] b, String boundary) {
            String all = new String(b, StandardCharsets.ISO_8859_1);
            for (String chunk : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int h = chunk.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = new String(chunk.substring(0, h).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                String data = chunk.substring(h + 4);
                if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
                Part p = new Part();
                p.name = attr(head, "name");
                p.filename = attr(head, "filename");
                p.data = data.getBytes(StandardCharsets.ISO_8859_1);
                if (p.filename != null) parts.add(p);
                else params.computeIfAbsent(p.name, x -> new ArrayList<>()).add(new String(p.data, StandardCharsets.UTF_8));
            }
        }

        private static String attr(String head, String name) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        /** A parameter as sent: a query or form value, or a field of the JSON body. */
        JsonElement el(String k) {
            List<String> v = params.get(k);
            if (v != null) return tree(v.size() == 1 ? v.get(0) : v);
            if (body != null && body.isJsonObject() && body.getAsJsonObject().has(k)) return body.getAsJsonObject().get(k);
            return null;
        }

        String s(String k) {
            JsonElement e = el(k);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        String s(String k, String def) { String v = s(k); return v == null ? def : v; }

        /** A non-empty parameter, or a failure with the given message. */
        String need(String k, String msg) {
            String v = s(k);
            if (v == null || v.trim().isEmpty()) throw new Fail(msg);
            return v.trim();
        }

        String need(String k) { return need(k, "缺少参数 " + k); }

        int i(String k, int def) {
            try { return Integer.parseInt(s(k).trim()); } catch (RuntimeException e) { return def; }
        }

        /** A list parameter: a repeated form key or a JSON array. */
        List<String> list(String k) {
            List<String> v = params.get(k);
            if (v != null) return v;
            return body != null && body.isJsonObject() ? strs(body.getAsJsonObject(), k) : new ArrayList<>();
        }

        JsonObject obj() { return body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject(); }

        String uid() { return str(user, "id"); }
    }
}
