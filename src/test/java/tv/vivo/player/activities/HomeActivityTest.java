/*
 * Checks the home screen under Robolectric after start() seeds the shared preferences that a
 * splash would leave. The tests read the header, date, banner, badge and images. They then press
 * every control through click(), which reduces each outcome to a short string, and check what
 * resume, the idle cover and the back key do. Preferences and XtreamPlayerAPP.timeFormatPattern
 * are changed between steps to see home apply them on resume.
 */
package tv.vivo.player.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.vivo.player.activities.ContentsActivity.CATCH_UP;
import static tv.vivo.player.activities.ContentsActivity.FAVOURITES;
import static tv.vivo.player.activities.ContentsActivity.LIVE;
import static tv.vivo.player.activities.ContentsActivity.MOVIES;
import static tv.vivo.player.activities.ContentsActivity.NOTIFICATIONS;
import static tv.vivo.player.activities.ContentsActivity.SEARCH;
import static tv.vivo.player.activities.ContentsActivity.SERIES;
import static tv.vivo.player.activities.ContentsActivity.SETTINGS;
import static tv.vivo.player.activities.ContentsActivity.USER;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pluscs.xyz.R;
import testsupport.StandIns;
import tv.vivo.player.apps.XtreamPlayerAPP;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Kept so the tests can pause and resume home.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    // Home begins behind the licence check, with what the splash saves.
    private void start(String expire, long seenNotification, String password) throws Exception {
        // The playlist URL carries demo/demo123, while the password pref varies, so a wrong
        // password makes a later refresh fail.
        String url = StandIns.xtreamUrl() + "/get.php?username=demo&password=demo123";
        // expire goes into app_info as given. The one notification has created_at 9, so a
        // seenNotification below 9 is expected to show the badge, and 9 to hide it.
        String appInfo = "{\"is_paid\":false,\"expire_date\":\"" + expire + "\","
                + "\"playlists\":[{\"name\":\"Demo\",\"url\":\"" + url + "\"}],"
                + "\"notifications\":[{\"created_at\":\"9\"}]}";
        RuntimeEnvironment.getApplication().getSharedPreferences("PREF", 0).edit()
                .putString("app_info", appInfo)
                .putString("current_url", url)
                .putString("username", "demo")
                .putString("password", password)
                .putLong("last_seen_notification", seenNotification)
                .putString("panel_base_url", StandIns.panelUrl())
                .commit();
        // setup() runs create, start and resume, so home has read these prefs by the time it
        // returns.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
    }

    private View view(int id) {
        return home.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    // The contents section or the screen opened, the toast shown or "dialog".
    private String click(int id) throws Exception {
        // The toast count and the latest dialog are taken before the click, so only an outcome of
        // this click counts.
        int toastsBefore = ShadowToast.shownToastCount();
        Dialog dialogBefore = ShadowDialog.getLatestDialog();
        view(id).performClick();
        // Waits until a new toast, a different dialog or a started activity appears.
        StandIns.idleUntil(() -> ShadowToast.shownToastCount() > toastsBefore
                || ShadowDialog.getLatestDialog() != dialogBefore
                || shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        if (next != null) {
            // Strips the package and the word ContentsActivity. A ContentsActivity with
            // selected_menu n gives "n". A PlayListActivity without that extra gives
            // "PlayListActivity-1" from the -1 default.
            String screen = next.getComponent().getClassName().substring(HomeActivity.class.getPackage().getName().length() + 1);
            return screen.replace("ContentsActivity", "") + next.getIntExtra("selected_menu", -1);
        }
        if (ShadowToast.shownToastCount() > toastsBefore) {
            return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
        }
        // No activity and no new toast, so the dialog changed.
        return "dialog";
    }

    @Test
    public void showsTheAccountAndEveryControlDoesItsAction() throws Exception {
        start("2026-09-30", 0, "demo123");
        assertEquals("Demo", text(R.id.txt_playlist_name));
        assertEquals("30/09/2026", text(R.id.txt_expire));
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        // The date must start with an uppercase letter, such as a capitalised weekday, then end
        // with ", " and today's dd/MM/yyyy.
        assertTrue(text(R.id.txt_current_date).matches("\\p{Lu}.*, " + today));
        assertTrue(view(R.id.badge_notification).isShown());
        WebView banner = (WebView) view(R.id.home_banner);
        // The banner WebView is expected to load admin/allads.php from the panel URL.
        assertEquals(StandIns.panelUrl() + "admin/allads.php", shadowOf(banner).getLastLoadedUrl());
        for (int id : new int[] {R.id.theme_background, R.id.logo}) {
            // Glide stores its request under this tag, so a non-null tag shows that an image load
            // was started on the view.
            assertNotNull(view(id).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
        }
        // Pairs of a control id and the click() result expected from it. Sections give their
        // ContentsActivity constant, the playlist screen gives PlayListActivity-1, refresh gives a
        // toast, and turn off gives a dialog.
        Object[] clicks = {R.id.menu_live, LIVE, R.id.menu_catch_up, CATCH_UP, R.id.menu_movie, MOVIES, R.id.menu_series, SERIES,
                R.id.menu_favorites, FAVOURITES, R.id.btn_search, SEARCH, R.id.btn_settings, SETTINGS, R.id.btn_user, USER,
                R.id.btn_notification, NOTIFICATIONS, R.id.menu_playlist, "PlayListActivity-1", R.id.btn_refresh, "Conteúdo recarregado",
                R.id.btn_turn_off, "dialog"};
        for (int index = 0; index < clicks.length; index += 2) {
            assertEquals(String.valueOf(clicks[index + 1]), click((Integer) clicks[index]));
        }
        assertFalse(view(R.id.badge_notification).isShown());
        // Opening notifications is expected to store the newest created_at, 9, as seen.
        assertEquals(9, home.prefs.sharedPrefs.getLong("last_seen_notification", 0));

        // After 2 seconds of idle the cover is expected to show, and a pause then resume to hide
        // it.
        shadowOf(home.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(home.coverView.isShown());
        controller.pause().resume();
        assertFalse(home.coverView.isShown());

        // The latest dialog is still the turn-off one from the loop. Dismissing it first lets the
        // back key be seen to show a dialog again.
        ShadowDialog.getLatestDialog().dismiss();
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void resumeAppliesAChangedTimeFormatAndTheme() throws Exception {
        start("2026-09-30", 0, "demo123");
        // The default clock is expected in 24-hour form, e.g. 21:05.
        assertTrue(text(R.id.text_clock).matches("\\d\\d:\\d\\d"));
        XtreamPlayerAPP.timeFormatPattern = "hh:mm a";
        home.prefs.sharedPrefs.edit()
                .putString("current_theme_bg_url", "")
                .putString("current_theme_modal_color", "#1A237E")
                .commit();
        controller.pause().resume();
        assertTrue(text(R.id.text_clock).matches("\\d\\d:\\d\\d [AP]M"));
        assertEquals(0xFF1A237E, ((ColorDrawable) view(R.id.theme_background).getBackground()).getColor());
    }

    @Test
    public void seenBadgeStaysHiddenOtherExpiryIsKeptFailedRefreshAsksForTheUrl() throws Exception {
        // Seen 9 equals the only notification's created_at, so no badge shows. An expiry with a
        // time is not in yyyy-MM-dd form and is shown unchanged. The wrong password makes the
        // refresh ask for the playlist URL.
        start("2026-09-30 23:59", 9, "wrong");
        assertFalse(view(R.id.badge_notification).isShown());
        assertEquals("2026-09-30 23:59", text(R.id.txt_expire));
        assertEquals("Verifique a URL da sua playlist", click(R.id.btn_refresh));
    }
}
