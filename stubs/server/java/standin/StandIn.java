// Stand-in for the app's servers, for the tests and the example run: the config CDN (cdn.example), the login
// servers (config.example), the coupon API, checkip.justwatch.com (HTTPS on 443) and a premium DNS server's
// subscribe API (HTTP on 8000), all on this machine, answering from the data files in stubs/server/data.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts once per JVM (start() is idempotent, also across class loaders); state (redeemed coupons, coupons added
 * by a test, subscribed addresses) is kept in memory and cleared by reset().
 */
public final class StandIn {
    private static final String RUNNING = "standin.running";
    private static final char[] PASSWORD = "standin".toCharArray();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<String, LocalDate> couponExpiry = new ConcurrentHashMap<>();
    private static final Map<String, String> couponUsedBy = new ConcurrentHashMap<>();
    private static final Map<String, Instant> subscribed = new ConcurrentHashMap<>();

    private StandIn() {
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stand-in: HTTPS on " + httpsPort() + ", HTTP on " + httpPort() + " (" + System.getProperty(RUNNING) + ")");
        new CountDownLatch(1).await();
    }

    /** Starts both servers, unless they already run in this JVM (any class loader) or hold the ports. */
    public static synchronized void start() {
        if (System.getProperty(RUNNING) != null) {
            return;
        }
        try {
            loadCoupons();
            HttpsServer https = HttpsServer.create();
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            HttpServer http = HttpServer.create();
            try {
                https.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpsPort()), 0);
                http.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort()), 0);
            } catch (BindException e) {
                https.stop(0);
                http.stop(0);
                System.setProperty(RUNNING, "elsewhere");
                return;
            }
            https.createContext("/", StandIn::https);
            http.createContext("/", StandIn::http);
            https.setExecutor(Executors.newCachedThreadPool(StandIn::daemon));
            http.setExecutor(Executors.newCachedThreadPool(StandIn::daemon));
            // Started from a daemon thread, whose daemon status the servers' dispatcher threads inherit: the
            // stand-in never keeps a test or example JVM alive.
            Thread starter = daemon(() -> {
                https.start();
                http.start();
            });
            starter.start();
            starter.join();
            System.setProperty(RUNNING, "here");
        } catch (Exception e) {
            throw new IllegalStateException("stand-in could not start: " + e, e);
        }
    }

    /** Forgets redeemed and added coupons (back to the data file) and subscribed addresses, in whichever instance runs. */
    public static void reset() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + httpPort() + "/reset").openConnection();
        connection.setRequestMethod("POST");
        if (connection.getResponseCode() != 200) {
            throw new IOException("stand-in reset failed: " + connection.getResponseCode());
        }
        connection.disconnect();
    }

    private static int httpsPort() {
        return Integer.getInteger("standin.httpsPort", 443);
    }

    private static int httpPort() {
        return Integer.getInteger("standin.httpPort", 8000);
    }

    private static Thread daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "standin");
        thread.setDaemon(true);
        return thread;
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("standin.keystore", "target/standin.p12")))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        // The first provider's TLS: under Robolectric that is Conscrypt, with which the JDK's own TLS fails.
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static Path data(String name) {
        return Paths.get(System.getProperty("standin.data", "stubs/server/data"), name);
    }

    /** Data files are JSON with a leading // comment, which Gson's lenient parser skips. */
    private static JsonElement json(String name) throws IOException {
        return JsonParser.parseString(Files.readString(data(name)));
    }

    private static void loadCoupons() throws IOException {
        couponExpiry.clear();
        couponUsedBy.clear();
        for (JsonElement element : json("coupons.json").getAsJsonArray()) {
            JsonObject coupon = element.getAsJsonObject();
            String code = coupon.get("code").getAsString();
            couponExpiry.put(code, LocalDate.parse(coupon.get("expires").getAsString()));
            if (coupon.has("used_by")) {
                couponUsedBy.put(code, coupon.get("used_by").getAsString());
            }
        }
    }

    // ---- HTTPS: routed by host name and path ----

    private static void https(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        String route = ex.getRequestMethod() + " " + host + path;
        try {
            if (route.equals("GET cdn.example/api/dns_config.json")) {
                reply(ex, 200, json("dns_config.json"));
            } else if (route.equals("GET cdn.example/api/public_dns.json")) {
                reply(ex, 200, json("public_dns.json"));
            } else if (route.equals("POST cdn.example/api/coupon.php")) {
                coupon(ex, form(ex));
            } else if (route.matches("GET cdn\\.example/pages/[\\w-]+\\.html") && Files.exists(data(path.substring(1)))) {
                send(ex, 200, "text/html; charset=utf-8", Files.readString(data(path.substring(1))));
            } else if (route.equals("GET config.example/api/dns.json")) {
                JsonElement servers = json("login_servers.json");
                servers.getAsJsonArray().forEach(server -> server.getAsJsonObject().remove("accounts"));
                JsonObject appUrl = new JsonObject();
                appUrl.add("app_dns", servers);
                reply(ex, 200, object("app_url", appUrl));
            } else if (route.startsWith("POST config.example/") && path.endsWith("/player_api.php")) {
                login(ex, "https://" + host + path.substring(0, path.length() - "/player_api.php".length()), form(ex));
            } else if (route.equals("GET checkip.justwatch.com/")) {
                String ip = ex.getRemoteAddress().getAddress().getHostAddress();
                String country = "UNKNOWN";
                for (Map.Entry<String, JsonElement> prefix : json("geo.json").getAsJsonObject().entrySet()) {
                    if (ip.startsWith(prefix.getKey())) {
                        country = prefix.getValue().getAsString();
                    }
                }
                JsonObject answer = object("ip", ip);
                answer.addProperty("country", country);
                reply(ex, 200, answer);
            } else {
                reply(ex, 404, object("error", "Not found: " + route));
            }
        } catch (RuntimeException e) {
            reply(ex, 400, object("error", "Bad request: " + e));
        }
    }

    private static void login(HttpExchange ex, String serverUrl, Map<String, String> form) throws IOException {
        for (JsonElement element : json("login_servers.json").getAsJsonArray()) {
            JsonObject server = element.getAsJsonObject();
            if (!server.get("url").getAsString().replaceFirst("/+$", "").equals(serverUrl)) {
                continue;
            }
            for (JsonElement account : server.getAsJsonArray("accounts")) {
                JsonObject user = account.getAsJsonObject().deepCopy();
                if (user.get("username").getAsString().equals(form.get("username"))
                        && user.get("password").getAsString().equals(form.get("password"))) {
                    user.addProperty("auth", 1);
                    user.addProperty("message", "Welcome to " + server.get("dns_title").getAsString());
                    user.addProperty("active_cons", "0");
                    ZonedDateTime now = ZonedDateTime.now();
                    JsonObject info = object("url", ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", ""));
                    info.addProperty("port", String.valueOf(ex.getLocalAddress().getPort()));
                    info.addProperty("https_port", String.valueOf(ex.getLocalAddress().getPort()));
                    info.addProperty("server_protocol", "https");
                    info.addProperty("timezone", ZoneId.systemDefault().getId());
                    info.addProperty("timestamp_now", now.toEpochSecond());
                    info.addProperty("time_now", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                    JsonObject answer = new JsonObject();
                    answer.add("user_info", user);
                    answer.add("server_info", info);
                    reply(ex, 200, answer);
                    return;
                }
            }
            reply(ex, 401, object("user_info", object("auth", 0)));
            return;
        }
        reply(ex, 404, object("error", "No login server at " + serverUrl));
    }

    /** Both config URLs (coupen_redeem_api, coupen_check_api) land here; the form's type decides. */
    private static void coupon(HttpExchange ex, Map<String, String> form) throws IOException {
        String type = form.getOrDefault("type", "");
        String mac = form.getOrDefault("mac_id", "");
        LocalDate today = LocalDate.now();
        if (type.equals("verify")) {
            boolean holds = couponUsedBy.entrySet().stream()
                    .anyMatch(e -> e.getValue().equals(mac) && !today.isAfter(couponExpiry.get(e.getKey())));
            couponReply(ex, holds, holds ? "Coupon verified" : "No valid coupon on this device");
        } else if (type.equals("reedem")) {
            String code = form.getOrDefault("coupen_code", "").trim();
            LocalDate expiry = couponExpiry.get(code);
            if (expiry == null) {
                couponReply(ex, false, "Coupon code invalid");
            } else if (today.isAfter(expiry)) {
                couponReply(ex, false, "Coupon code expired");
            } else {
                String holder = couponUsedBy.putIfAbsent(code, mac);
                boolean free = holder == null || holder.equals(mac);
                couponReply(ex, free, free ? "Coupon code applied successfully" : "Coupon code already used on another device");
            }
        } else {
            couponReply(ex, false, "Unknown request type: " + type);
        }
    }

    private static void couponReply(HttpExchange ex, boolean success, String message) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", success);
        answer.addProperty("msg", message);
        reply(ex, 200, answer);
    }

    // ---- HTTP on 8000: the premium DNS server's subscriptions (any host name) ----

    private static void http(HttpExchange ex) throws IOException {
        String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
        try {
            if (route.equals("POST /subscribe")) {
                JsonObject body = JsonParser.parseString(body(ex)).getAsJsonObject();
                Matcher days = Pattern.compile("(\\d+)\\s*days?").matcher(body.get("Time").getAsString());
                if (!days.find()) {
                    reply(ex, 400, object("Status", "Invalid Time"));
                    return;
                }
                // "0 days" comes from a free server (trial 0): subscribed with no end.
                int count = Integer.parseInt(days.group(1));
                subscribed.put(body.get("IP").getAsString(), count == 0 ? Instant.MAX : Instant.now().plus(count, ChronoUnit.DAYS));
                reply(ex, 200, object("Status", "Successfully"));
            } else if (route.equals("POST /unsubscribe")) {
                String ip = JsonParser.parseString(body(ex)).getAsJsonObject().get("IP").getAsString();
                boolean known = subscribed.remove(ip) != null;
                reply(ex, known ? 200 : 404, object("Status", known ? "Successfully" : "IP not subscribed"));
            } else if (route.equals("GET /subscribed")) {
                subscribed.values().removeIf(until -> until.isBefore(Instant.now()));
                JsonObject answer = new JsonObject();
                subscribed.forEach((ip, until) -> answer.addProperty(ip, until == Instant.MAX ? "never" : until.toString()));
                reply(ex, 200, answer);
            } else if (route.equals("POST /coupon")) {
                // Only tests send this: the data file holds no code that a device can redeem.
                JsonObject coupon = JsonParser.parseString(body(ex)).getAsJsonObject();
                couponExpiry.put(coupon.get("code").getAsString(), LocalDate.parse(coupon.get("expires").getAsString()));
                reply(ex, 200, object("Status", "Successfully"));
            } else if (route.equals("POST /reset")) {
                loadCoupons();
                subscribed.clear();
                reply(ex, 200, object("Status", "Successfully"));
            } else {
                reply(ex, 404, object("Status", "Not found: " + route));
            }
        } catch (RuntimeException e) {
            reply(ex, 400, object("Status", "Bad request: " + e));
        }
    }

    // ---- request and reply helpers ----

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Fields of a multipart/form-data body (OkHttp MultipartBody.FORM) or of a url-encoded one. */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String body = body(ex);
        Map<String, String> fields = new HashMap<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (boundary.find()) {
            for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (split >= 0 && name.find() && name.start() < split) {
                    String value = part.substring(split + 4);
                    fields.put(name.group(1), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
                }
            }
        } else {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return fields;
    }

    private static JsonObject object(String key, Object value) {
        JsonObject object = new JsonObject();
        object.add(key, value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        return object;
    }

    private static void reply(HttpExchange ex, int code, JsonElement answer) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(answer));
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        if (!Boolean.getBoolean("standin.quiet")) {
            System.out.println("stand-in: " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host")
                    + ex.getRequestURI().getPath() + " -> " + code);
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
