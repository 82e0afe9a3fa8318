/*
 * Stand-in for the app's two backends, served by one program on one 127.0.0.1 port:
 *  1. the panel (production https://panel.example/, the licence server; the app is pointed here
 *     with -Dpanel.url=http://127.0.0.1:PORT/). is_paid is always false;
 *  2. the Xtream playlist servers named by the panel's dns_list and playlist URLs.
 * All state lives in a JSON data file seeded from panel-data.json. Not a product.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the panel and Xtream endpoints from one loopback HttpServer, with all state in one
 * JsonObject guarded by a single lock and rewritten to the data file through a temp file whenever
 * a device or playlist is added.
 */
public final class PanelServer {
    private static final byte[] KEY = "vivo-panel-k3y!!".getBytes(StandardCharsets.UTF_8);
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final ExecutorService pool;
    private final File dataFile;
    private final JsonObject data;
    private final Object lock = new Object();

    private PanelServer(int port, File dataFile) throws IOException {
        this.dataFile = dataFile;
        if (!dataFile.exists()) {
            File parent = dataFile.getAbsoluteFile().getParentFile();
            if (parent != null) parent.mkdirs();
            Files.write(dataFile.toPath(), loadSeed());
        }
        this.data = JsonParser.parseString(
                new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        if (!data.has("devices")) data.add("devices", new JsonObject());
        this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "panel-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static PanelServer start(int port, File dataFile) throws IOException {
        return new PanelServer(port, dataFile);
    }

    public String url() {
        return base() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File file = new File(args.length > 1 ? args[1] : "target/panel-state.json");
        PanelServer s = start(port, file);
        System.out.println(s.url());
        Thread.currentThread().join();
    }

    private static byte[] loadSeed() throws IOException {
        try (InputStream in = PanelServer.class.getResourceAsStream("/server/panel-data.json")) {
            if (in != null) return in.readAllBytes();
        }
        return Files.readAllBytes(new File("stubs/server/panel-data.json").toPath());
    }

    private String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void save() throws IOException {
        File tmp = new File(dataFile.getAbsolutePath() + ".tmp");
        Files.write(tmp.toPath(), GSON.toJson(data).getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), dataFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (method.equals("POST") && path.equals("/register")) {
                register(ex);
            } else if (method.equals("POST") && path.equals("/add_playlist")) {
                addPlaylist(ex);
            } else if (!method.equals("GET")) {
                sendError(ex, 404, "not found");
            } else if (path.equals("/languages/pt.json")) {
                JsonObject o = new JsonObject();
                synchronized (lock) { o.add("words", data.get("words").deepCopy()); }
                sendJson(ex, 200, o);
            } else if (path.equals("/admin/allads.php")) {
                String text;
                synchronized (lock) { text = str(data, "banner_text"); }
                send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                        + "<title>Ads</title></head><body style=\"margin:0;background:#1A237E;color:#fff;"
                        + "font-family:sans-serif\"><div style=\"padding:16px;text-align:center\">"
                        + html(text) + "</div></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/qr")) {
                qr(ex, q.get("text"));
            } else if (path.equals("/player_api.php")) {
                playerApi(ex, q);
            } else if (path.equals("/get.php")) {
                // get.php ignores the type and output parameters and always builds the same
                // playlist, with ts for live and mp4 for movies and series, whereas an Xtream
                // server uses them to choose between m3u and m3u_plus and between ts and m3u8
                // output.
                JsonObject acc = account(q.get("username"), q.get("password"));
                if (acc == null || !"Active".equals(str(acc, "status"))) sendError(ex, 401, "unauthorized");
                else sendM3u(ex, acc);
            } else if (path.matches("/[^/]+\\.m3u")) {
                String name = path.substring(1, path.length() - 4);
                JsonObject acc = null;
                synchronized (lock) {
                    for (JsonElement e : data.getAsJsonArray("accounts"))
                        if (name.equals(str(e.getAsJsonObject(), "username"))) acc = e.getAsJsonObject();
                }
                if (acc == null) sendError(ex, 404, "not found");
                else sendM3u(ex, acc);
            } else {
                sendError(ex, 404, "not found");
            }
        } catch (Exception e) {
            try { sendError(ex, 500, String.valueOf(e)); } catch (IOException ignored) { /* already answered */ }
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- panel

    private void register(HttpExchange ex) throws IOException {
        JsonObject req = decryptBody(ex);
        String deviceId = req == null ? null : str(req, "device_id");
        String mac = macOf(deviceId);
        if (mac == null) { sendError(ex, 400, "bad request"); return; }
        String version = req.has("version") ? str(req, "version") : "w-tv-3.5.0";
        JsonObject out = new JsonObject();
        synchronized (lock) {
            JsonObject devices = data.getAsJsonObject("devices");
            JsonObject dev = devices.has(mac) ? devices.getAsJsonObject(mac) : null;
            if (dev == null) {
                dev = new JsonObject();
                dev.addProperty("device_key", String.format("%06d", RANDOM.nextInt(1_000_000)));
                dev.addProperty("expire_date", LocalDate.now().plusDays(7).toString());
                dev.add("playlists", new JsonArray());
                devices.add(mac, dev);
                save();
            }
            out.addProperty("mac_address", mac);
            out.addProperty("device_id", deviceId);
            out.addProperty("device_key", str(dev, "device_key"));
            out.addProperty("is_paid", false); // the licence is never paid in this stand-in
            out.addProperty("expire_date", str(dev, "expire_date"));
            out.addProperty("android_version", "3.5.0");
            out.addProperty("version", version);
            JsonArray playlists = new JsonArray();
            for (JsonElement e : dev.getAsJsonArray("playlists")) {
                JsonObject p = e.getAsJsonObject().deepCopy();
                p.addProperty("is_protect", false);
                p.addProperty("is_demo", false);
                playlists.add(p);
            }
            out.add("playlists", playlists);
            out.add("dns_list", data.get("dns_list").deepCopy());
            out.add("themes", data.get("themes").deepCopy());
            List<JsonElement> notes = new ArrayList<>();
            data.getAsJsonArray("notifications").forEach(n -> notes.add(n.deepCopy()));
            notes.sort((a, b) -> Long.compare(Long.parseLong(str(b.getAsJsonObject(), "created_at")),
                    Long.parseLong(str(a.getAsJsonObject(), "created_at"))));
            JsonArray sorted = new JsonArray();
            notes.forEach(sorted::add);
            out.add("notifications", sorted);
            out.addProperty("logo_url", str(data, "logo_url"));
            out.addProperty("wallpaper_url", str(data, "wallpaper_url"));
            out.addProperty("banner_url", str(data, "banner_url"));
            out.add("contacts", new JsonArray());
            out.addProperty("pin", "0000");
        }
        sendJson(ex, 200, out);
    }

    private void addPlaylist(HttpExchange ex) throws IOException {
        JsonObject req = decryptBody(ex);
        String mac = req == null ? null : macOf(str(req, "device_id"));
        String url = req == null ? null : str(req, "playlist_url");
        String user = req == null ? null : str(req, "username");
        String pass = req == null ? null : str(req, "password");
        if (mac == null || url == null || url.isEmpty() || user == null || pass == null) {
            sendError(ex, 400, "bad request");
            return;
        }
        while (url.endsWith("/")) url = url.substring(0, url.length() - 1);
        if (url.startsWith(base())) url = "{self}" + url.substring(base().length());
        synchronized (lock) {
            JsonObject devices = data.getAsJsonObject("devices");
            if (!devices.has(mac)) { sendError(ex, 404, "device not found"); return; }
            JsonObject p = new JsonObject();
            byte[] id = new byte[12];
            RANDOM.nextBytes(id);
            p.addProperty("_id", hex(id));
            String name = str(req, "playlist_name");
            p.addProperty("name", name == null ? "Playlist" : name);
            p.addProperty("url", url + "/get.php?username=" + enc(user) + "&password=" + enc(pass)
                    + "&type=m3u_plus&output=ts");
            p.addProperty("type", "xc");
            p.addProperty("username", user);
            p.addProperty("password", pass);
            devices.getAsJsonObject(mac).getAsJsonArray("playlists").add(p);
            save();
        }
        JsonObject ok = new JsonObject();
        ok.addProperty("status", "ok");
        sendJson(ex, 200, ok);
    }

    private void qr(HttpExchange ex, String text) throws Exception {
        if (text == null || text.isEmpty()) { sendError(ex, 400, "missing text"); return; }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, hints);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++)
                img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    /** Reads {"data": hex} and decrypts it (IV + AES/CBC/PKCS5Padding); null if it does not decode. */
    private static JsonObject decryptBody(HttpExchange ex) {
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String hex = JsonParser.parseString(body).getAsJsonObject().get("data").getAsString();
            if (hex.length() % 2 != 0 || hex.length() < 64) return null;
            byte[] all = new byte[hex.length() / 2];
            for (int i = 0; i < all.length; i++) all[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(all, 0, 16));
            byte[] plain = c.doFinal(all, 16, all.length - 16);
            return JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    /** device id = URL-safe Base64 (no padding) of the MAC string. */
    private static String macOf(String deviceId) {
        if (deviceId == null || deviceId.isEmpty()) return null;
        try {
            String mac = new String(Base64.getUrlDecoder().decode(deviceId), StandardCharsets.UTF_8);
            return mac.isEmpty() ? null : mac;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- Xtream

    private JsonObject account(String user, String pass) {
        if (user == null || pass == null) return null;
        synchronized (lock) {
            for (JsonElement e : data.getAsJsonArray("accounts")) {
                JsonObject a = e.getAsJsonObject();
                if (user.equals(str(a, "username")) && pass.equals(str(a, "password"))) return a;
            }
        }
        return null;
    }

    private void playerApi(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonObject acc = account(q.get("username"), q.get("password"));
        String action = q.get("action");
        if (acc == null) {
            JsonObject ui = new JsonObject();
            ui.addProperty("auth", 0);
            ui.addProperty("status", "Disabled");
            ui.addProperty("message", "Usuário ou senha inválidos");
            JsonObject o = new JsonObject();
            o.add("user_info", ui);
            sendJson(ex, action == null ? 200 : 401, o);
            return;
        }
        String status = str(acc, "status");
        if (action == null) {
            JsonObject ui = new JsonObject();
            ui.addProperty("username", str(acc, "username"));
            ui.addProperty("password", str(acc, "password"));
            ui.addProperty("status", status);
            ui.addProperty("exp_date", str(acc, "exp_date"));
            ui.addProperty("auth", 1);
            ui.addProperty("message", acc.has("message") ? str(acc, "message") : "");
            JsonObject si = new JsonObject();
            si.addProperty("url", "127.0.0.1");
            si.addProperty("port", String.valueOf(http.getAddress().getPort()));
            si.addProperty("timestamp_now", System.currentTimeMillis() / 1000);
            si.addProperty("time_now", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            JsonObject o = new JsonObject();
            o.add("user_info", ui);
            o.add("server_info", si);
            sendJson(ex, 200, o);
            return;
        }
        if (!"Active".equals(status)) { sendError(ex, 401, "account " + status); return; }
        String listKey;
        // Only the three list actions are served, and the lists come back whole: any category_id
        // parameter is ignored, whereas an Xtream server filters these lists by it.
        switch (action) {
            case "get_live_streams": listKey = "live"; break;
            case "get_vod_streams": listKey = "movies"; break;
            case "get_series": listKey = "series"; break;
            // Any other action, such as get_live_categories, get_vod_categories,
            // get_series_categories or get_series_info, gets an empty array here, whereas an
            // Xtream server answers those actions with data.
            default: sendJson(ex, 200, new JsonArray()); return;
        }
        JsonArray out = new JsonArray();
        synchronized (lock) {
            int num = 1;
            for (JsonElement e : data.getAsJsonArray(listKey)) {
                JsonObject src = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("num", num++);
                o.addProperty("name", str(src, "name"));
                if (listKey.equals("series")) {
                    o.add("series_id", src.get("series_id"));
                    o.addProperty("cover", str(src, "cover"));
                    o.addProperty("category_id", str(src, "category_id"));
                } else {
                    o.addProperty("stream_type", listKey.equals("live") ? "live" : "movie");
                    o.add("stream_id", src.get("stream_id"));
                    o.addProperty("stream_icon", str(src, "stream_icon"));
                    o.addProperty("category_id", str(src, "category_id"));
                    if (listKey.equals("live")) {
                        o.addProperty("tv_archive", src.has("tv_archive") ? src.get("tv_archive").getAsInt() : 0);
                        o.addProperty("tv_archive_duration",
                                src.has("tv_archive_duration") ? src.get("tv_archive_duration").getAsInt() : 0);
                    } else {
                        // Every movie is given the mp4 extension, whereas an Xtream server reports
                        // each stream's own container extension.
                        o.addProperty("container_extension", "mp4");
                    }
                }
                out.add(o);
            }
        }
        sendJson(ex, 200, out);
    }

    private void sendM3u(HttpExchange ex, JsonObject acc) throws IOException {
        String u = enc(str(acc, "username")), p = enc(str(acc, "password"));
        StringBuilder sb = new StringBuilder("#EXTM3U\n");
        synchronized (lock) {
            JsonObject cats = data.getAsJsonObject("categories");
            String[][] kinds = {{"live", "live", "stream_id", "ts"}, {"movies", "movie", "stream_id", "mp4"},
                    {"series", "series", "series_id", "mp4"}};
            for (String[] k : kinds) {
                for (JsonElement e : data.getAsJsonArray(k[0])) {
                    JsonObject it = e.getAsJsonObject();
                    String name = str(it, "name");
                    String cat = cats != null && cats.has(str(it, "category_id"))
                            ? cats.get(str(it, "category_id")).getAsString() : "";
                    // Each entry gets an empty tvg-id and tvg-logo even when the item has a
                    // stream_icon, whereas an Xtream m3u_plus playlist fills them from the
                    // stream's EPG id and icon.
                    sb.append("#EXTINF:-1 tvg-id=\"\" tvg-name=\"").append(name).append("\" tvg-logo=\"\" group-title=\"")
                            .append(cat).append("\",").append(name).append('\n')
                            .append("{self}/").append(k[1]).append('/').append(u).append('/').append(p).append('/')
                            .append(it.get(k[2]).getAsString()).append('.').append(k[3]).append('\n');
                }
            }
        }
        send(ex, 200, "audio/x-mpegurl; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- helpers

    private void sendJson(HttpExchange ex, int code, JsonElement body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private void sendError(HttpExchange ex, int code, String message) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("message", message);
        sendJson(ex, code, o);
    }

    /** Sends the body; text bodies get {self} replaced with this server's base. */
    private void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (!type.startsWith("image/"))
            body = new String(body, StandardCharsets.UTF_8).replace("{self}", base()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
