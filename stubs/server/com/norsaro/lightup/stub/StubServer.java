// Stand-in for the LightUp API server, which can't be had here. A small in-memory REST server that does the real
// work for exactly the calls the app makes (paths: the same table as net.URLFactory).
// Tests: StubServer s = StubServer.start(); s.baseUrl(); s.reset(); s.stop(); s.store.users ...
// Standalone (after test-compile; optional port argument, default a free one):
//   mvn -q test-compile org.codehaus.mojo:exec-maven-plugin:3.5.0:java -Dexec.classpathScope=test \
//       -Dexec.mainClass=com.norsaro.lightup.stub.StubServer [-Dexec.args=8080]
//   or: javac -d /tmp/stub -cp NANOHTTPD_JAR:GSON_JAR $(find stubs/server -name '*.java')
//       && java -cp /tmp/stub:NANOHTTPD_JAR:GSON_JAR com.norsaro.lightup.stub.StubServer [port]   (from the project dir)
package com.norsaro.lightup.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

import static com.norsaro.lightup.stub.Render.list;
import static com.norsaro.lightup.stub.Store.filter;
import static com.norsaro.lightup.stub.Store.find;

public class StubServer {
    static final int PAGE = 15;
    static final String EMAIL_PLACEHOLDER = "guest@signup.example";
    static final JsonPrimitive TRUE = new JsonPrimitive(true);

    /** Everything the server holds; tests read it to assert what was stored. */
    public final Store store = new Store();
    private final String seedJson = readSeed();
    private final List<Route> routes = new ArrayList<>();
    private Render render;
    private volatile boolean maintenance;
    private volatile String maintenanceMessage;
    private final Http http;

    /** The HTTP side: nanohttpd bound to localhost only. */
    private class Http extends NanoHTTPD {
        Http(int port) {
            super("127.0.0.1", port);
        }

        @Override
        public Response serve(IHTTPSession session) {
            return StubServer.this.serve(session);
        }

        @Override
        protected boolean useGzipWhenAccepted(Response r) {
            return false;
        }
    }

    private StubServer(int port) {
        http = new Http(port);
        store.load(seedJson);
        routes();
    }

    /** Starts a server on a free port of localhost. */
    public static StubServer start() {
        return start(0, true);
    }

    static StubServer start(int port, boolean daemon) {
        StubServer server = new StubServer(port);
        try {
            server.http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, daemon);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server could not start", e);
        }
        server.render = new Render(server.store, server.baseUrl());
        return server;
    }

    /** e.g. http://localhost:PORT/api — what the app's lightup.server property is set to. */
    public String baseUrl() {
        return "http://localhost:" + http.getListeningPort() + "/api";
    }

    public void stop() {
        http.stop();
    }

    /** Back to the seed: all made rows dropped, maintenance off. */
    public void reset() {
        synchronized (store) {
            store.load(seedJson);
            maintenance = false;
            maintenanceMessage = null;
        }
    }

    /** While on, every call answers 901 with the message. */
    public void setMaintenance(boolean on, String message) {
        maintenance = on;
        maintenanceMessage = message;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("port", 0);
        StubServer server = start(port, false);
        System.out.println("LightUp stand-in server: " + server.baseUrl());
        System.out.println("(run the app with -Dlightup.server=" + server.baseUrl() + ")");
        Thread.currentThread().join();
    }

    /** stubs/server/seed.json: -Dlightup.seed, else from the project dir (basedir / working dir and its parents), else classpath. */
    static String readSeed() {
        List<Path> candidates = new ArrayList<>();
        if (System.getProperty("lightup.seed") != null) candidates.add(Paths.get(System.getProperty("lightup.seed")));
        if (System.getProperty("basedir") != null) candidates.add(Paths.get(System.getProperty("basedir"), "stubs/server/seed.json"));
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) candidates.add(dir.resolve("stubs/server/seed.json"));
        try {
            for (Path p : candidates) if (Files.isRegularFile(p)) return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
            try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
                if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("stubs/server/seed.json not found (run from the project dir or set -Dlightup.seed)");
    }

    // ------------------------------------------------------------------ HTTP plumbing

    static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static ApiError err(int status, String message) {
        return new ApiError(status, message);
    }

    static class Part {
        final String filename, contentType;
        final byte[] bytes;
        Part(String filename, String contentType, byte[] bytes) {
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** One request: merged query + form/multipart params, file parts, path variables and the signed-in user. */
    static class Req {
        String method, path;
        Map<String, String> headers;
        final Map<String, String> params = new HashMap<>();
        final Map<String, Part> files = new HashMap<>();
        Matcher vars;
        Store.User me;
        Store.Session session;

        /** Param value; absent, "" and "null" are alike (null). */
        String p(String key) {
            String v = params.get(key);
            return v == null || v.isEmpty() || v.equals("null") ? null : v;
        }
        String need(String key) {
            String v = p(key);
            if (v == null) throw err(400, "Missing " + key + ".");
            return v;
        }
        Long plong(String key) {
            String v = p(key);
            try {
                return v == null ? null : Long.valueOf(v.trim());
            } catch (NumberFormatException e) {
                throw err(400, "Bad " + key + ".");
            }
        }
        Integer pint(String key) {
            Long v = plong(key);
            return v == null ? null : v.intValue();
        }
        int id(String var) {
            return Integer.parseInt(vars.group(var.replace("_", "")));
        }
        String var(String var) {
            return vars.group(var.replace("_", ""));
        }
    }

    interface Handler {
        JsonElement run(Req r);
    }

    static class Route {
        final String method;
        final Pattern pattern;
        final boolean auth;
        final Handler handler;
        Route(String method, String template, boolean auth, Handler handler) {
            this.method = method;
            this.auth = auth;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(template);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                String name = m.group(1);
                String value = name.equals("token") || name.equals("category") ? "[^/]+" : "\\d+";
                m.appendReplacement(sb, Matcher.quoteReplacement("(?<" + name.replace("_", "") + ">" + value + ")"));
            }
            m.appendTail(sb);
            pattern = Pattern.compile(sb.toString());
        }
    }

    private void on(String method, String template, Handler h) {
        routes.add(new Route(method, template, true, h));
    }

    private void open(String method, String template, Handler h) {
        routes.add(new Route(method, template, false, h));
    }

    static class Status implements Response.IStatus {
        final int code;
        Status(int code) {
            this.code = code;
        }
        @Override
        public String getDescription() {
            switch (code) {
                case 200: return "200 OK";
                case 302: return "302 Found";
                case 400: return "400 Bad Request";
                case 401: return "401 Unauthorized";
                case 403: return "403 Forbidden";
                case 404: return "404 Not Found";
                case 405: return "405 Method Not Allowed";
                case 409: return "409 Conflict";
                case 901: return "901 Server Maintenance";
                default: return code + " Internal Server Error";
            }
        }
        @Override
        public int getRequestStatus() {
            return code;
        }
    }

    static Response text(int status, String mime, String body) {
        Response res = NanoHTTPD.newFixedLengthResponse(new Status(status), mime, body);
        res.addHeader("Cache-Control", "no-store");
        return res;
    }

    static Response ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return text(200, "application/json; charset=utf-8", o.toString());
    }

    /** {"data":{"__type__":..,"error":msg},"error":msg} — ResponseAdapter reads data.error. */
    static Response error(int status, String message) {
        JsonObject data = new JsonObject();
        data.addProperty("__type__", new Status(status).getDescription().substring(4).replace(" ", ""));
        data.addProperty("error", message);
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.addProperty("error", message);
        return text(status, "application/json; charset=utf-8", o.toString());
    }

    Response serve(IHTTPSession session) {
        try {
            Req r = parse(session);
            synchronized (store) {
                return handle(r);
            }
        } catch (ApiError e) {
            return error(e.status, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return error(500, String.valueOf(e));
        }
    }

    static Req parse(IHTTPSession session) throws IOException {
        Req r = new Req();
        r.method = session.getMethod().name();
        r.headers = session.getHeaders();
        r.path = session.getUri();
        if (r.path.startsWith("/api/") || r.path.equals("/api")) r.path = r.path.substring(4);
        if (r.path.length() > 1 && r.path.endsWith("/")) r.path = r.path.substring(0, r.path.length() - 1);
        // getQueryParameterString() keeps the previous query on a kept-alive connection; getParameters() is per request
        session.getParameters().forEach((k, v) -> r.params.put(k, v.get(v.size() - 1)));
        int length = Integer.parseInt(r.headers.getOrDefault("content-length", "0").trim());
        byte[] body = new byte[length];
        new DataInputStream(session.getInputStream()).readFully(body);
        String type = r.headers.getOrDefault("content-type", "");
        if (type.toLowerCase().startsWith("multipart/form-data")) {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (b.find()) parseMultipart(body, b.group(1), r.params, r.files);
        } else if (length > 0) {
            decodeForm(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    static void decodeForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, Part> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, crlf2, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = headerAttr(head, "name"), filename = headerAttr(head, "filename");
            Matcher ct = Pattern.compile("(?im)^content-type:\\s*([^\\r\\n;]+)").matcher(head);
            if (name != null && filename != null) files.put(name, new Part(filename, ct.find() ? ct.group(1).trim() : null, content));
            else if (name != null) params.put(name, new String(content, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    static String headerAttr(String head, String attr) {
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + attr + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private Response handle(Req r) {
        if (maintenance) return error(901, maintenanceMessage == null ? "" : maintenanceMessage);
        if (r.path.startsWith("/oauth/")) return oauth(r);
        Matcher file = Pattern.compile("/files/(\\d+)").matcher(r.path);
        if (file.matches() && r.method.equals("GET")) {
            Store.Image img = store.image(Integer.parseInt(file.group(1)));
            if (img == null) throw err(404, "No such file.");
            Response res = NanoHTTPD.newFixedLengthResponse(new Status(200), img.contentType == null ? "application/octet-stream" : img.contentType,
                    new ByteArrayInputStream(img.bytes), img.bytes.length);
            res.addHeader("Cache-Control", "no-store");
            return res;
        }
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(r.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method.equals(r.method)) continue;
            r.vars = m;
            authenticate(r);
            if (route.auth && r.me == null) throw err(401, "Please sign in.");
            return ok(route.handler.run(r));
        }
        throw pathKnown ? err(405, r.method + " not allowed on " + r.path + ".") : err(404, "No such call: " + r.method + " " + r.path);
    }

    /** Authorization: LightUp <token>:<base64(HMAC-SHA1(key=secret_key, msg=token))> */
    private void authenticate(Req r) {
        String h = r.headers.get("authorization");
        if (h == null || !h.startsWith("LightUp ")) return;
        String v = h.substring("LightUp ".length()).trim();
        int colon = v.indexOf(':');
        if (colon < 0) return;
        String token = v.substring(0, colon), signature = v.substring(colon + 1).trim();
        Store.Session s = find(store.sessions, x -> x.token.equals(token));
        if (s == null || store.user(s.userId) == null) return;
        byte[] expected = sign(token, s.secretKey).getBytes(StandardCharsets.UTF_8);
        if (!MessageDigest.isEqual(expected, signature.getBytes(StandardCharsets.UTF_8))) return;
        r.session = s;
        r.me = store.user(s.userId);
    }

    /** base64(HMAC-SHA1(key=secretKey, msg=token)), as util.SecurityUtil computes it. */
    public static String sign(String token, String secretKey) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(token.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The Authorization header value for a session (for tests). */
    public static String authorization(String token, String secretKey) {
        return "LightUp " + token + ":" + sign(token, secretKey);
    }

    // ------------------------------------------------------------------ Twitter OAuth 1.0a stand-in (no signature checks)

    private Response oauth(Req r) {
        Map<String, String> p = new HashMap<>(r.params);
        String auth = r.headers.get("authorization");
        if (auth != null && auth.startsWith("OAuth ")) {
            Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(auth);
            while (m.find()) p.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
        }
        String form = "application/x-www-form-urlencoded";
        switch (r.path) {
            case "/oauth/request_token": {
                Store.TwitterAccount a = new Store.TwitterAccount();
                a.twitterId = store.newId();
                a.screenName = "tw_user" + a.twitterId;
                a.requestToken = Store.randomHex(16);
                a.requestSecret = Store.randomHex(16);
                a.callback = p.get("oauth_callback");
                store.twitterAccounts.add(a);
                return text(200, form, "oauth_token=" + a.requestToken + "&oauth_token_secret=" + a.requestSecret + "&oauth_callback_confirmed=true");
            }
            case "/oauth/authorize":
            case "/oauth/authenticate": {
                // Twitter shows the user a sign-in and consent page before it issues a verifier,
                // but this stub hands out the verifier at once for any known request token.
                String token = p.get("oauth_token");
                Store.TwitterAccount a = find(store.twitterAccounts, x -> x.requestToken.equals(token));
                if (a == null) return text(404, "text/plain", "Unknown oauth_token.");
                a.verifier = Store.randomHex(8);
                if (a.callback == null || a.callback.equals("oob")) {
                    return text(200, "text/html; charset=utf-8", "<html><body>Twitter stand-in: @" + a.screenName + " authorized. PIN: " + a.verifier + "</body></html>");
                }
                String target = a.callback + (a.callback.contains("?") ? "&" : "?") + "oauth_token=" + a.requestToken + "&oauth_verifier=" + a.verifier;
                Response res = text(302, "text/html; charset=utf-8", "<html><body>Twitter stand-in: @" + a.screenName
                        + " authorized. <a href=\"" + target + "\">Back to LightUp</a></body></html>");
                res.addHeader("Location", target);
                return res;
            }
            case "/oauth/access_token": {
                String token = p.get("oauth_token"), verifier = p.get("oauth_verifier");
                Store.TwitterAccount a = find(store.twitterAccounts, x -> x.requestToken.equals(token));
                // Twitter's OAuth 1.0a access-token step rejects a request that lacks the
                // oauth_verifier. This stub still issues an access token when the verifier is
                // missing, or when the request token was never authorized, so a.verifier is null.
                if (a == null || (verifier != null && a.verifier != null && !verifier.equals(a.verifier))) {
                    return text(401, "text/plain", "Invalid request token.");
                }
                a.accessToken = a.twitterId + "-" + Store.randomHex(16);
                a.accessSecret = Store.randomHex(20);
                return text(200, form, "oauth_token=" + a.accessToken + "&oauth_token_secret=" + a.accessSecret
                        + "&user_id=" + a.twitterId + "&screen_name=" + URLEncoder.encode(a.screenName, StandardCharsets.UTF_8));
            }
            default:
                return text(404, "text/plain", "Unknown OAuth call.");
        }
    }

    // ------------------------------------------------------------------ shared handler helpers

    /** The {user_id} of the path; 404 if unknown. */
    private Store.User target(Req r) {
        Store.User u = store.user(r.id("user_id"));
        if (u == null) throw err(404, "No such user.");
        return u;
    }

    /** The {user_id} of the path, which must be the signed-in user. */
    private Store.User self(Req r) {
        Store.User u = target(r);
        if (u.id != r.me.id) throw err(403, "You can only change your own account.");
        return u;
    }

    private Store.Story story(int id) {
        Store.Story s = store.story(id);
        if (s == null) throw err(404, "No such story.");
        return s;
    }

    private Store.Comment comment(int id) {
        Store.Comment c = store.comment(id);
        if (c == null) throw err(404, "No such comment.");
        return c;
    }

    /** Rows in id-desc order, those with id < last_id, one page. */
    static <T> List<T> pageDesc(List<T> rows, ToIntFunction<T> id, Req r) {
        Integer last = r.pint("last_id");
        return rows.stream().sorted(Comparator.comparingInt(id).reversed()).filter(x -> last == null || id.applyAsInt(x) < last)
                .limit(PAGE).collect(Collectors.toList());
    }

    /** Rows in their computed order, the page after the row whose id is last_id ([] if unknown). */
    static <T> List<T> pageAfter(List<T> ordered, ToIntFunction<T> id, Req r) {
        Integer last = r.pint("last_id");
        int from = 0;
        if (last != null) {
            from = -1;
            for (int i = 0; i < ordered.size() && from < 0; i++) if (id.applyAsInt(ordered.get(i)) == last) from = i + 1;
            if (from < 0) return new ArrayList<>();
        }
        return new ArrayList<>(ordered.subList(Math.min(from, ordered.size()), Math.min(from + PAGE, ordered.size())));
    }

    static List<Integer> ints(String csv) {
        List<Integer> r = new ArrayList<>();
        if (csv == null) return r;
        for (String x : csv.split(",")) {
            if (x.trim().isEmpty()) continue;
            try {
                r.add(Integer.valueOf(x.trim()));
            } catch (NumberFormatException e) {
                throw err(400, "Bad id list.");
            }
        }
        return r;
    }

    static boolean isEmail(String s) {
        return s != null && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private JsonArray users(List<Store.User> list, Req r) {
        return list(list, u -> render.user(u, r.me.id));
    }

    private JsonArray stories(List<Store.Story> list, Req r) {
        return list(list, s -> render.story(s, r.me.id));
    }

    /** A feed: live stories matching, in the viewer's reading languages (or all; own and unknown-language always), id desc, one page. */
    private JsonArray feed(Req r, java.util.function.Predicate<Store.Story> which) {
        Set<Integer> langs = store.readingLanguages.stream().filter(x -> x.userId == r.me.id).map(x -> x.languageId).collect(Collectors.toSet());
        List<Store.Story> list = filter(store.liveStories(), s -> which.test(s)
                && (langs.isEmpty() || s.userId == r.me.id || s.languageId == null || langs.contains(s.languageId)));
        return stories(pageDesc(list, s -> s.id, r), r);
    }

    private JsonElement newSession(Store.User u, Req r) {
        Store.Session s = new Store.Session();
        s.token = Store.randomHex(16);
        s.secretKey = Store.randomHex(20);
        s.userId = u.id;
        s.uuid = r.p("uuid");
        s.deviceType = r.p("type");
        s.created = Store.now();
        store.sessions.add(s);
        JsonObject o = new JsonObject();
        o.addProperty("token", s.token);
        o.addProperty("secret_key", s.secretKey);
        return o;
    }

    private Store.User newUser(String email, String password, String hero, Req r) {
        if (hero == null || hero.trim().isEmpty()) throw err(400, "Choose a hero name.");
        hero = hero.trim().replaceAll("\\s+", " ");
        if (password == null) throw err(400, "Enter a password.");
        if (!password.equals(r.p("confirm"))) throw err(400, "The passwords do not match.");
        if (store.userByHero(hero) != null) throw err(409, "This hero name is taken.");
        Store.User u = new Store.User();
        u.id = store.newId();
        u.email = email;
        u.passwordHash = Store.hash(password);
        u.heroName = hero;
        u.firstName = r.p("first_name") == null ? "" : r.p("first_name");
        u.middleName = r.p("middle_name") == null ? "" : r.p("middle_name");
        u.lastName = r.p("last_name") == null ? "" : r.p("last_name");
        u.created = Store.now();
        store.users.add(u);
        return u;
    }

    private JsonObject rank(Store.User u, int position, int weekly, List<Store.User> all) {
        JsonObject o = new JsonObject();
        o.addProperty("weekly", weekly);
        o.addProperty("all", all.indexOf(u) + 1);
        o.addProperty("rank", position);
        o.addProperty("all_percent", (all.indexOf(u) + 1) * 100.0 / all.size());
        o.addProperty("weekly_lights", store.weeklyLightsOf(u.id));
        return o;
    }

    private JsonArray blocks(Req r) {
        return Render.strings(store.blockedCategories(r.me.id));
    }

    private String category(String c) {
        if (c == null || !Arrays.asList(Store.CATEGORIES).contains(c.toUpperCase())) throw err(400, "Unknown category.");
        return c.toUpperCase();
    }

    private JsonElement permissions() {
        JsonObject o = new JsonObject();
        o.add("read", Render.strings(store.settings.fbRead));
        o.add("publish", Render.strings(store.settings.fbPublish));
        return o;
    }

    private Store.Image saveImage(Part part, int ownerId) {
        Store.Image img = new Store.Image();
        img.id = store.newId();
        img.ownerId = ownerId;
        img.bytes = part.bytes;
        byte[] b0 = part.bytes;
        boolean png = b0.length > 3 && b0[1] == 'P' && b0[2] == 'N' && b0[3] == 'G', gif = b0.length > 2 && b0[0] == 'G' && b0[1] == 'I' && b0[2] == 'F';
        img.contentType = png ? "image/png" : gif ? "image/gif" : part.contentType == null || !part.contentType.startsWith("image/") ? "image/jpeg" : part.contentType;
        try {
            java.awt.image.BufferedImage b = ImageIO.read(new ByteArrayInputStream(part.bytes));
            if (b != null) {
                img.width = b.getWidth();
                img.height = b.getHeight();
            }
        } catch (IOException ignored) {
            // not a readable image: served as it came
        }
        store.images.add(img);
        return img;
    }

    private void tagUsers(String csv, Store.Story st, Store.Comment c, Req r) {
        for (int uid : new LinkedHashSet<>(ints(csv))) {
            if (store.user(uid) == null) continue;
            Store.Tag t = new Store.Tag();
            t.id = store.newId();
            t.storyId = st.id;
            t.commentId = c == null ? 0 : c.id;
            t.userId = uid;
            store.tags.add(t);
            store.notify(uid, r.me.id, "GENERAL", r.me.heroName + " tagged you in a " + (c == null ? "story" : "comment"),
                    c == null ? "/story/" + st.id : "/comment/" + c.id);
        }
    }

    private Store.Comment newComment(Store.Story st, int parentId, Req r) {
        String content = r.p("content");
        if (content == null || content.trim().isEmpty()) throw err(400, "Write a comment first.");
        Store.Comment c = new Store.Comment();
        c.id = store.newId();
        c.storyId = st.id;
        c.parentId = parentId;
        c.userId = r.me.id;
        c.content = content;
        c.created = Store.now();
        store.comments.add(c);
        tagUsers(r.p("tagged_user_ids"), st, c, r);
        return c;
    }

    private void share(Req r, Store.Story st, String network) {
        Store.Share sh = new Store.Share();
        sh.id = store.newId();
        sh.userId = r.me.id;
        sh.storyId = st.id;
        sh.network = network;
        sh.created = Store.now();
        store.shares.add(sh);
    }

    private JsonObject wrap(String key, JsonElement value, String key2, JsonElement value2) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        if (key2 != null) o.add(key2, value2);
        return o;
    }

    // ------------------------------------------------------------------ the calls

    private void routes() {
        // --- auth / sign / version
        open("GET", "/versions/android/minimum", r -> render.version(store.minVersion));
        open("POST", "/auth/sign-in", r -> {
            Store.User u = r.p("email") == null ? null : store.userByEmail(r.p("email").trim());
            if (u == null || r.p("password") == null || !u.passwordHash.equals(Store.hash(r.p("password")))) {
                throw err(401, "Wrong e-mail or password.");
            }
            return newSession(u, r);
        });
        open("POST", "/auth/facebook", r -> {
            String token = r.need("access_token");
            Store.FacebookLink f = find(store.facebookLinks, x -> x.accessToken.equals(token) && store.user(x.userId) != null);
            if (f == null) throw err(401, "No LightUp account is linked to this Facebook account.");
            if (r.plong("expire_date") != null) f.expire = r.plong("expire_date");
            return newSession(store.user(f.userId), r);
        });
        on("POST", "/auth/sign-out", r -> {
            store.sessions.remove(r.session);
            return TRUE;
        });
        open("POST", "/users", r -> {
            String email = r.p("email") == null ? null : r.p("email").trim();
            if (!isEmail(email)) throw err(400, "Enter a valid e-mail address.");
            if (store.userByEmail(email) != null) throw err(409, "This e-mail is already registered.");
            return newSession(newUser(email, r.p("password"), r.p("hero_name"), r), r);
        });
        open("POST", "/users/facebook", r -> {
            String token = r.need("access_token");
            if (find(store.facebookLinks, x -> x.accessToken.equals(token)) != null) throw err(409, "This Facebook account already has a LightUp account.");
            Store.User u = newUser(null, r.p("password"), r.p("hero_name"), r);
            u.email = "fb" + u.id + "@lightup.email";
            Store.FacebookLink f = new Store.FacebookLink();
            f.userId = u.id;
            f.accessToken = token;
            f.expire = r.plong("expire_date") == null ? 0 : r.plong("expire_date");
            store.facebookLinks.add(f);
            return newSession(u, r);
        });

        // --- users
        open("GET", "/users/exists/email", r -> new JsonPrimitive(r.p("q") != null && !r.p("q").trim().equalsIgnoreCase(EMAIL_PLACEHOLDER)
                && store.userByEmail(r.p("q").trim()) != null));
        open("GET", "/users/exists/hero", r -> new JsonPrimitive(r.p("q") != null && store.userByHero(r.p("q").trim().replaceAll("\\s+", " ")) != null));
        open("POST", "/password-resets", r -> {
            Store.User u = r.p("email") == null ? null : store.userByEmail(r.p("email").trim());
            if (u == null) throw err(404, "There is no account with this e-mail.");
            Store.PasswordReset pr = new Store.PasswordReset();
            pr.token = Store.randomHex(16);
            pr.userId = u.id;
            pr.created = Store.now();
            store.passwordResets.add(pr);
            System.out.println("[stand-in mail to " + u.email + "] lightup://light-up.co/reset-password?token=" + pr.token + "&email=" + u.email);
            return TRUE;
        });
        open("PUT", "/password-resets/{token}", r -> {
            String token = r.var("token");
            Store.PasswordReset pr = find(store.passwordResets, x -> x.token.equals(token) && !x.used);
            if (pr == null || store.user(pr.userId) == null) throw err(404, "This link is no longer valid.");
            String pw = r.need("new_password");
            if (!pw.equals(r.p("confirm"))) throw err(400, "The passwords do not match.");
            store.user(pr.userId).passwordHash = Store.hash(pw);
            pr.used = true;
            return TRUE;
        });
        on("GET", "/me", r -> render.user(r.me, r.me.id));
        on("POST", "/me/email-verification", r -> {
            Store.EmailVerification v = new Store.EmailVerification();
            v.token = Store.randomHex(16);
            v.userId = r.me.id;
            v.created = Store.now();
            store.emailVerifications.add(v);
            System.out.println("[stand-in mail to " + r.me.email + "] e-mail verification token " + v.token);
            return TRUE;
        });
        on("GET", "/users/search", r -> {
            String tag = r.p("tag") == null ? null : r.p("tag").toLowerCase(), name = r.p("name") == null ? null : r.p("name").toLowerCase();
            List<Store.User> list = filter(store.liveUsers(), u -> (tag == null || u.heroName.toLowerCase().startsWith(tag))
                    && (name == null || (u.firstName + "\n" + u.middleName + "\n" + u.lastName + "\n" + u.heroName).toLowerCase().contains(name)));
            list.sort(Comparator.comparing((Store.User u) -> u.heroName.toLowerCase()).thenComparingInt(u -> u.id));
            return users(pageAfter(list, u -> u.id, r), r);
        });
        on("GET", "/users/suggested", r -> {
            Set<String> mine = store.userKeywords.stream().filter(k -> k.userId == r.me.id).map(k -> k.keyword.toLowerCase()).collect(Collectors.toSet());
            ToIntFunction<Store.User> shared = u -> (int) store.userKeywords.stream()
                    .filter(k -> k.userId == u.id && mine.contains(k.keyword.toLowerCase())).count();
            List<Store.User> list = filter(store.liveUsers(), u -> u.id != r.me.id && !store.supports(r.me.id, u.id));
            list.sort(Comparator.comparingInt((Store.User u) -> -shared.applyAsInt(u)).thenComparingInt(u -> -store.lightsOf(u.id))
                    .thenComparingInt(u -> u.id));
            return users(pageAfter(list, u -> u.id, r), r);
        });
        on("GET", "/users/featured", r -> {
            List<Store.Featured> list = filter(store.featured, f -> store.user(f.userId) != null);
            return list(pageAfter(list, f -> f.userId, r), f -> wrap("id", new JsonPrimitive(f.id), "user", render.user(store.user(f.userId), r.me.id)));
        });
        on("GET", "/users/{user_id}", r -> render.user(target(r), r.me.id));
        on("DELETE", "/users/{user_id}", r -> {
            Store.User u = self(r);
            u.deleted = true;
            store.sessions.removeIf(s -> s.userId == u.id);
            store.devices.removeIf(d -> d.userId == u.id);
            store.facebookLinks.removeIf(f -> f.userId == u.id);
            store.twitterLinks.removeIf(t -> t.userId == u.id);
            store.supports.removeIf(s -> s.fromUserId == u.id || s.toUserId == u.id);
            store.featured.removeIf(f -> f.userId == u.id);
            return TRUE;
        });
        on("GET", "/users/{user_id}/email", r -> new JsonPrimitive(self(r).email));
        on("PUT", "/users/{user_id}/password", r -> {
            Store.User u = self(r);
            if (r.p("password") == null || !u.passwordHash.equals(Store.hash(r.p("password")))) throw err(400, "The current password is wrong.");
            String pw = r.need("new_password");
            if (!pw.equals(r.p("confirm"))) throw err(400, "The passwords do not match.");
            u.passwordHash = Store.hash(pw);
            return TRUE;
        });
        on("PUT", "/users/{user_id}/email", r -> {
            Store.User u = self(r);
            if (r.p("password") == null || !u.passwordHash.equals(Store.hash(r.p("password")))) throw err(400, "The password is wrong.");
            String email = r.p("email") == null ? null : r.p("email").trim();
            if (!isEmail(email)) throw err(400, "Enter a valid e-mail address.");
            Store.User other = store.userByEmail(email);
            if (other != null && other.id != u.id) throw err(409, "This e-mail is already registered.");
            u.email = email;
            u.emailVerified = false;
            return new JsonPrimitive(u.email);
        });
        on("PUT", "/users/{user_id}/statement", r -> {
            self(r).statement = r.p("statement");
            return render.user(r.me, r.me.id);
        });
        on("PUT", "/users/{user_id}/birthday", r -> {
            Long birthday = r.plong("birthday");
            if (birthday == null) throw err(400, "Missing birthday.");
            self(r).birthday = birthday;
            return render.user(r.me, r.me.id);
        });
        on("PUT", "/users/{user_id}/gender", r -> {
            String g = r.need("gender").toUpperCase();
            if (!g.equals("MALE") && !g.equals("FEMALE")) throw err(400, "Unknown gender.");
            self(r).gender = g;
            return render.user(r.me, r.me.id);
        });
        on("PUT", "/users/{user_id}/base-location", r -> {
            Store.User u = self(r);
            Integer id = r.pint("base_location_id");
            if (store.baseLocation(id) == null) throw err(400, "Unknown location.");
            u.baseLocationId = id;
            return render.user(u, u.id);
        });
        on("PUT", "/users/{user_id}/photo", r -> {
            Store.User u = self(r);
            Part photo = r.files.get("photo");
            if (photo == null || photo.bytes.length == 0) throw err(400, "Missing photo.");
            u.photoImageId = saveImage(photo, u.id).id;
            return render.user(u, u.id);
        });
        on("GET", "/users/{user_id}/level", r -> {
            int lights = store.lightsOf(target(r).id);
            Store.Level cur = store.levelFor(lights), next = find(store.levels, l -> l.requiredLights > lights);
            JsonObject o = new JsonObject();
            o.addProperty("required", next == null ? 1 : next.requiredLights - cur.requiredLights);
            o.addProperty("remaining", next == null ? 0 : next.requiredLights - lights);
            return o;
        });
        on("GET", "/users/{user_id}/stories/count", r -> {
            int uid = target(r).id;
            return new JsonPrimitive(store.liveStories().stream().filter(s -> s.userId == uid).count());
        });
        on("GET", "/users/{user_id}/stories", r -> {
            int uid = target(r).id;
            return stories(pageDesc(filter(store.liveStories(), s -> s.userId == uid), s -> s.id, r), r);
        });

        // --- languages / locations
        on("GET", "/languages", r -> list(store.languages, render::language));
        on("GET", "/users/{user_id}/writing-language", r -> render.language(store.language(target(r).writingLanguageId)));
        on("PUT", "/users/{user_id}/writing-language", r -> {
            Store.User u = self(r);
            Store.Language l = store.language(r.pint("writing_language_id"));
            if (l == null) throw err(400, "Unknown language.");
            u.writingLanguageId = l.id;
            return render.language(l);
        });
        on("GET", "/users/{user_id}/reading-languages", r -> {
            int uid = target(r).id;
            return list(filter(store.readingLanguages, x -> x.userId == uid), render::readingLanguage);
        });
        on("PUT", "/users/{user_id}/reading-languages", r -> {
            Store.User u = self(r);
            List<Integer> ids = new ArrayList<>(new LinkedHashSet<>(ints(r.p("reading_language_ids"))));
            for (int id : ids) if (store.language(id) == null) throw err(400, "Unknown language.");
            store.readingLanguages.removeIf(x -> x.userId == u.id);
            for (int id : ids) {
                Store.ReadingLanguage rl = new Store.ReadingLanguage();
                rl.id = store.newId();
                rl.userId = u.id;
                rl.languageId = id;
                store.readingLanguages.add(rl);
            }
            return list(filter(store.readingLanguages, x -> x.userId == u.id), render::readingLanguage);
        });
        on("GET", "/base-locations", r -> list(store.baseLocations, Store.GSON::toJsonTree));

        // --- keywords
        on("GET", "/keywords", r -> {
            String q = r.p("search") == null ? "" : r.p("search").trim().toLowerCase();
            ToIntFunction<Store.Keyword> usage = k -> (int) (store.liveStories().stream().filter(s -> s.keywordIds.contains(k.id)).count()
                    + store.userKeywords.stream().filter(u -> u.keyword.equalsIgnoreCase(k.keyword)).count());
            List<Store.Keyword> list = filter(store.keywords, k -> k.keyword.toLowerCase().contains(q));
            list.sort(Comparator.comparingInt((Store.Keyword k) -> -usage.applyAsInt(k)).thenComparingInt(k -> k.id));
            return list(list.subList(0, Math.min(PAGE, list.size())), render::keyword);
        });
        on("GET", "/users/{user_id}/keywords", r -> {
            int uid = target(r).id;
            Integer last = r.pint("last_id");
            return list(store.userKeywords.stream().filter(k -> k.userId == uid && (last == null || k.id > last))
                    .sorted(Comparator.comparingInt(k -> k.id)).limit(PAGE).collect(Collectors.toList()), render::userKeyword);
        });
        on("PUT", "/users/{user_id}/keywords", r -> {
            Store.User u = self(r);
            Map<String, String> words = new java.util.LinkedHashMap<>();
            if (r.p("keywords") != null) for (String k : r.p("keywords").split(",")) if (!k.trim().isEmpty()) words.putIfAbsent(k.trim().toLowerCase(), k.trim());
            if (words.size() > 9) throw err(400, "You can have up to 9 keywords.");
            store.userKeywords.removeIf(k -> k.userId == u.id);
            for (String k : words.values()) {
                store.upsertKeyword(k);
                Store.UserKeyword uk = new Store.UserKeyword();
                uk.id = store.newId();
                uk.userId = u.id;
                uk.keyword = k;
                store.userKeywords.add(uk);
            }
            return list(filter(store.userKeywords, k -> k.userId == u.id), render::userKeyword);
        });

        // --- supports / alliances
        on("POST", "/supports", r -> {
            Integer to = r.pint("to_user_id");
            Store.User u = to == null ? null : store.user(to);
            if (u == null) throw err(404, "No such user.");
            if (u.id == r.me.id) throw err(400, "You cannot support yourself.");
            if (store.supports(r.me.id, u.id)) throw err(409, "You already support " + u.heroName + ".");
            Store.Support s = new Store.Support();
            s.id = store.newId();
            s.fromUserId = r.me.id;
            s.toUserId = u.id;
            s.created = Store.now();
            store.supports.add(s);
            store.notify(u.id, r.me.id, "SUPPORTER", r.me.heroName + " supports you", "/user/" + r.me.id + "/journey");
            return render.support(s, true, true, r.me.id);
        });
        on("DELETE", "/supports/{to_user_id}", r -> {
            int to = r.id("to_user_id");
            if (!store.supports.removeIf(s -> s.fromUserId == r.me.id && s.toUserId == to)) throw err(404, "You do not support this user.");
            return TRUE;
        });
        on("GET", "/users/{user_id}/supporters", r -> {
            int uid = target(r).id;
            List<Store.Support> list = filter(store.supports, s -> s.toUserId == uid && store.user(s.fromUserId) != null);
            return list(pageDesc(list, s -> s.id, r), s -> render.support(s, true, false, r.me.id));
        });
        on("GET", "/users/{user_id}/supporting", r -> {
            int uid = target(r).id;
            List<Store.Support> list = filter(store.supports, s -> s.fromUserId == uid && store.user(s.toUserId) != null);
            return list(pageDesc(list, s -> s.id, r), s -> render.support(s, false, true, r.me.id));
        });
        on("GET", "/users/{user_id}/alliances/count", r -> {
            int uid = target(r).id;
            JsonObject o = new JsonObject();
            o.addProperty("supporters_count", store.supports.stream().filter(s -> s.toUserId == uid && store.user(s.fromUserId) != null).count());
            o.addProperty("supportees_count", store.supports.stream().filter(s -> s.fromUserId == uid && store.user(s.toUserId) != null).count());
            o.addProperty("alliances_count", store.alliance(uid).size() - 1);
            return o;
        });

        // --- ranks
        on("GET", "/ranks", r -> {
            List<Store.User> all = store.rankedAll(), weekly = store.rankedWeekly(all);
            return list(pageAfter(all, u -> u.id, r), u -> {
                JsonObject o = rank(u, all.indexOf(u) + 1, weekly.indexOf(u) + 1, all);
                o.add("user", render.user(u, r.me.id));
                return o;
            });
        });
        on("GET", "/users/{user_id}/rank", r -> {
            Store.User u = target(r);
            List<Store.User> all = store.rankedAll();
            return rank(u, all.indexOf(u) + 1, store.rankedWeekly(all).indexOf(u) + 1, all);
        });
        on("GET", "/users/{user_id}/alliances/weekly-ranks", r -> {
            List<Store.User> all = store.rankedAll(), alliance = store.rankedWeekly(store.alliance(target(r).id));
            return list(pageAfter(alliance, u -> u.id, r), u -> {
                JsonObject o = rank(u, alliance.indexOf(u) + 1, alliance.indexOf(u) + 1, all);
                o.add("user", render.user(u, r.me.id));
                return o;
            });
        });
        on("GET", "/users/{user_id}/alliance-rank", r -> {
            Store.User u = target(r);
            Integer of = r.pint("alliance_of_id");
            List<Store.User> alliance = store.rankedWeekly(store.alliance(of == null ? u.id : of));
            return rank(u, alliance.indexOf(u) + 1, alliance.indexOf(u) + 1, store.rankedAll());
        });

        // --- stories
        on("GET", "/stories", r -> {
            String kw = r.p("keyword");
            Store.Keyword k = kw == null ? null : find(store.keywords, x -> x.keyword.equalsIgnoreCase(kw.trim()));
            return feed(r, s -> kw == null || (k != null && s.keywordIds.contains(k.id)));
        });
        on("GET", "/stories/supporting", r -> feed(r, s -> s.userId == r.me.id || store.supports(r.me.id, s.userId)));
        on("GET", "/stories/popular", r -> {
            Set<Integer> langs = store.readingLanguages.stream().filter(x -> x.userId == r.me.id).map(x -> x.languageId).collect(Collectors.toSet());
            List<Store.Story> list = filter(store.liveStories(), s -> langs.isEmpty() || s.userId == r.me.id || s.languageId == null || langs.contains(s.languageId));
            list.sort(Comparator.comparingInt((Store.Story s) -> -store.storyLights(s.id)).thenComparingInt(s -> -s.id));
            return stories(pageAfter(list, s -> s.id, r), r);
        });
        on("GET", "/stories/spotlight", r -> feed(r, s -> find(store.featured, f -> f.userId == s.userId) != null));
        on("GET", "/stories/hashtag", r -> {
            String tag = r.need("hashtag").trim().toLowerCase();
            String t = tag.startsWith("#") ? tag : "#" + tag;
            return feed(r, s -> s.hashtags.contains(t));
        });
        on("GET", "/missions/{mission_id}/stories", r -> {
            int mid = r.id("mission_id");
            if (store.mission(mid) == null) throw err(404, "No such mission.");
            return feed(r, s -> s.missionId != null && s.missionId == mid);
        });
        on("POST", "/stories/images", r -> {
            Part image = r.files.get("image");
            if (image == null || image.bytes.length == 0) throw err(400, "Missing image.");
            Store.Image img = saveImage(image, r.me.id);
            JsonObject o = new JsonObject();
            o.addProperty("id", img.id);
            o.addProperty("story_id", 0);
            o.addProperty("owner_id", img.ownerId);
            return o;
        });
        on("POST", "/stories", r -> {
            String content = r.p("content");
            if (content == null || content.trim().isEmpty()) throw err(400, "Write your story first.");
            Store.Mission mission = null;
            if (r.pint("mission_id") != null) {
                mission = store.mission(r.pint("mission_id"));
                if (mission == null) throw err(404, "No such mission.");
                if (!mission.isActive) throw err(400, "This mission is over.");
            }
            List<Store.Image> imgs = new ArrayList<>();
            for (int id : new LinkedHashSet<>(ints(r.p("image_ids")))) {
                Store.Image img = store.image(id);
                if (img == null || img.ownerId != r.me.id || img.storyId != 0) throw err(400, "Unknown image " + id + ".");
                imgs.add(img);
            }
            Store.Story st = new Store.Story();
            st.id = store.newId();
            st.userId = r.me.id;
            st.title = r.p("title");
            st.content = content;
            st.type = mission == null ? "USER" : "MISSION";
            Integer lang = r.pint("language_id");
            st.languageId = store.language(lang) != null ? lang : r.me.writingLanguageId;
            st.missionId = mission == null ? null : mission.id;
            st.created = Store.now();
            if (r.p("keywords") != null) for (String k : r.p("keywords").split(",")) {
                if (k.trim().isEmpty()) continue;
                int kid = store.upsertKeyword(k.trim()).id;
                if (!st.keywordIds.contains(kid)) st.keywordIds.add(kid);
            }
            if (r.p("hashtags") != null) for (String h : r.p("hashtags").split(",")) {
                String t = h.trim().toLowerCase();
                t = t.startsWith("#") ? t : "#" + t;
                if (t.length() > 1 && !st.hashtags.contains(t)) st.hashtags.add(t);
            }
            for (Store.Image img : imgs) {
                img.storyId = st.id;
                st.imageIds.add(img.id);
            }
            store.stories.add(st);
            tagUsers(r.p("tagged_user_ids"), st, null, r);
            if ("true".equals(r.p("share_twitter")) && store.twitterLink(r.me.id) != null) share(r, st, "twitter");
            if ("true".equals(r.p("share_facebook")) && store.facebookLink(r.me.id) != null) share(r, st, "facebook");
            int reached = -1;
            if (mission != null) {
                Store.Partake p = new Store.Partake();
                p.id = store.newId();
                p.missionId = mission.id;
                p.userId = r.me.id;
                p.storyId = st.id;
                p.created = st.created;
                store.partakes.add(p);
                int count = store.partakeCount(mission.id, r.me.id);
                List<Store.Badge> rewards = store.rewards(mission.id);
                for (int i = 0; i < rewards.size(); i++) {
                    if (rewards.get(i).count != count) continue;
                    store.giveBadge(r.me.id, rewards.get(i));
                    st.missionBadgeId = rewards.get(i).id;
                    reached = i;
                }
            }
            JsonObject o = render.story(st, r.me.id).getAsJsonObject();
            if (mission != null) o.addProperty("partake_count", reached);
            return o;
        });
        on("DELETE", "/stories/{story_id}", r -> {
            Store.Story st = story(r.id("story_id"));
            if (st.userId != r.me.id) throw err(403, "You can only delete your own story.");
            st.deleted = true;
            for (Store.Comment c : store.comments) if (c.storyId == st.id) c.deleted = true;
            return TRUE;
        });
        on("POST", "/stories/reports", r -> {
            Store.Story st = story(r.pint("story_id") == null ? 0 : r.pint("story_id"));
            Store.Report rep = new Store.Report();
            rep.id = store.newId();
            rep.reporterId = r.me.id;
            rep.storyId = st.id;
            rep.created = Store.now();
            store.reports.add(rep);
            return TRUE;
        });
        on("POST", "/stories/{story_id}/share/facebook", r -> {
            Store.Story st = story(r.id("story_id"));
            if (store.facebookLink(r.me.id) == null) throw err(401, "Not connected to Facebook.");
            share(r, st, "facebook");
            return TRUE;
        });
        on("POST", "/stories/{story_id}/share/twitter", r -> {
            Store.Story st = story(r.id("story_id"));
            if (store.twitterLink(r.me.id) == null) throw err(401, "Not connected to Twitter.");
            share(r, st, "twitter");
            return TRUE;
        });
        on("GET", "/mobile/story/{story_id}", r -> wrap("story", render.story(story(r.id("story_id")), r.me.id), null, null));
        on("GET", "/mobile/story/{story_id}/comment/{comment_id}", r -> {
            Store.Story st = story(r.id("story_id"));
            Store.Comment c = comment(r.id("comment_id"));
            if (c.storyId != st.id) throw err(404, "No such comment.");
            return wrap("story", render.story(st, r.me.id), "comment", render.comment(c, r.me.id));
        });
        on("GET", "/mobile/comment/{comment_id}", r -> {
            Store.Comment c = comment(r.id("comment_id"));
            return wrap("comment", render.comment(c, r.me.id), "story", render.story(store.story(c.storyId), r.me.id));
        });
        for (String page : new String[]{"journey", "stats/stats", "stats/badge"}) {
            on("GET", "/mobile/user/{user_id}/" + page, r -> wrap("user", render.user(target(r), r.me.id), null, null));
        }

        // --- lights
        on("POST", "/stories/{story_id}/lights", r -> {
            Store.Story st = story(r.id("story_id"));
            Store.Light mine = store.lightOf(r.me.id, st.id, 0);
            if (mine != null) store.lights.remove(mine);
            else store.addLight(r.me.id, st.userId, st.id, 0, r.me.heroName + " lit up your story", "/story/" + st.id);
            return render.story(st, r.me.id);
        });
        on("GET", "/stories/{story_id}/lights/users", r -> {
            int sid = story(r.id("story_id")).id;
            List<Store.User> list = new ArrayList<>();
            store.lights.stream().filter(l -> l.storyId == sid && l.commentId == 0).sorted(Comparator.comparingInt((Store.Light l) -> l.id).reversed())
                    .forEach(l -> { if (store.user(l.giverId) != null) list.add(store.user(l.giverId)); });
            return users(list, r);
        });
        on("POST", "/comments/{comment_id}/lights", r -> {
            Store.Comment c = comment(r.id("comment_id"));
            if (store.lightOf(r.me.id, c.storyId, c.id) == null) {
                store.addLight(r.me.id, c.userId, c.storyId, c.id, r.me.heroName + " lit up your comment", "/comment/" + c.id);
            }
            return render.comment(c, r.me.id);
        });

        // --- comments
        on("GET", "/stories/{story_id}/comments", r -> {
            List<Store.Comment> all = store.liveComments(story(r.id("story_id")).id);
            JsonArray out = new JsonArray();
            for (Store.Comment top : pageDesc(filter(all, c -> c.parentId == 0), c -> c.id, r)) {
                all.stream().filter(c -> c.parentId == top.id).sorted(Comparator.comparingInt((Store.Comment c) -> c.id).reversed())
                        .forEach(c -> out.add(render.comment(c, r.me.id)));
                out.add(render.comment(top, r.me.id));
            }
            return out;
        });
        on("POST", "/stories/{story_id}/comments", r -> {
            Store.Story st = story(r.id("story_id"));
            Store.Comment c = newComment(st, 0, r);
            store.notify(st.userId, r.me.id, "COMMENT", r.me.heroName + " commented on your story", "/story/" + st.id + "/comment/" + c.id);
            return render.comment(c, r.me.id);
        });
        on("POST", "/comments/{parent_id}/comments", r -> {
            Store.Comment parent = comment(r.id("parent_id"));
            Store.Comment top = parent.parentId == 0 ? parent : comment(parent.parentId);
            Store.Comment c = newComment(store.story(top.storyId), top.id, r);
            store.notify(parent.userId, r.me.id, "COMMENT", r.me.heroName + " replied to your comment", "/comment/" + c.id);
            return render.comment(c, r.me.id);
        });
        on("GET", "/stories/{story_id}/comments/best", r -> {
            List<Store.Comment> list = filter(store.liveComments(story(r.id("story_id")).id), c -> c.parentId == 0 && store.commentLights(c.id) > 0);
            list.sort(Comparator.comparingInt((Store.Comment c) -> -store.commentLights(c.id)).thenComparingInt(c -> c.id));
            return list(list.subList(0, Math.min(3, list.size())), c -> render.comment(c, r.me.id));
        });
        on("POST", "/comments/reports", r -> {
            Store.Comment c = comment(r.pint("comment_id") == null ? 0 : r.pint("comment_id"));
            Store.Report rep = new Store.Report();
            rep.id = store.newId();
            rep.reporterId = r.me.id;
            rep.storyId = c.storyId;
            rep.commentId = c.id;
            rep.created = Store.now();
            store.reports.add(rep);
            return TRUE;
        });
        on("DELETE", "/comments/{comment_id}", r -> {
            Store.Comment c = comment(r.id("comment_id"));
            if (c.userId != r.me.id && store.story(c.storyId).userId != r.me.id) throw err(403, "You cannot delete this comment.");
            c.deleted = true;
            for (Store.Comment x : store.comments) if (x.parentId == c.id) x.deleted = true;
            return TRUE;
        });

        // --- missions / badges
        on("GET", "/missions/five", r -> list(store.missions.stream().filter(m -> m.isActive).limit(5).collect(Collectors.toList()),
                m -> render.mission(m, r.me.id)));
        on("GET", "/missions/{mission_id}/partake-count", r -> {
            Store.Mission m = store.mission(r.id("mission_id"));
            if (m == null) throw err(404, "No such mission.");
            JsonObject o = new JsonObject();
            o.addProperty("me", store.partakeCount(m.id, r.me.id));
            o.addProperty("all", store.partakeCount(m.id, 0));
            return o;
        });
        on("GET", "/missions/{mission_id}/rewards", r -> {
            Store.Mission m = store.mission(r.id("mission_id"));
            if (m == null) throw err(404, "No such mission.");
            return list(store.rewards(m.id), render::badge);
        });
        on("GET", "/users/{user_id}/missions", r -> {
            int uid = target(r).id;
            List<Store.Mission> list = filter(store.missions, m -> store.partakeCount(m.id, uid) > 0);
            return list(pageDesc(list, m -> m.id, r), m -> render.mission(m, uid));
        });
        on("GET", "/users/{user_id}/missions/count", r -> {
            int uid = target(r).id;
            return new JsonPrimitive(store.missions.stream().filter(m -> store.partakeCount(m.id, uid) > 0).count());
        });
        on("GET", "/users/{user_id}/badges", r -> {
            int uid = target(r).id;
            return list(pageDesc(filter(store.badgeOwnerships, b -> b.userId == uid), b -> b.id, r), render::badgeOwnership);
        });
        on("GET", "/users/{user_id}/badges/count", r -> {
            int uid = target(r).id;
            return new JsonPrimitive(store.badgeOwnerships.stream().filter(b -> b.userId == uid).count());
        });

        // --- donations
        on("GET", "/donations", r -> list(pageDesc(store.donations, d -> d.id, r), render::donation));
        on("POST", "/donations/{donation_id}/exchange", r -> {
            Store.Donation d = store.donation(r.id("donation_id"));
            if (d == null) throw err(404, "No such donation.");
            if (store.lightsOf(r.me.id) - store.usedLightsOf(r.me.id) < d.price) throw err(400, "You do not have enough lights.");
            boolean first = store.userDonations.stream().noneMatch(x -> x.userId == r.me.id && x.donationId == d.id);
            Store.UserDonation ud = new Store.UserDonation();
            ud.id = store.newId();
            ud.userId = r.me.id;
            ud.donationId = d.id;
            ud.price = d.price;
            ud.created = Store.now();
            store.userDonations.add(ud);
            Store.Badge badge = store.badge(d.badgeId);
            if (first && badge != null && store.badgeOwnerships.stream().noneMatch(b -> b.userId == r.me.id && b.badgeId == badge.id)) {
                store.giveBadge(r.me.id, badge);
            }
            return render.userDonation(ud);
        });
        on("GET", "/users/{user_id}/donations", r -> {
            int uid = target(r).id;
            return list(pageDesc(filter(store.userDonations, d -> d.userId == uid), d -> d.id, r), render::userDonation);
        });

        // --- notifications
        on("GET", "/notifications", r -> list(pageDesc(filter(store.notifications, n -> n.toUserId == r.me.id), n -> n.id, r), render::notification));
        on("GET", "/notifications/unread-count", r -> new JsonPrimitive(store.notifications.stream().filter(n -> n.toUserId == r.me.id && !n.isRead).count()));
        on("PUT", "/notifications/read-all", r -> {
            for (Store.Notification n : store.notifications) if (n.toUserId == r.me.id) n.isRead = true;
            return TRUE;
        });
        on("PUT", "/notifications/read-all-by-cell", r -> {
            for (Store.Notification n : store.notifications) if (n.toUserId == r.me.id) n.isRead = n.isReadByCell = true;
            return TRUE;
        });
        on("POST", "/notifications/devices", r -> {
            String token = r.need("token");
            Store.Device d = find(store.devices, x -> x.token.equals(token));
            if (d == null) {
                d = new Store.Device();
                d.id = store.newId();
                d.token = token;
                store.devices.add(d);
            }
            d.userId = r.me.id;
            d.type = r.p("type") == null ? "GCM" : r.p("type");
            return TRUE;
        });
        on("GET", "/notifications/blocks", this::blocks);
        on("POST", "/notifications/blocks", r -> {
            String c = category(r.p("category"));
            if (!store.blockedCategories(r.me.id).contains(c)) {
                Store.Block b = new Store.Block();
                b.userId = r.me.id;
                b.category = c;
                store.blocks.add(b);
            }
            return blocks(r);
        });
        on("DELETE", "/notifications/blocks/{category}", r -> {
            String c = category(r.var("category"));
            store.blocks.removeIf(b -> b.userId == r.me.id && b.category.equals(c));
            return blocks(r);
        });
        on("GET", "/notifications/{notification_id}", r -> {
            int id = r.id("notification_id");
            Store.Notification n = find(store.notifications, x -> x.id == id && x.toUserId == r.me.id);
            if (n == null) throw err(404, "No such notification.");
            return render.notification(n);
        });
        on("PUT", "/notifications/{notification_id}/read", r -> {
            int id = r.id("notification_id");
            Store.Notification n = find(store.notifications, x -> x.id == id && x.toUserId == r.me.id);
            if (n == null) throw err(404, "No such notification.");
            n.isRead = n.isReadByCell = true;
            return TRUE;
        });

        // --- the world
        on("GET", "/the-world", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("total", store.lights.size());
            o.addProperty("goal", store.settings.worldGoal);
            return o;
        });

        // --- Facebook / Twitter links
        on("POST", "/me/facebook", r -> {
            String token = r.need("access_token");
            if (find(store.facebookLinks, f -> f.accessToken.equals(token) && f.userId != r.me.id) != null) {
                throw err(409, "This Facebook account is linked to another LightUp account.");
            }
            Store.FacebookLink f = store.facebookLink(r.me.id);
            if (f == null) {
                f = new Store.FacebookLink();
                f.userId = r.me.id;
                store.facebookLinks.add(f);
            }
            f.accessToken = token;
            f.expire = r.plong("expire_date") == null ? 0 : r.plong("expire_date");
            return TRUE;
        });
        on("DELETE", "/me/facebook", r -> {
            store.facebookLinks.removeIf(f -> f.userId == r.me.id);
            return TRUE;
        });
        on("GET", "/me/facebook/permissions", r -> {
            if (store.facebookLink(r.me.id) == null) throw err(401, "Not connected to Facebook.");
            return permissions();
        });
        on("GET", "/facebook/required-permissions", r -> permissions());
        on("POST", "/me/twitter", r -> {
            String token = r.need("access_token"), secret = r.need("access_token_secret");
            if (find(store.twitterLinks, t -> t.accessToken.equals(token) && t.userId != r.me.id) != null) {
                throw err(409, "This Twitter account is linked to another LightUp account.");
            }
            Store.TwitterAccount account = find(store.twitterAccounts, a -> token.equals(a.accessToken));
            Store.TwitterLink t = store.twitterLink(r.me.id);
            if (t == null) {
                t = new Store.TwitterLink();
                t.userId = r.me.id;
                store.twitterLinks.add(t);
            }
            t.accessToken = token;
            t.accessTokenSecret = secret;
            t.screenName = account == null ? null : account.screenName;
            return TRUE;
        });
        on("DELETE", "/me/twitter", r -> {
            store.twitterLinks.removeIf(t -> t.userId == r.me.id);
            return TRUE;
        });
        on("GET", "/me/twitter", r -> {
            Store.TwitterLink t = store.twitterLink(r.me.id);
            if (t == null) throw err(401, "Not connected to Twitter.");
            JsonObject o = new JsonObject();
            o.addProperty("linked", true);
            o.addProperty("screen_name", t.screenName);
            return o;
        });
    }
}
