// Stands in for the app's tour server (the backend of TSGAPI/TravelStorys): a small working replacement on loopback,
// answering every command the app calls from its data files (stubs/server/data) and what it stored since it started.
package tourserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Runs an HTTP server on the loopback address that answers the app's JSON commands from three data
 * files plus records it adds in memory while running. The constructor reads settings and models,
 * fills each tour's route and discovery entry out to its model with fill, precomputes asset sizes,
 * then starts serving on a cached thread pool. Each request goes through handle, which serves
 * media and a fixed test file directly and otherwise splits the path and form body and hands them
 * to answer. answer is synchronized, so every record list, map and counter changes under one lock.
 * Replies wrap results in a success/reason/result envelope, and every {base} in them becomes the
 * server's own URL.
 */
public class TourServer {
    /**
     * Users are only created by register; pass, apple and google may be null, and login and
     * getEmail match on them.
     */
    public record User(int uid, String email, String pass, String apple, String google, String first, String last) {}
    public record Rating(int id, int uid, int route, int rating, String os, String osv, String appv) {}
    public record Feedback(int id, int uid, int route, int rating, String email, String name, String body) {}
    public record Completion(int id, int uid, int route, String email, String first, String last, boolean complete) {}
    /**
     * end is start plus lifetime days in milliseconds, e.g. lifetime 30 gives start +
     * 2,592,000,000; a negative lifetime counts as 7300 days.
     */
    public record Purchase(int id, int uid, int product, int route, String routeKey, int lifetime, int amount, String receipt, long start, long end) {}
    /**
     * Keyed in temps by udid; assigned turns true once, through u-assign-temporary, and is never
     * reset.
     */
    private record TempId(int tid, int uid, String udid, boolean assigned) {}

    /**
     * serializeNulls makes the envelope always carry "reason" (null on success); without
     * disableHtmlEscaping the KML and HTML in replies would come out with characters such as < and
     * = escaped.
     */
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final JsonObject settings, models;
    /**
     * Both maps are keyed by the tour key and keep tours.json order, which listRoutes and
     * getDiscRoutes return as is.
     */
    private final Map<String, JsonObject> routes = new LinkedHashMap<>(), dros = new LinkedHashMap<>();
    /**
     * files holds named bodies written only in the constructor; media caches what media() builds
     * and is concurrent because handle reads it outside the lock of answer.
     */
    private final Map<String, byte[]> files = new HashMap<>(), media = new ConcurrentHashMap<>();
    /**
     * Tokens come from connect and never expire; authTokens maps a u-auth token to its uid for
     * u-auth-verify.
     */
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, Integer> authTokens = new HashMap<>();
    private final Map<String, TempId> temps = new LinkedHashMap<>();
    private final List<User> users = new ArrayList<>();
    private final List<Rating> ratings = new ArrayList<>();
    private final List<Feedback> feedback = new ArrayList<>();
    private final List<Completion> completions = new ArrayList<>();
    private final List<Purchase> purchases = new ArrayList<>();
    /**
     * nextUid is drawn by both register and u-get-temporary-id, so a temporary uid never equals a
     * registered one; nextId numbers ratings, feedback, completions and purchases alike.
     */
    private int nextUid = 1001, nextTid = 1, nextId = 1;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    /**
     * settings and models must load before the first fill, which reads the models; any missing
     * data file or non-object top level throws before the server starts.
     */
    public TourServer(Path data, int port) throws IOException {
        settings = read(data.resolve("settings.json"));
        models = read(data.resolve("models.json"));
        JsonObject tours = read(data.resolve("tours.json"));
        // Named files from tours.json are stored as their UTF-8 text bytes and win over any
        // generated media of the same name.
        tours.getAsJsonObject("files").entrySet().forEach(f -> files.put(f.getKey(), f.getValue().getAsString().getBytes(UTF_8)));
        for (JsonElement t : tours.getAsJsonArray("tours")) {
            String key = t.getAsJsonObject().get("key").getAsString();
            // The route is filled against the Route model first; the lines after read
            // modifiedTime, keywords, discovery_image and the copied keys from the filled route
            // object d.
            JsonObject r = fill(t.getAsJsonObject().get("route"), "Route"), d = r.getAsJsonObject("route"), dro = t.getAsJsonObject().getAsJsonObject("dro");
            d.addProperty("modified", d.get("modifiedTime").getAsString());
            // Commas become spaces, e.g. "park,river" gives "park river".
            d.addProperty("keywordsSplit", d.get("keywords").getAsString().replace(",", " "));
            // These thirteen summary fields are copied from the route, overwriting whatever the
            // tour's dro entry had for them.
            for (String k : "id title subtitle state lat lng type status private passcode premium live keywords".split(" ")) dro.add(k, d.get(k));
            dro.addProperty("key", key);
            dro.addProperty("mod", d.get("modifiedTime").getAsString());
            dro.add("discoveryImage", d.get("discovery_image"));
            // Filling after the copies means DRO model defaults only fill gaps the copies left.
            dros.put(key, fill(dro, "DRO"));
            // Taken from the filled DRO, so the route carries the model's default regression when
            // the data gave none.
            r.add("regression", dro.get("regression"));
            r.addProperty("routeKey", key);
            for (JsonElement g : r.getAsJsonArray("geotags")) {
                String text = g.getAsJsonObject().get("text").getAsString();
                // substring(13) drops the "{base}/media/" prefix, leaving the file name; a geotag
                // text there gets a markdown story built from its title and subtitle, while
                // putIfAbsent keeps a body named in tours.json.
                if (text.startsWith("{base}/media/")) files.putIfAbsent(text.substring(13), ("# " + g.getAsJsonObject().get("title").getAsString() + "\n\n"
                        + g.getAsJsonObject().get("subtitle").getAsString() + "\n\nThis story is a placeholder served by the stub tour server.\n").getBytes(UTF_8));
            }
            // Each asset in the three lists gets the byte length media() will serve, 0 for URLs
            // outside /media/ or with no generated type, and the same modification time that the
            // Last-Modified header later reports.
            for (String l : new String[]{"required", "route", "ondemand"})
                for (JsonElement a : r.getAsJsonObject("assets").getAsJsonArray(l)) {
                    String url = a.getAsJsonObject().get("url").getAsString();
                    byte[] b = url.startsWith("{base}/media/") ? media(url.substring(13)) : null;
                    a.getAsJsonObject().addProperty("size", b == null ? 0 : b.length);
                    a.getAsJsonObject().add("lastModifiedServer", settings.get("mediaModified"));
                }
            routes.put(key, r);
        }
        // Bound to loopback only; port 0 lets the system pick a free port, which baseUrl reads
        // back.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        // Requests run on pool threads concurrently, which is why answer and the record getters
        // are synchronized.
        http.setExecutor(pool);
        http.start();
    }

    public static TourServer start(int port) throws IOException {
        // The data directory comes from the tourserver.data system property, else a path relative
        // to the working directory.
        return new TourServer(Path.of(System.getProperty("tourserver.data", "stubs/server/data")), port);
    }

    public static TourServer start() throws IOException { return start(0); }

    public static void main(String[] args) throws IOException {
        // An optional first argument is the port; the printed base URL shows the port actually
        // bound.
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
    }

    /**
     * Also used to replace {base} in every JSON reply.
     */
    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() {
        // stop(0) does not wait for open exchanges, and shutdownNow then interrupts the handler
        // threads.
        http.stop(0);
        pool.shutdownNow();
    }

    /**
     * Copies are taken under the same lock as answer, so a caller gets a snapshot that later
     * requests cannot change.
     */
    public synchronized List<User> users() { return List.copyOf(users); }
    public synchronized List<Rating> ratings() { return List.copyOf(ratings); }
    public synchronized List<Feedback> feedback() { return List.copyOf(feedback); }
    public synchronized List<Completion> completions() { return List.copyOf(completions); }
    public synchronized List<Purchase> purchases() { return List.copyOf(purchases); }

    private static JsonObject read(Path p) throws IOException { return JsonParser.parseString(Files.readString(p)).getAsJsonObject(); }

    // Gives an object every field of its model ("@X" nested model, ["@X"] list of X), keeping the values it has.
    private JsonObject fill(JsonElement e, String model) {
        // A null or non-object element yields a fresh object; a given object is filled in place
        // and returned.
        JsonObject o = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        for (Map.Entry<String, JsonElement> f : models.getAsJsonObject(model).entrySet()) {
            JsonElement v = f.getValue(), cur = o.get(f.getKey());
            // A model value of "@X" or ["@X"] names model X; a one-element array gives its
            // element, any other value gives "" and is a plain default.
            String ref = v.isJsonPrimitive() ? v.getAsString() : v.isJsonArray() && v.getAsJsonArray().size() == 1 ? v.getAsJsonArray().get(0).getAsString() : "";
            // e.g. model field geotags ["@Geotag"] turns each existing element into a filled
            // Geotag; a missing or non-array value becomes an empty array.
            if (ref.startsWith("@") && v.isJsonArray()) {
                JsonArray out = new JsonArray();
                if (cur != null && cur.isJsonArray()) cur.getAsJsonArray().forEach(x -> out.add(fill(x, ref.substring(1))));
                o.add(f.getKey(), out);
            } else if (ref.startsWith("@")) o.add(f.getKey(), fill(cur, ref.substring(1)));
            else if (cur == null) o.add(f.getKey(), v.deepCopy());
        }
        return o;
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            String raw = x.getRequestURI().getRawPath();
            List<String> p = new ArrayList<>();
            // Segments are decoded after splitting, so an encoded slash stays in its segment; -1
            // keeps trailing empty segments, e.g. "/connect/" gives "connect" and "".
            for (String s : raw.substring(1).split("/", -1)) p.add(URLDecoder.decode(s, UTF_8));
            // A leading debug segment is dropped, so /debug/x answers as /x.
            if (p.get(0).equals("debug")) p.remove(0);
            if (p.size() == 2 && p.get(0).equals("media")) {
                byte[] b = media(p.get(1));
                if (b == null) send(x, 404, "text/plain", "Not found".getBytes(UTF_8));
                else {
                    // A new formatter per request, since SimpleDateFormat is not thread-safe;
                    // mediaModified is read as epoch milliseconds.
                    SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                    f.setTimeZone(TimeZone.getTimeZone("GMT"));
                    x.getResponseHeaders().set("Last-Modified", f.format(new Date(settings.get("mediaModified").getAsLong())));
                    send(x, 200, type(p.get(1)), b);
                }
                return;
            }
            if (String.join("/", p).equals("util/100KTest.file")) {
                // 10 characters repeated 10240 times gives 102,400 bytes.
                send(x, 200, "application/octet-stream", "0123456789".repeat(10240).getBytes(UTF_8));
                return;
            }
            Map<String, String> post = new HashMap<>();
            // Form pairs are not URL-decoded, so "email=a%40b" keeps "a%40b"; a pair with no '='
            // or an empty key is skipped and a later duplicate key wins.
            for (String kv : new String(x.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) post.put(kv.substring(0, i), kv.substring(i + 1));
            }
            String cmd = p.remove(0);
            // Joined into one command so the switch can tell completion apart from registration.
            if (cmd.equals("registerCompletionist") && !p.isEmpty() && p.get(0).equals("complete")) cmd += "/" + p.remove(0);
            // {base} is replaced in the whole serialized reply, reaching any string in route or
            // settings data.
            send(x, 200, "application/json; charset=utf-8", GSON.toJson(answer(cmd, p, post)).replace("{base}", baseUrl()).getBytes(UTF_8));
        } catch (RuntimeException e) {
            send(x, 200, "application/json; charset=utf-8", GSON.toJson(fail(400, "Bad request: " + e.getMessage(), 0)).getBytes(UTF_8));
        } finally {
            x.close();
        }
    }

    private static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        // A HEAD reply sets Content-Length by hand and passes -1 so no body is written.
        if (x.getRequestMethod().equals("HEAD")) {
            x.getResponseHeaders().set("Content-Length", String.valueOf(b.length));
            x.sendResponseHeaders(code, -1);
        } else {
            x.sendResponseHeaders(code, b.length);
            x.getResponseBody().write(b);
        }
    }

    private static String type(String name) {
        // A name with no dot yields the whole name as its extension and so falls to octet-stream.
        String ext = name.substring(name.lastIndexOf('.') + 1);
        return switch (ext) {
            case "wav" -> "audio/wav";
            case "png" -> "image/png";
            case "md" -> "text/markdown; charset=utf-8";
            case "html" -> "text/html; charset=utf-8";
            case "kml" -> "application/vnd.google-earth.kml+xml";
            case "json" -> "application/json";
            default -> "application/octet-stream";
        };
    }

    // Placeholder media: named files from the data, else a tone, a solid image or a short text made from the name.
    private byte[] media(String name) {
        // computeIfAbsent stores nothing for a null result, so an unknown type is rebuilt on each
        // request and answers 404.
        return media.computeIfAbsent(name, n -> {
            if (files.containsKey(n)) return files.get(n);
            // Only the last extension is stripped, e.g. "intro.story.md" gives the title
            // "intro.story".
            String title = n.replaceAll("\\.[^.]*$", "");
            return switch (n.substring(n.lastIndexOf('.') + 1)) {
                case "wav" -> wav();
                // Seeding by the name's hash gives the same name the same colour every time.
                case "png" -> png(n.hashCode());
                case "md" -> ("# " + title + "\n\nThis story is a placeholder served by the stub tour server.\n").getBytes(UTF_8);
                case "html" -> ("<html><body><h1>" + title + "</h1><p>Placeholder page.</p></body></html>").getBytes(UTF_8);
                default -> null;
            };
        });
    }

    private static byte[] wav() {
        // One second of 8 kHz mono 8-bit PCM: the 44-byte header gives RIFF size 36 + n, a 16-byte
        // fmt chunk, format 1, one channel, rate and byte rate 8000, block align 1.
        int n = 8000;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(UTF_8)).putInt(36 + n).put("WAVEfmt ".getBytes(UTF_8)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes(UTF_8)).putInt(n);
        // A 440 Hz sine in unsigned 8-bit samples centred on 128 with amplitude 40, so values stay
        // within 88 to 168.
        for (int i = 0; i < n; i++) b.put((byte) (128 + 40 * Math.sin(2 * Math.PI * 440 * i / 8000)));
        return b.array();
    }

    private static byte[] png(int seed) {
        BufferedImage img = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[128 * 128];
        // Only the low 24 bits become the RGB colour, e.g. seed 0x12345678 fills with 0x345678.
        Arrays.fill(px, seed & 0xFFFFFF);
        img.setRGB(0, 0, 128, 128, px, 0, 128);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", o);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return o.toByteArray();
    }

    private static JsonObject env(boolean ok, JsonElement reason, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("success", ok);
        o.add("reason", reason);
        // A null result leaves out the result key; reason is always written.
        if (result != null) o.add("result", result);
        return o;
    }

    private static JsonObject ok(Object result) { return env(true, null, result == null ? null : GSON.toJsonTree(result)); }

    /**
     * result carries an int code as well, e.g. -100 for an invalid token.
     */
    private static JsonObject fail(int code, String desc, int result) {
        return env(false, GSON.toJsonTree(obj("code", code, "description", desc)), GSON.toJsonTree(result));
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Keys sit at even positions and keep their order in the JSON; an odd-length argument list
        // throws.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String sha256(String s) {
        try {
            // Lowercase hex, which connect compares against the client's hash as is.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Compares dotted versions part by part as numbers, missing parts as 0: "1.10" beats "1.9" and
     * "1.2" equals "1.2.0".
     */
    private static int cmp(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(num(x, i), num(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int num(String[] s, int i) {
        // Keeps the digits before the first non-digit, e.g. "3rc1" gives 3 and "rc" gives 0; a
        // part too large for int throws NumberFormatException.
        String d = i < s.length ? s[i].replaceAll("\\D.*", "") : "";
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    private User user(java.util.function.Predicate<User> p) { return users.stream().filter(p).findFirst().orElse(null); }

    /**
     * A uid counts as known if it is registered or belongs to any temporary id.
     */
    private boolean known(int uid) { return user(u -> u.uid() == uid) != null || temps.values().stream().anyMatch(t -> t.uid() == uid); }

    private JsonObject product(java.util.function.Predicate<JsonObject> p) {
        for (JsonElement e : settings.getAsJsonArray("products")) {
            // Each product is a deep copy filled against PayloadProductInfo, so settings stay
            // unchanged; the first match in file order wins.
            JsonObject o = fill(e.deepCopy(), "PayloadProductInfo");
            if (p.test(o)) return o;
        }
        return null;
    }

    private synchronized JsonObject answer(String cmd, List<String> p, Map<String, String> post) {
        String pub = settings.get("publicKey").getAsString();
        if (cmd.equals("connect")) {
            // Path connect/{publicKey}/{hash}/{nonce}: the hash must equal SHA-256 of privateKey +
            // "-" + nonce, e.g. nonce 42 needs the hash of privateKey-42. Each success adds a new
            // 32-hex token.
            if (p.size() == 3 && p.get(0).equals(pub) && sha256(settings.get("privateKey").getAsString() + "-" + p.get(2)).equals(p.get(1))) {
                String t = UUID.randomUUID().toString().replace("-", "");
                tokens.add(t);
                return ok(Map.of("token", t));
            }
            return fail(401, "Invalid API key", -1);
        }
        if (cmd.equals("u-auth-verify")) {
            // Path {uid}/{authToken}, checked without a connect token; the token must map to
            // exactly that uid.
            Integer uid = p.size() == 2 ? authTokens.get(p.get(1)) : null;
            return uid != null && String.valueOf(uid).equals(p.get(0)) ? ok(obj("responseCode", 200, "desc", "Verified")) : fail(403, "Invalid authentication", 0);
        }
        // Every other command needs the public key and a connect token as its first two segments;
        // a is a view of the arguments after them.
        if (p.size() < 2 || !p.get(0).equals(pub) || !tokens.contains(p.get(1))) return fail(-100, "Invalid token", -100);
        List<String> a = p.subList(2, p.size());
        long now = System.currentTimeMillis();
        switch (cmd) {
            case "checkForUpdates": {
                String v = a.get(0);
                // With minVersion 2.0 and version 2.3: "1.9" gives 101, "2.1" gives 102, "2.3.0"
                // gives 200 and "2.4" gives 103.
                int c = cmp(v, settings.get("minVersion").getAsString()) < 0 ? 101 : cmp(v, settings.get("version").getAsString()) < 0 ? 102
                        : cmp(v, settings.get("version").getAsString()) > 0 ? 103 : 200;
                return ok(obj("responseCode", c, "desc", c == 200 ? "Up to date" : c == 101 ? "Update required" : c == 102 ? "Update available" : "Beta version"));
            }
            case "listRoutes": {
                List<Object> l = new ArrayList<>();
                // modified is parsed to a long from the tour's modifiedTime string.
                dros.values().forEach(d -> l.add(obj("id", d.get("id"), "key", d.get("key"), "modified", d.get("mod").getAsLong())));
                return ok(Map.of("routes", l));
            }
            case "getDiscRoutes":
                return ok(Map.of("routes", dros.values()));
            case "getRoute": {
                JsonObject r = routes.get(a.get(0));
                return r == null ? fail(404, "Unknown route", 0) : ok(r);
            }
            case "getGeotagPreview":
                for (JsonObject r : routes.values())
                    for (JsonElement e : r.getAsJsonArray("geotags")) {
                        JsonObject g = e.getAsJsonObject();
                        // Geotag ids are compared as strings over all routes; images are those
                        // whose geotag element equals the geotag's id element, and audioURL is
                        // sent as audioUrl.
                        if (!g.get("id").getAsString().equals(a.get(0))) continue;
                        JsonArray imgs = new JsonArray();
                        r.getAsJsonArray("images").forEach(i -> { if (i.getAsJsonObject().get("geotag").equals(g.get("id"))) imgs.add(i); });
                        return ok(obj("geotag", obj("id", g.get("id"), "live", g.get("live"), "routeKey", r.get("routeKey"), "title", g.get("title"),
                                "subtitle", g.get("subtitle"), "text", g.get("text"), "audioUrl", g.get("audioURL"), "dynamicLink", g.get("dynamicLink")), "images", imgs));
                    }
                return fail(404, "Unknown geotag", 0);
            case "u-validate-account": {
                boolean valid = user(u -> u.email().equalsIgnoreCase(a.get(0))) != null;
                // success mirrors the lookup, and result carries the valid flag either way.
                return env(valid, valid ? null : GSON.toJsonTree(obj("code", 404, "description", "No such account")), GSON.toJsonTree(Map.of("valid", valid)));
            }
            case "payload-active": {
                int uid = Integer.parseInt(a.get(0));
                Map<String, Object> m = new LinkedHashMap<>();
                // Keyed by route id and sorted by end ascending, so for a route bought more than
                // once the purchase ending last overwrites the others.
                purchases.stream().filter(x -> x.uid() == uid).sorted(Comparator.comparingLong(Purchase::end)).forEach(x -> m.put(String.valueOf(x.route()),
                        obj("end", x.end(), "lifetime", x.lifetime(), "package", x.route(), "packageKey", x.routeKey(), "product", x.product(), "timestamp", x.start())));
                return ok(Map.of("purchases", m));
            }
            case "payload-product-info": {
                JsonObject pr = product(o -> o.get("package").getAsString().equals(a.get(0)));
                return pr == null ? fail(404, "No product for this tour", 0) : ok(Map.of("product", pr));
            }
            case "payload-purchase": {
                // Path {productIds, comma-separated}/{amount}/{receipt} with the user in the body;
                // any unknown product or user records nothing and leaves nextId unused.
                int uid = Integer.parseInt(post.getOrDefault("user", "0"));
                List<JsonObject> bought = new ArrayList<>();
                for (String id : a.get(0).split(",")) bought.add(product(o -> o.get("id").getAsString().equals(id)));
                if (!known(uid) || bought.contains(null)) return fail(404, "Unknown user or product", 0);
                int id = nextId++;
                for (JsonObject pr : bought) {
                    int life = pr.get("lifetime").getAsInt();
                    // Every product of one request shares the purchase id, amount and receipt.
                    purchases.add(new Purchase(id, uid, pr.get("id").getAsInt(), pr.get("package").getAsInt(), pr.get("routekey").getAsString(), life,
                            Integer.parseInt(a.get(1)), a.get(2), now, now + (life < 0 ? 7300L : life) * 86400000L));
                }
                // The reply is keyed by the raw id list, takes lifetime from the first product,
                // and gives the purchase id as both purchase and receipt.
                return ok(Map.of("purchase", Map.of(a.get(0), obj("owned", true, "startTime", now, "lifetime", bought.get(0).get("lifetime").getAsInt(), "purchase", id, "receipt", id))));
            }
            case "get-purchase-code": {
                JsonElement c = settings.getAsJsonObject("promotions").get(a.get(0));
                return c == null ? fail(404, "Unknown promotion code", 0) : ok(fill(c.deepCopy(), "PromotionCodeInfo"));
            }
            case "login": {
                // Apple id is tried first, then google, then email (any case) with an exact,
                // non-null pass.
                User u = post.containsKey("apple") ? user(x -> post.get("apple").equals(x.apple())) : post.containsKey("google") ? user(x -> post.get("google").equals(x.google()))
                        : user(x -> x.email().equalsIgnoreCase(post.getOrDefault("email", "")) && x.pass() != null && x.pass().equals(post.get("pass")));
                return u == null ? fail(401, "Invalid login", 0) : ok(Map.of("id", u.uid()));
            }
            case "getEmail": {
                User u = post.containsKey("apple") ? user(x -> post.get("apple").equals(x.apple())) : user(x -> post.getOrDefault("google", "").equals(x.google()));
                return u == null ? fail(404, "Unknown account", 0) : ok(Map.of("email", u.email()));
            }
            case "register": {
                String email = post.getOrDefault("email", "");
                // An empty or already registered email, compared without case, gives 409.
                if (email.isEmpty() || user(x -> x.email().equalsIgnoreCase(email)) != null) return fail(409, "Email already registered", 0);
                User u = new User(nextUid++, email, post.get("pass"), post.get("apple"), post.get("google"), post.getOrDefault("first", ""), post.getOrDefault("last", ""));
                users.add(u);
                return ok(Map.of("id", u.uid()));
            }
            case "u-auth": {
                // The body's token must be the user's uid as text and its email must match; no
                // match still succeeds, with result false and an empty token.
                User u = user(x -> String.valueOf(x.uid()).equals(post.get("token")) && x.email().equalsIgnoreCase(post.getOrDefault("email", "")));
                String t = u == null ? "" : UUID.randomUUID().toString().replace("-", "");
                if (u != null) authTokens.put(t, u.uid());
                return ok(obj("result", u != null, "token", t));
            }
            case "u-get-temporary-id": {
                // The same udid always returns the same ids; a new one draws both a tid and a uid.
                TempId t = temps.computeIfAbsent(a.get(0), udid -> new TempId(nextTid++, nextUid++, udid, false));
                return ok(obj("assigned", t.assigned(), "tid", t.tid(), "uid", t.uid()));
            }
            case "u-validate-temporary-id": {
                TempId t = temps.values().stream().filter(x -> String.valueOf(x.tid()).equals(a.get(0))).findFirst().orElse(null);
                return t == null ? fail(404, "Unknown temporary id", 0) : ok(obj("assigned", t.assigned(), "tid", t.tid(), "uid", t.uid()));
            }
            case "u-assign-temporary": {
                TempId t = temps.get(a.get(0));
                int uid = Integer.parseInt(a.get(1));
                // Fails unless the udid has a temporary id not yet assigned and the target uid is
                // registered.
                if (t == null || t.assigned() || user(x -> x.uid() == uid) == null) return fail(404, "Cannot assign temporary id", 0);
                temps.put(t.udid(), new TempId(t.tid(), t.uid(), t.udid(), true));
                // All purchases of the temporary uid move to the registered uid; records are
                // immutable, so each is replaced.
                purchases.replaceAll(x -> x.uid() != t.uid() ? x : new Purchase(x.id(), uid, x.product(), x.route(), x.routeKey(), x.lifetime(), x.amount(), x.receipt(), x.start(), x.end()));
                return ok(Map.of("description", "Temporary account assigned"));
            }
            case "userTourRating":
                // Path {uid}/{route}/{rating}/{os}/{osv}/{appv}.
                ratings.add(new Rating(nextId++, Integer.parseInt(a.get(0)), Integer.parseInt(a.get(1)), Integer.parseInt(a.get(2)), a.get(3), a.get(4), a.get(5)));
                return ok(null);
            case "userTourFeedback":
                // Path {uid}/{route}/{email}/{name}/{body}; rating is stored as 0.
                feedback.add(new Feedback(nextId++, Integer.parseInt(a.get(0)), Integer.parseInt(a.get(1)), 0, a.get(2), a.get(3), a.get(4)));
                return ok(null);
            case "feedback":
                // Path {rating}/{email}/{body}; uid and route are stored as 0 and the name as
                // empty.
                feedback.add(new Feedback(nextId++, 0, 0, Integer.parseInt(a.get(0)), a.get(1), "", a.get(2)));
                return ok(null);
            case "registerCompletionist": {
                // uid and route come from the body and must parse as ints, or the request ends as
                // a 400 reply.
                Completion c = new Completion(nextId++, Integer.parseInt(post.get("uid")), Integer.parseInt(post.get("route")), post.getOrDefault("email", ""),
                        post.getOrDefault("first", ""), post.getOrDefault("last", ""), false);
                completions.add(c);
                return ok(Map.of("id", c.id()));
            }
            case "registerCompletionist/complete":
                for (int i = 0; i < completions.size(); i++) {
                    Completion c = completions.get(i);
                    // Matched by completionistId in the body; the record is replaced with complete
                    // set true.
                    if (!String.valueOf(c.id()).equals(post.get("completionistId"))) continue;
                    completions.set(i, new Completion(c.id(), c.uid(), c.route(), c.email(), c.first(), c.last(), true));
                    return ok(Map.of("id", c.id()));
                }
                return fail(404, "Unknown completionist", 0);
            case "getHotelConfig": {
                JsonElement h = settings.getAsJsonObject("hotels").get(a.get(0));
                // Looked up by hotel code and returned as a copy filled against
                // HotelCustomization.
                return h == null ? fail(404, "Unknown hotel", 0) : ok(Map.of("config", fill(h.deepCopy(), "HotelCustomization")));
            }
            case "getKmlFromGoogle": {
                String[] s = a.get(0).split(","), d = a.get(1).split(",");
                // Path {lat,lng}/{lat,lng}; e.g. 10,20 and 5,30 give southwest (5, 20) and
                // northeast (10, 30), and the line lists lng,lat,0 per point as KML orders them.
                double la1 = Double.parseDouble(s[0]), ln1 = Double.parseDouble(s[1]), la2 = Double.parseDouble(d[0]), ln2 = Double.parseDouble(d[1]);
                String kml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><Placemark><name>Route</name><LineString><coordinates>"
                        + ln1 + "," + la1 + ",0 " + ln2 + "," + la2 + ",0</coordinates></LineString></Placemark></Document></kml>";
                return ok(obj("kml", kml, "bounds", obj("southwest", obj("latitude", Math.min(la1, la2), "longitude", Math.min(ln1, ln2)),
                        "northeast", obj("latitude", Math.max(la1, la2), "longitude", Math.max(ln1, ln2)))));
            }
            case "showWebGeotag": {
                JsonElement s = settings.getAsJsonObject("showWebGeotag").get(a.get(0));
                // False unless settings hold true for this key.
                return ok(Map.of("show", s != null && s.getAsBoolean()));
            }
            default:
                return fail(404, "Unknown command " + cmd, 0);
        }
    }
}
