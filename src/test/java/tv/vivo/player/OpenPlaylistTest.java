package tv.vivo.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.*;
import app.network.BaseSplashActivity;
import loader.AppContainer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import pluscs.xyz.R;
import testsupport.StandIns;
import tv.vivo.player.activities.*;
import tv.vivo.player.apps.XtreamPlayerAPP;
import tv.vivo.player.models.AppInfoModel;

@RunWith(RobolectricTestRunner.class)
public class OpenPlaylistTest {
    SplashActivity s;
    String x;
    android.content.SharedPreferences p;

    public static SplashActivity splash() throws Exception {
        AppContainer.instance = null;
        StandIns.panelUrl();
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StandIns.idleUntil(() -> s.appInfo != null);
        return s;
    }

    // The panel's (unpaid) app info with playlists, saved as setupAppState does
    public static AppInfoModel playlists(SplashActivity s, String... urls) {
        String p = "";
        for (String u : urls) p += ",{\"name\":\"P\",\"url\":\"" + u + "\"}";
        s.prefs.putString("app_info", s.prefs.gson.toJson(s.appInfo).replace("playlists\":[", "playlists\":[" + p.substring(1)));
        return s.prefs.getAppInfo();
    }

    public static Intent open(SplashActivity s, AppInfoModel info) throws Exception {
        s.openPlaylist(info);
        StandIns.idleUntil(() -> shadowOf(s).peekNextStartedActivity() != null);
        return shadowOf(s).getNextStartedActivity();
    }

    static void is(Class<?> c, Intent i) {
        assertEquals(c.getName(), i.getComponent().getClassName());
    }

    @Before
    public void setUp() throws Exception {
        s = splash();
        x = StandIns.xtreamUrl();
        p = s.prefs.sharedPrefs;
    }

    @Test
    public void xtreamAndM3uOpenHomeWithContentStored() throws Exception {
        for (String url : new String[] {"/get.php?username=demo&password=demo123", "/demo.m3u"}) {
            is(HomeActivity.class, open(s, playlists(s, x + url)));
            AppContainer.instance = null;
            AppContainer c = AppContainer.create(s);
            assertEquals(x + "/movie/demo/demo123/202.mp4", c.movies.get(1).url);
            assertEquals("Série Demo B", c.series.get(1).name);
            s.deleteFile("content.json");
        }
    }

    @Test
    public void failuresToastAndOpenPlaylistsWhereATapPicksAnother() throws Exception {
        Intent next = null;
        for (String url : new String[] {x + "/demo/bad", x + "/demo/bad", "http://127.0.0.1:0/demo/demo123"}) {
            next = open(s, playlists(s, url, "b"));
            is(PlayListActivity.class, next);
            assertEquals(s.getString(R.string.pls_check_your_url), ((TextView) ShadowToast.getLatestToast().getView()).getText());
        }
        PlayListActivity l = Robolectric.buildActivity(PlayListActivity.class, next).setup().get();
        ((ListView) l.findViewById(R.id.playlist_list)).performItemClick(null, 1, 1);
        assertEquals(1, p.getInt("last_playlist_position", 0));
        is(SplashActivity.class, shadowOf(l).getNextStartedActivity());
        l.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog() instanceof dialogs.OptionDialog);
    }

    @Test
    public void onlyNewOrDayOldPlaylistIsDownloaded() throws Exception {
        AppInfoModel info = playlists(s, x + "/demo/demo123");
        open(s, info);
        s.prefs.putLong(1234, "sever_time_offset");
        s.openPlaylist(info);
        is(HomeActivity.class, shadowOf(s).getNextStartedActivity());
        assertEquals(1234, XtreamPlayerAPP.serverTimeOffset);
        s.prefs.putLong(0, "last_loaded_time");
        is(HomeActivity.class, open(s, info));
        assertNotEquals(1234, XtreamPlayerAPP.serverTimeOffset);
    }

    @Test
    public void savedPositionPicksUrlAndResetsPastEnd() throws Exception {
        AppInfoModel info = playlists(s, x + "/playlist/demo/demo123/m3u", x + "/demo/demo123");
        for (int saved = 1; saved <= 2; saved++) {
            p.edit().putInt("last_playlist_position", saved).commit();
            is(HomeActivity.class, open(s, info));
            assertEquals(info.getUrlList().get(saved % 2).getUrl(), p.getString("current_url", ""));
            assertEquals(saved % 2, p.getInt("last_playlist_position", -1));
        }
    }

    @Test
    public void m3uParsing() throws Exception {
        AppContainer c = new AppContainer();
        BaseSplashActivity.parseM3u("\uFEFF#EXTM3U\r\n#EXTINF:-1 group-title=\"1, 2\",The \"Best\" One\r\n#X\r\nhttp://h/1.ts", c);
        assertEquals("The \"Best\" One", c.live.get(0).name);
        assertEquals("1, 2", c.live.get(0).category);
        assertThrows(Exception.class, () -> BaseSplashActivity.parseM3u("<html>", c));
    }

    @Test
    public void noPlaylistOpensLogin() {
        s.openPlaylist(s.appInfo);
        Intent next = shadowOf(s).getNextStartedActivity();
        is(LoginActivity.class, next);
        assertTrue(next.getStringExtra("dns_list").contains("Servidor Demo"));
        assertEquals(s.appInfo.getMacAddress(), next.getStringExtra("mac_address"));
    }
}
