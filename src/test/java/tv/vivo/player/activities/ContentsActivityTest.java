/*
 * Tests the contents screen under Robolectric, starting from a home screen opened on the
 * demo/demo123 playlist. Each home button click starts an activity. tap() builds a
 * ContentsActivity from that intent, and the tests read its list rows. Settings picked in that
 * activity and favourites marked by long press are then checked back on home, or after a reload.
 */
package tv.vivo.player.activities;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.vivo.player.OpenPlaylistTest.openPlaylist;
import static tv.vivo.player.OpenPlaylistTest.registeredSplash;
import static tv.vivo.player.OpenPlaylistTest.withPlaylists;

import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import loader.AppContainer;
import pluscs.xyz.R;
import testsupport.StandIns;
import tv.vivo.player.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class ContentsActivityTest {
    /**
     * The home controller stays alive across taps, so it can be cycled after a settings change and
     * then checked.
     */
    private ActivityController<HomeActivity> home;
    private SplashActivity splash;
    private ContentsActivity shownContents;

    @Before
    public void setUp() throws Exception {
        // registeredSplash, withPlaylists and openPlaylist come from OpenPlaylistTest. Together
        // they give the intent that opens home on the account under StandIns.xtreamUrl().
        splash = registeredSplash();
        home = Robolectric.buildActivity(HomeActivity.class,
                openPlaylist(splash, withPlaylists(splash, StandIns.xtreamUrl() + "/demo/demo123"))).setup();
    }

    /**
     * tap() keeps the built activity in shownContents so a test can reach views other than the
     * list. getNextStartedActivity consumes the intent, so each tap reads only what its own click
     * started.
     */
    private ListView tap(int button) {
        home.get().findViewById(button).performClick();
        shownContents = Robolectric.buildActivity(ContentsActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        return shownContents.findViewById(R.id.contents_list);
    }

    /**
     * rows() reads the rows through the adapter by position rather than from child views, so rows
     * that are not on screen are counted too.
     */
    private static List<Object> rows(ListView list) {
        List<Object> rows = new ArrayList<>();
        for (int position = 0; position < list.getCount(); position++) {
            rows.add(list.getItemAtPosition(position));
        }
        return rows;
    }

    private static void longPress(ListView list, int position) {
        // Calls the long-click listener directly, with a null view and the position passed again
        // as the id. A list with no long-click listener set fails here with a
        // NullPointerException.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    @Test
    public void sectionsShowContentSettingReachesHome() throws Exception {
        ListView live = tap(R.id.menu_live);
        assertEquals(asList("Demo News", "Demo Sports", "Demo Sports 2"), rows(live));
        // Row 2 is Demo Sports 2. The click is expected to start a player whose data is the live
        // URL built from the account and stream id 103.
        live.performItemClick(null, 2, 2);
        assertEquals(StandIns.xtreamUrl() + "/live/demo/demo123/103.ts", shadowOf(splash).getNextStartedActivity().getDataString());
        assertEquals(asList("Demo News"), rows(tap(R.id.menu_catch_up)));
        assertEquals(asList("Série Demo A", "Série Demo B"), rows(tap(R.id.menu_series)));
        // Long-pressing movie row 1 is expected to make it the only favourite.
        longPress(tap(R.id.menu_movie), 1);
        assertEquals(asList("Filme Demo Dois"), rows(tap(R.id.menu_favorites)));
        ListView search = tap(R.id.btn_search);
        ((EditText) shownContents.findViewById(R.id.search_input)).setText("sports 2");
        assertEquals(asList("Demo Sports 2"), rows(search));
        assertEquals(asList("Playlist: P", "Usuário: demo"), rows(tap(R.id.btn_user)).subList(0, 2));
        assertTrue(rows(tap(R.id.btn_notification)).get(0).toString().startsWith("Manutenção\n"));
        ListView settings = tap(R.id.btn_settings);
        settings.performItemClick(null, 0, 0);
        settings.performItemClick(null, 3, 3);
        // Cycling home through stop and restart runs its resume path, which is expected to apply
        // the clock format and theme chosen by settings rows 0 and 3.
        home.pause().stop().restart().start().resume();
        assertEquals("hh:mm a", home.get().clock.getFormat12Hour());
        assertEquals(0xFF004D40, ((ColorDrawable) home.get().findViewById(R.id.theme_background).getBackground()).getColor());
    }

    @Test
    public void favouritesOutliveReloadLongPressRemoves() throws Exception {
        longPress(tap(R.id.menu_live), 0);
        home.get().findViewById(R.id.btn_refresh).performClick();
        // The toast is taken as the sign that the reload has finished.
        StandIns.idleUntil(() -> ShadowToast.getLatestToast() != null);
        // The reloaded live item no longer carries the flag, yet favourites still lists Demo News.
        // So favourites are expected to outlive the reload of the loaded items.
        assertFalse(AppContainer.instance.live.get(0).favourite);
        ListView favourites = tap(R.id.menu_favorites);
        assertEquals(asList("Demo News"), rows(favourites));
        longPress(favourites, 0);
        assertEquals(asList(), rows(tap(R.id.menu_favorites)));
    }
}
