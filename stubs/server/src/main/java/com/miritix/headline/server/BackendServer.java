package com.miritix.headline.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's backend, which can't be had: a small working server on the JDK's
 * HttpServer with Gson, state in memory, seed content from seed.json beside it.
 * Requests follow the app's protocol (AES param and rcs signature); replies are {code, msg, data}.
 * To add an endpoint: write a method {@code JsonObject name(Request req)} and register it in the
 * constructor with {@code route("path", this::name)}.
 */
public final class BackendServer {

    /** One endpoint: gets a checked request, returns the reply body. */
    @FunctionalInterface
    public interface Handler {
        JsonObject handle(Request req) throws Exception;
    }

    /** A request whose rcs signature has been checked and whose param has been decrypted. */
    public static final class Request {
        public final HttpExchange exchange;
        public final String path;
        public final String imei;
        public final String pkg;
        public final String jwt;
        public final String reqVersion;
        public final Map<String, String> form;
        /** The decrypted param; empty when the request carried none. */
        public final JsonObject param;

        Request(HttpExchange exchange, String path, String imei, String pkg,
                Map<String, String> form, JsonObject param) {
            this.exchange = exchange;
            this.path = path;
            this.imei = imei;
            this.pkg = pkg;
            this.jwt = header(exchange, "jwt");
            this.reqVersion = header(exchange, "reqVersion");
            this.form = form;
            this.param = param;
        }
    }

    /** The user record; field names are those of the app's UserInfo. */
    public static final class User {
        public int uid;
        public String name;
        public String icon;
        public String birthday;
        public int gender;
        public String country;
        public String sign;
        public String email;
        public int area;
        public String token;
        public int gold;
        public int status;
        public int age;
        public String qrCode;
        public boolean isGip;
        public String regUrl;
        public String phone;
        /** The device this user was created for; not sent. */
        public transient String device;
        /** What was paid into gold, newest last (UserEndpoints lists it as the income log); not sent. */
        public final transient List<Map<String, Object>> rewardLog = new ArrayList<>();
    }

    /** Thrown by helpers to answer at once with the given reply. */
    public static final class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final JsonObject reply;

        public Refused(int code, String msg) {
            super(msg);
            this.reply = reply(code, msg, null);
        }
    }

    public static final Gson GSON = new Gson();
    private static final String IV = "A-16-Byte-String";
    private static final String HOST = "127.0.0.1";

    private final String key;
    private final JsonObject seed;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Set<String> openRoutes = ConcurrentHashMap.newKeySet();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, User> usersByDevice = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUid;
    private HttpServer server;

    private BackendServer(String key) {
        if (key == null || key.getBytes(StandardCharsets.UTF_8).length != 16) {
            throw new IllegalArgumentException("headline.key must be 16 characters");
        }
        this.key = key;
        this.seed = loadSeed();
        this.nextUid = seed.getAsJsonObject("user").get("firstUid").getAsInt();

        route("device/auth", this::deviceAuth);
        route("app/check/version", this::checkVersion);
        route("advertising/glkj/load", this::gallopAds);
        WalletEndpoints.register(this);
        NewsEndpoints.register(this);
        VideoEndpoints.register(this);
        CommunityEndpoints.register(this);
        InviteEndpoints.register(this);
        UserEndpoints.register(this);
        MainEndpoints.register(this);
        MissionEndpoints.register(this);
        SearchEndpoints.register(this);
    }

    /** Starts on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(int port, String key) {
        BackendServer backend = new BackendServer(key);
        try {
            backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        backend.server.createContext("/", backend::dispatch);
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://" + HOST + ":" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the server for the app: -Dheadline.key (required), -Dheadline.port (default 8083). */
    public static void main(String[] args) {
        String key = System.getProperty("headline.key");
        if (key == null || key.isEmpty()) {
            System.err.println("headline.key is required (16 characters)");
            System.exit(2);
        }
        BackendServer backend = start(Integer.getInteger("headline.port", 8083), key);
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        System.out.println(backend.baseUrl());
    }

    // ---- routing and helpers for endpoints ----

    /** Adds or replaces an endpoint; "/news/x" and "news/x" are the same path. */
    public void route(String path, Handler handler) {
        routes.put(normalize(path), handler);
    }

    /**
     * An endpoint the app calls without rct/rcs headers: no signature check and no param; the raw
     * body is the exchange's attribute "body".
     */
    public void routeOpen(String path, Handler handler) {
        route(path, handler);
        openRoutes.add(normalize(path));
    }

    /** The endpoint registered for a path, or null. */
    public Handler handler(String path) {
        return routes.get(normalize(path));
    }

    /** The live seed content (tests may change it, e.g. the latest version). */
    public JsonObject seed() {
        return seed;
    }

    public static JsonObject reply(int code, String msg, Object data) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("msg", msg);
        if (data != null) {
            out.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        }
        return out;
    }

    /** Decrypts a param field to its JSON object; empty when absent, refused when it fails. */
    public JsonObject decryptParam(String param) {
        if (param == null || param.isEmpty()) {
            return new JsonObject();
        }
        try {
            return JsonParser.parseString(decrypt(param)).getAsJsonObject();
        } catch (Exception e) {
            throw new Refused(0, "invalid param");
        }
    }

    /** The user whose token the request carries, or null. */
    public synchronized User currentUser(Request req) {
        return req.jwt == null ? null : usersByToken.get(req.jwt);
    }

    /** The user holding this token, or null (tests use it to set a balance). */
    public synchronized User userByToken(String token) {
        return usersByToken.get(token);
    }

    /** The user with this uid, or null. */
    public synchronized User userByUid(int uid) {
        for (User u : usersByToken.values()) {
            if (u.uid == uid) {
                return u;
            }
        }
        return null;
    }

    /** A new user with the next uid and a fresh token, kept by its token (accounts that sign in). */
    public synchronized User createUser(String name) {
        User user = new User();
        user.uid = nextUid++;
        user.name = name;
        user.icon = seed.getAsJsonObject("user").get("icon").getAsString();
        user.token = newToken();
        user.status = 1;
        usersByToken.put(user.token, user);
        return user;
    }

    /** The user whose token the request carries; answers 403 when the token is unknown. */
    public User requireUser(Request req) {
        User user = currentUser(req);
        if (user == null) {
            throw new Refused(403, "session ended, please sign in again");
        }
        return user;
    }

    /** First of the named param fields that is present, as a string, or null. */
    public static String str(JsonObject param, String... names) {
        for (String name : names) {
            JsonElement e = param.get(name);
            if (e != null && e.isJsonPrimitive()) {
                return e.getAsString();
            }
        }
        return null;
    }

    public String encrypt(String plain) throws Exception {
        byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(out);
    }

    public String decrypt(String base64) throws Exception {
        byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(base64.trim()));
        return new String(out, StandardCharsets.UTF_8);
    }

    // ---- endpoints ----

    /** Gives the device its user, creating it with a fresh token on first call. */
    private JsonObject deviceAuth(Request req) {
        String device = req.imei;
        if (device == null || device.isEmpty()) {
            device = str(req.param, "deviceId", "imei", "device");
        }
        if (device == null || device.isEmpty()) {
            return reply(0, "missing device id", null);
        }
        User user = usersByDevice.get(device);
        if (user == null) {
            JsonObject defaults = seed.getAsJsonObject("user");
            user = new User();
            user.uid = nextUid++;
            user.name = defaults.get("namePrefix").getAsString() + user.uid;
            user.icon = defaults.get("icon").getAsString();
            String iso2 = str(req.param, "iso2");
            user.country = iso2 == null ? "" : iso2;
            user.token = newToken();
            user.gold = 0;
            user.status = 1;
            user.device = device;
            usersByDevice.put(device, user);
            usersByToken.put(user.token, user);
        }
        if (user.status == 0) {
            // A device not activated goes on signed out, with the page where its user registers.
            user.regUrl = baseUrl() + "/" + normalize(seed.getAsJsonObject("user").get("registerPath").getAsString());
            return reply(2, "device not activated", Map.of("userInfo", user));
        }
        return reply(1, "success", Map.of("userInfo", user));
    }

    /** Compares the app's version (code, or name such as "1.0") with the latest one in the seed. */
    private JsonObject checkVersion(Request req) {
        String sent = str(req.param, "versionCode", "version");
        Matcher m = Pattern.compile("^\\s*(\\d+(\\.\\d+)*)").matcher(sent == null ? "" : sent);
        if (!m.find()) {
            return reply(0, "missing version", null);
        }
        // A dotted value is a version name, a bare number a version code.
        String kind = m.group(1).contains(".") ? "Name" : "Code";
        JsonObject version = seed.getAsJsonObject("version");
        boolean hasUpdate = compareVersions(m.group(1), version.get("latestVersion" + kind).getAsString()) < 0;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("hasUpdate", hasUpdate);
        data.put("updateUrl", hasUpdate ? baseUrl() + "/" + normalize(version.get("updatePath").getAsString()) : "");
        data.put("force", compareVersions(m.group(1), version.get("minVersion" + kind).getAsString()) < 0);
        return reply(1, "success", data);
    }

    /** The Gallop native ads the feed shows first (GLNativeBean: data.ads), from the seed. */
    private JsonObject gallopAds(Request req) {
        JsonObject data = new JsonObject();
        data.add("ads", seed.getAsJsonArray("gallopAds").deepCopy());
        return reply(1, "success", data);
    }

    /** Compares dotted numbers part by part ("1.9" < "1.10", "1" == "1.0"). */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? Long.parseLong(x[i]) : 0;
            long q = i < y.length ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    // ---- plumbing ----

    /** Uploaded files by stored name, served back under /uploads/. */
    private final Map<String, byte[]> uploads = new HashMap<>();

    /** Keeps an uploaded file and gives the URL it is served back at. */
    public synchronized String storeUpload(String fileName, byte[] content) {
        String stored = (uploads.size() + 1) + "-" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(stored, content);
        return baseUrl() + "/uploads/" + stored;
    }

    /** Whether url is one that storeUpload gave. */
    public synchronized boolean isUpload(String url) {
        String prefix = baseUrl() + "/uploads/";
        return url != null && url.startsWith(prefix) && uploads.containsKey(url.substring(prefix.length()));
    }

    /** The file parts of a multipart request: file name to bytes. */
    @SuppressWarnings("unchecked")
    public static Map<String, byte[]> files(Request req) {
        Map<String, byte[]> files = (Map<String, byte[]>) req.exchange.getAttribute("files");
        return files == null ? new LinkedHashMap<>() : files;
    }

    private void dispatch(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject out;
        String path = normalize(ex.getRequestURI().getPath());
        byte[] upload;
        synchronized (this) {
            upload = path.startsWith("uploads/") ? uploads.get(path.substring(8)) : null;
        }
        if (upload != null) {
            ex.sendResponseHeaders(200, upload.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(upload);
            }
            return;
        }
        try {
            Map<String, String> form = readForm(ex);
            Handler handler = routes.get(path);
            if (handler == null) {
                status = 404;
                out = reply(404, "not found", null);
            } else {
                Request req = openRoutes.contains(path)
                        ? new Request(ex, path, null, null, form, decryptParam(form.get("param")))
                        : checkedRequest(ex, path, form);
                synchronized (this) {
                    out = handler.handle(req);
                }
            }
        } catch (Refused r) {
            out = r.reply;
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = reply(500, "server error: " + e, null);
        }
        byte[] body = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Checks rcs against rct (it decrypts to imei_rct_package) and decrypts param. */
    private Request checkedRequest(HttpExchange ex, String path, Map<String, String> form) {
        String rct = header(ex, "rct");
        String rcs = header(ex, "rcs");
        if (rct == null || !rct.trim().matches("\\d+") || rcs == null) {
            throw new Refused(0, "invalid signature");
        }
        String plain;
        try {
            plain = decrypt(rcs);
        } catch (Exception e) {
            throw new Refused(0, "invalid signature");
        }
        String middle = "_" + rct.trim() + "_";
        int at = plain.indexOf(middle);
        if (at < 0) {
            throw new Refused(0, "invalid signature");
        }
        String imei = plain.substring(0, at);
        String pkg = plain.substring(at + middle.length());
        return new Request(ex, path, imei, pkg, form, decryptParam(form.get("param")));
    }

    /** Form fields of the body and the query string. */
    private static Map<String, String> readForm(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body;
        try (InputStream in = ex.getRequestBody()) {
            byte[] raw = in.readAllBytes();
            ex.setAttribute("body", raw);
            body = new String(raw, StandardCharsets.UTF_8);
        }
        String query = ex.getRequestURI().getRawQuery();
        String contentType = header(ex, "Content-Type");
        boolean formBody = contentType == null || contentType.startsWith("application/x-www-form-urlencoded");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            readMultipart(ex, contentType, form);
        }
        for (String source : new String[]{query, formBody ? body : null}) {
            if (source == null || source.isEmpty()) {
                continue;
            }
            for (String pair : source.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                form.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** Text parts go into the form; file parts into the exchange's "files" (name to bytes). */
    private static void readMultipart(HttpExchange ex, String contentType, Map<String, String> form) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String body = new String((byte[]) ex.getAttribute("body"), StandardCharsets.ISO_8859_1);
        Map<String, byte[]> files = new LinkedHashMap<>();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.endsWith("\r\n")) {
                continue;
            }
            String headers = part.substring(0, head);
            byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (file.find()) {
                files.put(file.group(1), value);
            } else if (name.find()) {
                form.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
        ex.setAttribute("files", files);
    }

    private static String header(HttpExchange ex, String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    private static String normalize(String path) {
        String p = path.trim();
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    private String newToken() {
        String token;
        do {
            byte[] bytes = new byte[24];
            random.nextBytes(bytes);
            token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        } while (usersByToken.containsKey(token));
        return token;
    }

    private static JsonObject loadSeed() {
        InputStream in = BackendServer.class.getResourceAsStream("/seed.json");
        if (in == null) {
            throw new IllegalStateException("seed.json is missing from the classpath");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
