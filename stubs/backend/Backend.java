/*
 * Stand-in backend for the app's tests and start command: an in-memory HTTP server (JDK HttpServer)
 * for the service API (/api/<Name>) and the app backend (/backend/app/<Name>), seeded from backend/seed.json.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public final class Backend {
    public static final String[] PRODUCTS = {"HinetHicare", "MobileHicare", "HinetHisecure", "MobileHisecure", "HinetOtm"};
    private static final long ACCESS_TTL = 60 * 60 * 1000L, REFRESH_TTL = 30 * 24 * 60 * 60 * 1000L;
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter NOTICE_DAY = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    private static Backend instance;

    private final HttpServer server;
    // whole numbers in stored member records read back as Integer (not Gson's default Double)
    private final Gson gson = new GsonBuilder().setObjectToNumberStrategy(in -> {
        String n = in.nextString();
        return n.matches("-?\\d{1,9}") ? (Number) Integer.valueOf(n) : (Number) Double.valueOf(n);
    }).create();
    private final SecureRandom random = new SecureRandom();
    // State, rebuilt by reset(): product -> account -> account record (see seed.json)
    private final Map<String, Map<String, JsonObject>> accounts = new HashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>();
    private final Map<String, Map<String, Object>> members = new HashMap<>();
    private final Set<String> refused = new HashSet<>();
    private JsonObject lines, app;

    private record Token(String product, String account, long expires) {}

    /** A non-2xx answer {"message": …}. */
    static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private Backend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    // ---- public API for the tests and the start command ----

    public static synchronized Backend start() {
        if (instance == null) {
            try {
                Backend backend = new Backend();
                backend.reset();
                backend.server.start();
                instance = backend;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("api.host", instance.url());
        }
        return instance;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Re-seeds every account, line and backend entry from seed.json, and drops all tokens and member records. */
    public synchronized void reset() {
        JsonObject seed;
        try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IllegalStateException("backend/seed.json not on the class path");
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        addDates(seed, LocalDate.now());
        accounts.clear();
        for (String product : PRODUCTS) {
            Map<String, JsonObject> byAccount = new HashMap<>();
            for (JsonElement e : seed.getAsJsonObject("accounts").getAsJsonArray(product)) {
                byAccount.put(Json.str(e.getAsJsonObject(), "account"), e.getAsJsonObject());
            }
            accounts.put(product, byAccount);
        }
        lines = seed.getAsJsonObject("lines");
        app = seed.getAsJsonObject("app");
        accessTokens.clear();
        refreshTokens.clear();
        members.clear();
        refused.clear();
    }

    /** Returns {access, refresh} as a login of that account would. */
    public synchronized String[] issueTokens(String product, String account) {
        String access = newToken(), refresh = newToken();
        long now = System.currentTimeMillis();
        accessTokens.put(access, new Token(product, account, now + ACCESS_TTL));
        refreshTokens.put(refresh, new Token(product, account, now + REFRESH_TTL));
        return new String[]{access, refresh};
    }

    public synchronized void expireAccessTokens(String account) {
        accessTokens.replaceAll((k, t) -> t.account().equals(account) ? new Token(t.product(), t.account(), 0) : t);
    }

    public synchronized void revokeRefreshTokens(String account) {
        refreshTokens.values().removeIf(t -> t.account().equals(account));
    }

    /** state: "subscribed" | "unsubscribed" | "passwd_modified". */
    public synchronized void setSubscription(String product, String account, String state) {
        account(product, account).addProperty("subscription", state);
    }

    /** Calls whose path ends in that name answer 503 until the next reset. */
    public synchronized void refuse(String name) {
        refused.add(name);
    }

    public synchronized void removeLine(String address) {
        lines.remove(address);
    }

    /** The last RecordMember body received from that device, or null. */
    public synchronized Map<String, Object> memberRecord(String deviceId) {
        return members.get(deviceId);
    }

    public static void main(String[] args) {
        System.out.println(start().url());
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (refused.contains(path.substring(path.lastIndexOf('/') + 1))) throw new ApiError(503, "unavailable");
            if (path.startsWith("/api/")) {
                sendJson(ex, 200, service(path.substring(5), ex));
            } else if (path.startsWith("/backend/app/img/")) {
                sendImage(ex, path.substring(17));
            } else if (path.startsWith("/backend/app/")) {
                sendJson(ex, 200, appBackend(path.substring(13), ex));
            } else {
                throw new ApiError(404, "not found");
            }
        } catch (ApiError e) {
            if (e.status == 401) ex.getResponseHeaders().set("WWW-Authenticate", "Bearer");
            sendJson(ex, e.status, Json.message(e.getMessage()));
        } catch (RuntimeException e) {
            sendJson(ex, 400, Json.message("bad request"));
        }
    }

    private void sendJson(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** A plain one-colour placeholder picture, its colour taken from the file name. */
    private void sendImage(HttpExchange ex, String file) throws IOException {
        if (!file.matches("[\\w.-]+\\.png")) throw new ApiError(404, "not found");
        BufferedImage image = new BufferedImage(120, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((file.hashCode() & 0xff) / 255f, 0.5f, 0.9f));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static String remote(HttpExchange ex) {
        return ex.getRemoteAddress().getAddress().getHostAddress();
    }

    /** http://<Host header> (falls back to this server's address). */
    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null || host.isBlank() ? url() : "http://" + host;
    }

    // ---- service API: /api/<Product><Operation> ----

    private JsonObject service(String name, HttpExchange ex) throws IOException {
        String product = null;
        for (String p : PRODUCTS) if (name.startsWith(p)) product = p;
        if (product == null) throw new ApiError(404, "not found");
        String op = name.substring(product.length());
        String key = product.startsWith("Mobile") ? "mobile" : "hn";
        JsonObject body = body(ex);
        if (op.equals("Login")) return login(product, key, body, remote(ex));
        if (op.equals("RefreshToken")) return refresh(product, key, body);

        String account = Json.str(body, key);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Token token = auth != null && auth.startsWith("Bearer ") ? accessTokens.get(auth.substring(7)) : null;
        if (token == null || !token.product().equals(product) || !token.account().equals(account)
                || token.expires() < System.currentTimeMillis()) {
            throw new ApiError(401, "Unauthenticated.");
        }
        JsonObject acc = account(product, account);
        if (op.equals("Subscribe")) return subscribe(Json.str(acc, "subscription"));
        JsonObject setting = body.has("setting") && body.get("setting").isJsonObject() ? body.getAsJsonObject("setting") : new JsonObject();
        JsonObject reply = ServiceApi.call(product.replaceFirst("^(Hinet|Mobile)", ""), op, acc, setting, remote(ex));
        if (reply == null) throw new ApiError(404, "not found");
        return reply;
    }

    private JsonObject login(String product, String key, JsonObject body, String remote) {
        String account;
        if (product.endsWith("Hisecure")) {
            JsonObject line = lines.has(remote) ? lines.getAsJsonObject(remote) : null;
            account = line == null ? "" : Json.str(line, key);
            if (account.isEmpty()) throw new ApiError(400, "no line");
        } else {
            account = Json.str(body, key);
        }
        JsonObject acc = accounts.get(product).get(account);
        if (acc == null || (acc.has("passwd") && !Json.str(acc, "passwd").equals(Json.str(body, "passwd")))) {
            throw new ApiError(400, "login failed");
        }
        if (Json.str(acc, "subscription").equals("unsubscribed")) throw new ApiError(400, "subscription invalid");
        acc.addProperty("subscription", "subscribed"); // logging in again settles a modified password
        JsonObject reply = new JsonObject();
        reply.addProperty(key, account);
        return tokenReply(reply, product, account, acc);
    }

    private JsonObject refresh(String product, String key, JsonObject body) {
        String account = Json.str(body, key);
        Token old = refreshTokens.remove(Json.str(body, "refresh_token"));
        if (old == null || !old.product().equals(product) || !old.account().equals(account)
                || old.expires() < System.currentTimeMillis() || !accounts.get(product).containsKey(account)) {
            throw new ApiError(401, "The refresh token is invalid.");
        }
        return tokenReply(new JsonObject(), product, account, account(product, account));
    }

    private JsonObject tokenReply(JsonObject reply, String product, String account, JsonObject acc) {
        String[] pair = issueTokens(product, account);
        JsonObject data = new JsonObject();
        data.addProperty("access_token", pair[0]);
        data.addProperty("refresh_token", pair[1]);
        reply.addProperty("utag", Json.str(acc, "utag"));
        reply.add("data", data);
        return reply;
    }

    private static JsonObject subscribe(String state) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.addProperty("result", state.equals("subscribed"));
        reply.addProperty("message", state.equals("passwd_modified") ? "Password Modified." : "Query Successful.");
        return reply;
    }

    private JsonObject account(String product, String account) {
        Map<String, JsonObject> byAccount = accounts.get(product);
        JsonObject acc = byAccount == null ? null : byAccount.get(account);
        if (acc == null) throw new ApiError(400, "no such account");
        return acc;
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    // ---- app backend: /backend/app/<Name> ----

    private JsonElement appBackend(String name, HttpExchange ex) throws IOException {
        String base = base(ex) + "/backend/app/img/";
        switch (name) {
            case "RecordMember": {
                JsonObject body = body(ex);
                members.put(Json.str(body, "deviceId"), gson.fromJson(body, new TypeToken<Map<String, Object>>() {}.getType()));
                JsonObject reply = new JsonObject();
                reply.addProperty("success", true);
                return reply;
            }
            case "UserGuide": {
                String last = query(ex, "lastTime");
                JsonArray out = new JsonArray();
                for (JsonElement e : app.getAsJsonArray("guides")) {
                    String time = Json.str(e.getAsJsonObject(), "time");
                    if (time.compareTo(last) > 0 || last.isEmpty()) {
                        out.add(Json.obj("src", base + Json.str(e.getAsJsonObject(), "image")));
                    }
                }
                return out;
            }
            case "PopUpAds": {
                JsonArray out = new JsonArray();
                for (JsonElement e : app.getAsJsonArray("ads")) {
                    if (out.size() == 3) break;
                    JsonObject ad = Json.obj("src", base + Json.str(e.getAsJsonObject(), "image"));
                    ad.addProperty("link", Json.str(e.getAsJsonObject(), "link"));
                    out.add(ad);
                }
                return out;
            }
            case "NoticeInfoSecurity": case "NoticeSystemPush": case "NoticeGoodNews": {
                JsonArray out = new JsonArray();
                for (JsonElement e : app.getAsJsonObject("notices").getAsJsonArray(name.substring(6))) {
                    JsonObject n = e.getAsJsonObject(), o = Json.obj("id", Json.str(n, "id"));
                    o.addProperty("title", Json.str(n, "title"));
                    o.addProperty("createdAt", LocalDate.parse(Json.str(n, "date"), DAY).format(NOTICE_DAY));
                    o.add("contentSet", n.get("contentSet"));
                    if (n.has("images")) {
                        JsonArray images = new JsonArray();
                        n.getAsJsonArray("images").forEach(i -> images.add(base + i.getAsString()));
                        o.add("imageSet", images);
                    }
                    if (n.has("link")) o.add("link", n.get("link"));
                    out.add(o);
                }
                return out;
            }
            default:
                throw new ApiError(404, "not found");
        }
    }

    /** A query parameter, decoded; "" when absent. */
    private static String query(HttpExchange ex, String name) {
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equals(name)) return kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8).trim();
            }
        }
        return "";
    }

    /** Gives every seeded object with "daysAgo" a "date" (yyyyMMdd) that many days before today. */
    private static void addDates(JsonElement e, LocalDate today) {
        if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(c -> addDates(c, today));
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("daysAgo")) o.addProperty("date", today.minusDays(o.get("daysAgo").getAsLong()).format(DAY));
            o.entrySet().forEach(c -> addDates(c.getValue(), today));
        }
    }
}
