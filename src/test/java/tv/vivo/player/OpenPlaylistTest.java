package tv.vivo.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.network.BaseSplashActivity;
import dialogs.OptionDialog;
import loader.AppContainer;
import pluscs.xyz.R;
import testsupport.StandIns;
import tv.vivo.player.activities.HomeActivity;
import tv.vivo.player.activities.LoginActivity;
import tv.vivo.player.activities.PlayListActivity;
import tv.vivo.player.apps.XtreamPlayerAPP;
import tv.vivo.player.models.AppInfoModel;

@RunWith(RobolectricTestRunner.class)
public class OpenPlaylistTest {
    private SplashActivity splash;
    private String xtreamUrl;
    private SharedPreferences sharedPrefs;

    public static SplashActivity registeredSplash() throws Exception {
        AppContainer.instance = null;
        StandIns.panelUrl();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StandIns.idleUntil(() -> splash.appInfo != null);
        return splash;
    }

    // The panel's (unpaid) app info with playlists, saved as setupAppState does
    public static AppInfoModel withPlaylists(SplashActivity splash, String... urls) {
        // Each url becomes an entry named P. At least one url is needed, since the trailing comma
        // is cut with setLength(length - 1), which throws on an empty builder.
        StringBuilder playlists = new StringBuilder();
        for (String url : urls) {
            playlists.append("{\"name\":\"P\",\"url\":\"").append(url).append("\"},");
        }
        playlists.setLength(playlists.length() - 1);
        // The entries are spliced in right after the opening bracket of the serialized playlists
        // array, then saved under app_info and read back as the model openPlaylist takes.
        String appInfo = splash.prefs.gson.toJson(splash.appInfo).replace("playlists\":[", "playlists\":[" + playlists);
        splash.prefs.putString("app_info", appInfo);
        return splash.prefs.getAppInfo();
    }

    public static Intent openPlaylist(SplashActivity splash, AppInfoModel info) throws Exception {
        splash.openPlaylist(info);
        // peek leaves the recorded start in place while waiting. get then removes it, so the next
        // call sees only its own start.
        StandIns.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent next) {
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    @Before
    public void setUp() throws Exception {
        splash = registeredSplash();
        xtreamUrl = StandIns.xtreamUrl();
        sharedPrefs = splash.prefs.sharedPrefs;
    }

    @Test
    public void xtreamAndM3uOpenHomeWithContentStored() throws Exception {
        // The first url is an Xtream get.php link and the second an M3U file; both must yield the
        // same movie and series entries.
        for (String url : new String[] {"/get.php?username=demo&password=demo123", "/demo.m3u"}) {
            assertOpens(HomeActivity.class, openPlaylist(splash, withPlaylists(splash, xtreamUrl + url)));
            // The singleton is cleared so that create has to build a new container, which lets the
            // asserts check the stored content.
            AppContainer.instance = null;
            AppContainer container = AppContainer.create(splash);
            assertEquals(xtreamUrl + "/movie/demo/demo123/202.mp4", container.movies.get(1).url);
            assertEquals("Série Demo B", container.series.get(1).name);
            // Removes content.json before the next url is tried.
            splash.deleteFile("content.json");
        }
    }

    @Test
    public void failuresToastAndOpenPlaylistsWhereATapPicksAnother() throws Exception {
        Intent next = null;
        for (String url : new String[] {xtreamUrl + "/demo/bad", xtreamUrl + "/demo/bad", "http://127.0.0.1:0/demo/demo123"}) {
            next = openPlaylist(splash, withPlaylists(splash, url, "b"));
            assertOpens(PlayListActivity.class, next);
            TextView toast = (TextView) ShadowToast.getLatestToast().getView();
            assertEquals(splash.getString(R.string.pls_check_your_url), toast.getText());
        }
        // Built from the last failure intent. The back press at the end brings up an OptionDialog,
        // which PlayListActivity only does when that intent set show_exit_dlg.
        PlayListActivity playlists = Robolectric.buildActivity(PlayListActivity.class, next).setup().get();
        ListView playlistList = playlists.findViewById(R.id.playlist_list);
        // Tapping row 1 must save position 1 and start the splash again.
        playlistList.performItemClick(null, 1, 1);
        assertEquals(1, sharedPrefs.getInt("last_playlist_position", 0));
        assertOpens(SplashActivity.class, shadowOf(playlists).getNextStartedActivity());
        playlists.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog() instanceof OptionDialog);
    }

    @Test
    public void onlyNewOrDayOldPlaylistIsDownloaded() throws Exception {
        AppInfoModel info = withPlaylists(splash, xtreamUrl + "/demo/demo123");
        openPlaylist(splash, info);
        // After a first open, a second open returns Home at once, without waiting, and uses the
        // offset 1234 written under sever_time_offset, so nothing was downloaded.
        splash.prefs.putLong(1234, "sever_time_offset");
        splash.openPlaylist(info);
        assertOpens(HomeActivity.class, shadowOf(splash).getNextStartedActivity());
        assertEquals(1234, XtreamPlayerAPP.serverTimeOffset);
        // A load time of 0 counts as old, so this open downloads again and sets a new server time
        // offset.
        splash.prefs.putLong(0, "last_loaded_time");
        assertOpens(HomeActivity.class, openPlaylist(splash, info));
        assertNotEquals(1234, XtreamPlayerAPP.serverTimeOffset);
    }

    @Test
    public void savedPositionPicksUrlAndResetsPastEnd() throws Exception {
        AppInfoModel info = withPlaylists(splash, xtreamUrl + "/playlist/demo/demo123/m3u", xtreamUrl + "/demo/demo123");
        // A saved 1 picks the second url and stays 1. A saved 2 is past the two-entry list, so the
        // first url is used and the position is reset to 0. In both rounds, saved % 2 gives the
        // expected position.
        for (int saved = 1; saved <= 2; saved++) {
            sharedPrefs.edit().putInt("last_playlist_position", saved).commit();
            assertOpens(HomeActivity.class, openPlaylist(splash, info));
            assertEquals(info.getUrlList().get(saved % 2).getUrl(), sharedPrefs.getString("current_url", ""));
            assertEquals(saved % 2, sharedPrefs.getInt("last_playlist_position", -1));
        }
    }

    @Test
    public void m3uParsing() throws Exception {
        AppContainer container = new AppContainer();
        // The input has a byte order mark, CRLF line ends, an unknown #X tag and a comma inside
        // the quoted group-title. The name is the text after the comma that ends the attributes,
        // quotes kept.
        BaseSplashActivity.parseM3u("\uFEFF#EXTM3U\r\n#EXTINF:-1 group-title=\"1, 2\",The \"Best\" One\r\n#X\r\nhttp://h/1.ts", container);
        assertEquals("The \"Best\" One", container.live.get(0).name);
        assertEquals("1, 2", container.live.get(0).category);
        // Input that is not M3U, such as an HTML page, must throw.
        assertThrows(Exception.class, () -> BaseSplashActivity.parseM3u("<html>", container));
    }

    @Test
    public void noPlaylistOpensLogin() {
        // The panel's own app info has no playlists added, so Login opens with the server list and
        // the device's MAC address.
        splash.openPlaylist(splash.appInfo);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertOpens(LoginActivity.class, next);
        assertTrue(next.getStringExtra("dns_list").contains("Servidor Demo"));
        assertEquals(splash.appInfo.getMacAddress(), next.getStringExtra("mac_address"));
    }
}
