package tv.vivo.player.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static tv.vivo.player.activities.ContentsActivity.*;

import android.graphics.drawable.ColorDrawable;
import android.view.*;
import android.webkit.WebView;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import pluscs.xyz.R;
import testsupport.StandIns;
import tv.vivo.player.apps.XtreamPlayerAPP;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    ActivityController<HomeActivity> ctl;
    HomeActivity home;

    // Home begins behind the licence check, with what the splash saves.
    void start(String expire, long seen, String password) throws Exception {
        String url = StandIns.xtreamUrl() + "/get.php?username=demo&password=demo123";
        RuntimeEnvironment.getApplication().getSharedPreferences("PREF", 0).edit().putString("app_info", "{\"is_paid\":false,"
                + "\"expire_date\":\"" + expire + "\",\"playlists\":[{\"name\":\"Demo\",\"url\":\"" + url + "\"}],"
                + "\"notifications\":[{\"created_at\":\"9\"}]}").putString("current_url", url).putString("username", "demo")
                .putString("password", password).putLong("last_seen_notification", seen)
                .putString("panel_base_url", StandIns.panelUrl()).commit();
        ctl = Robolectric.buildActivity(HomeActivity.class).setup();
        home = ctl.get();
    }

    View v(int id) {
        return home.findViewById(id);
    }

    String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    // The contents section or the screen opened, the toast shown or "dialog".
    String click(int id) throws Exception {
        int t = ShadowToast.shownToastCount();
        var d = ShadowDialog.getLatestDialog();
        v(id).performClick();
        StandIns.idleUntil(() -> ShadowToast.shownToastCount() > t || ShadowDialog.getLatestDialog() != d
                || shadowOf(home).peekNextStartedActivity() != null);
        var i = shadowOf(home).getNextStartedActivity();
        return i != null ? i.getComponent().getClassName().substring(26).replace("ContentsActivity", "") + i.getIntExtra("selected_menu", -1)
                : ShadowToast.shownToastCount() > t ? ((TextView) ShadowToast.getLatestToast().getView()).getText() + "" : "dialog";
    }

    @Test
    public void showsTheAccountAndEveryControlDoesItsAction() throws Exception {
        start("2026-09-30", 0, "demo123");
        assertEquals("Demo", text(R.id.txt_playlist_name));
        assertEquals("30/09/2026", text(R.id.txt_expire));
        assertTrue(text(R.id.txt_current_date).matches("\\p{Lu}.*, " + new SimpleDateFormat("dd/MM/yyyy").format(new Date())));
        assertTrue(v(R.id.badge_notification).isShown());
        assertEquals(StandIns.panelUrl() + "admin/allads.php", shadowOf((WebView) v(R.id.home_banner)).getLastLoadedUrl());
        for (int id : new int[] {R.id.theme_background, R.id.logo}) {
            assertNotNull(v(id).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
        }
        Object[] clicks = {R.id.menu_live, LIVE, R.id.menu_catch_up, CATCH_UP, R.id.menu_movie, MOVIES, R.id.menu_series, SERIES,
                R.id.menu_favorites, FAVOURITES, R.id.btn_search, SEARCH, R.id.btn_settings, SETTINGS, R.id.btn_user, USER,
                R.id.btn_notification, NOTIFICATIONS, R.id.menu_playlist, "PlayListActivity-1", R.id.btn_refresh, "Conteúdo recarregado",
                R.id.btn_turn_off, "dialog"};
        for (int i = 0; i < clicks.length; i += 2) {
            assertEquals(clicks[i + 1] + "", click((int) clicks[i]));
        }
        assertFalse(v(R.id.badge_notification).isShown());
        assertEquals(9, home.prefs.sharedPrefs.getLong("last_seen_notification", 0));

        shadowOf(home.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(home.coverView.isShown());
        ctl.pause().resume();
        assertFalse(home.coverView.isShown());

        ShadowDialog.getLatestDialog().dismiss();
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void resumeAppliesAChangedTimeFormatAndTheme() throws Exception {
        start("2026-09-30", 0, "demo123");
        assertTrue(text(R.id.text_clock).matches("\\d\\d:\\d\\d"));
        XtreamPlayerAPP.timeFormatPattern = "hh:mm a";
        home.prefs.sharedPrefs.edit().putString("current_theme_bg_url", "").putString("current_theme_modal_color", "#1A237E").commit();
        ctl.pause().resume();
        assertTrue(text(R.id.text_clock).matches("\\d\\d:\\d\\d [AP]M"));
        assertEquals(0xFF1A237E, ((ColorDrawable) v(R.id.theme_background).getBackground()).getColor());
    }

    @Test
    public void seenBadgeStaysHiddenOtherExpiryIsKeptFailedRefreshAsksForTheUrl() throws Exception {
        start("2026-09-30 23:59", 9, "wrong");
        assertFalse(v(R.id.badge_notification).isShown());
        assertEquals("2026-09-30 23:59", text(R.id.txt_expire));
        assertEquals("Verifique a URL da sua playlist", click(R.id.btn_refresh));
    }
}
