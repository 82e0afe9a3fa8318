package app.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ui.ThemedBaseActivity;

import loader.AppContainer;

import tv.vivo.player.apps.XtreamPlayerAPP;

/**
 * Loads a playlist's content into {@link AppContainer}: from an Xtream server with the
 * {@link #username} and {@link #password} of the playlist, or from a remote M3U file.
 */
public abstract class BaseSplashActivity extends ThemedBaseActivity {
    private static final Pattern GROUP_TITLE = Pattern.compile("group-title=\"([^\"]*)\"");
    private static final Pattern NAME = Pattern.compile("^#EXTINF:(?:[^\",]++|\"[^\"]*+\")*+,(.*)$");
    public String username;
    public String password;

    /**
     * Authenticates with the Xtream server of url, keeps its time offset, stores its live, movie
     * and series lists, then calls {@link #onReloadResult} on the UI thread.
     */
    public final void fetchServerData(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean success = loadServerData(url);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onReloadResult(success);
                    }
                });
            }
        }).start();
    }

    private boolean loadServerData(String url) {
        try {
            URL parsedUrl = new URL(url);
            String server = parsedUrl.getProtocol() + "://" + parsedUrl.getAuthority();
            String api = server + "/player_api.php?username=" + URLEncoder.encode(username, "UTF-8")
                    + "&password=" + URLEncoder.encode(password, "UTF-8");
            JSONObject auth = new JSONObject(httpGet(api));
            if (!"Active".equalsIgnoreCase(auth.getJSONObject("user_info").optString("status"))) {
                return false;
            }
            long serverNow = auth.getJSONObject("server_info").getLong("timestamp_now") * 1000L;
            XtreamPlayerAPP.serverTimeOffset = serverNow - System.currentTimeMillis();
            prefs.putLong(XtreamPlayerAPP.serverTimeOffset, "sever_time_offset");

            JSONArray live = new JSONArray(httpGet(api + "&action=get_live_streams"));
            JSONArray movies = new JSONArray(httpGet(api + "&action=get_vod_streams"));
            JSONArray series = new JSONArray(httpGet(api + "&action=get_series"));
            // The open store is replaced only once every list has arrived.
            AppContainer container = AppContainer.init(this);
            String path = username + "/" + password + "/";
            for (int i = 0; i < live.length(); i++) {
                JSONObject stream = live.getJSONObject(i);
                AppContainer.Item item = item(container.live, "live/" + stream.getString("stream_id"), stream);
                item.url = server + "/live/" + path + stream.getString("stream_id") + ".ts";
                item.archive = stream.optInt("tv_archive") == 1;
            }
            for (int i = 0; i < movies.length(); i++) {
                JSONObject stream = movies.getJSONObject(i);
                AppContainer.Item item = item(container.movies, "movie/" + stream.getString("stream_id"), stream);
                item.url = server + "/movie/" + path + stream.getString("stream_id") + "."
                        + stream.optString("container_extension", "mp4");
            }
            for (int i = 0; i < series.length(); i++) {
                JSONObject show = series.getJSONObject(i);
                item(container.series, "series/" + show.getString("series_id"), show);
            }
            container.save();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static AppContainer.Item item(List<AppContainer.Item> list, String id, JSONObject json) {
        AppContainer.Item item = new AppContainer.Item();
        item.id = id;
        item.name = json.optString("name");
        item.category = json.optString("category_id");
        list.add(item);
        return item;
    }

    /** Xtream data loaded or not: opens the next screen, else the playlist screen. */
    public void onReloadResult(boolean success) {
        if (success) {
            openNextScreen(true);
        } else {
            // The splash stamped the load time before the download; a failed one must not count.
            prefs.putLong(0, "last_loaded_time");
            new NetworkErrorTask(this, 3).run();
        }
    }

    /** Downloads the M3U at url, stores its entries, then opens the next screen. */
    public final void loadRemotePlaylist(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String playlist = httpGet(url);
                    AppContainer container = AppContainer.init(BaseSplashActivity.this);
                    parseM3u(playlist, container);
                    container.save();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openNextScreen(true);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new NetworkErrorTask(BaseSplashActivity.this, 4));
                }
            }
        }).start();
    }

    /**
     * Adds each #EXTINF entry with the address on its next line: /movie/ addresses to movies,
     * /series/ ones to series, the rest to live. A file without the #EXTM3U header is refused.
     */
    public static void parseM3u(String text, AppContainer container) throws IOException {
        String[] lines = text.split("\r?\n");
        if (lines.length == 0 || !lines[0].replace("\uFEFF", "").trim().startsWith("#EXTM3U")) {
            throw new IOException("not an M3U playlist");
        }
        AppContainer.Item item = null;
        for (String raw : lines) {
            String line = raw.trim();
            if (line.startsWith("#EXTINF:")) {
                item = new AppContainer.Item();
                // The name follows the first comma outside the quoted attribute values.
                Matcher name = NAME.matcher(line);
                item.name = name.find() ? name.group(1).trim() : "";
                Matcher group = GROUP_TITLE.matcher(line);
                item.category = group.find() ? group.group(1) : "";
            } else if (item != null && !line.isEmpty() && !line.startsWith("#")) {
                item.id = line;
                item.url = line;
                (line.contains("/movie/") ? container.movies
                        : line.contains("/series/") ? container.series : container.live).add(item);
                item = null;
            }
        }
    }

    /** Opens the screen that follows a load; the splash overrides it. */
    public void openNextScreen(boolean isPlaylistReady) {
    }

    private static String httpGet(String address) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            if (conn.getResponseCode() != 200) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + address);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            conn.disconnect();
        }
    }
}
