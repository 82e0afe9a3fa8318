/*
 * Routes a click on a home-screen control to one action picked by the op code fixed at
 * construction. Most codes open a ContentsActivity section through home.openContents, code 2 opens
 * the playlist screen and 8 asks to confirm leaving. Code 0 hides the notification badge first,
 * and 7 reloads the server data with the credentials kept in prefs. Any code without a case, such
 * as 11, falls to the favourites section.
 */
package actions;

import android.view.View;

import pluscs.xyz.R;

import preferences.PrefsManager;

import tv.vivo.player.activities.ContentsActivity;
import tv.vivo.player.activities.HomeActivity;
import tv.vivo.player.activities.PlayListActivity;

/**
 * Click listener of the home screen's menu tiles and buttons; the op code selects the action.
 */
public final class MenuClickListener implements View.OnClickListener {
    public final HomeActivity home;
    public final int op;

    public MenuClickListener(HomeActivity home, int op) {
        this.home = home;
        this.op = op;
    }

    @Override
    public final void onClick(View view) {
        PrefsManager prefs = home.prefs;
        switch (op) {
            case 0:
                // Notifications: the newest one counts as seen, so the badge goes away.
                prefs.putLong(home.appInfo.getLastNotificationCreatedTime(), "last_seen_notification");
                home.findViewById(R.id.badge_notification).setVisibility(View.GONE);
                home.openContents(ContentsActivity.NOTIFICATIONS);
                break;
            case 2:
                home.openActivity(PlayListActivity.class);
                break;
            case 7:
                // Refresh: reloads the saved playlist; HomeActivity.onReloadResult toasts the result.
                home.username = prefs.sharedPrefs.getString("username", "");
                home.password = prefs.sharedPrefs.getString("password", "");
                // The fields are set first because fetchServerData builds its query from
                // home.username and home.password; keys missing from prefs give empty strings. An
                // empty current_url can't be parsed as a URL, so the load fails and onReloadResult
                // gets false.
                home.fetchServerData(prefs.sharedPrefs.getString("current_url", ""));
                break;
            case 8:
                home.showExitConfirm();
                break;
            case 1:
                home.openContents(ContentsActivity.CATCH_UP);
                break;
            case 3:
                home.openContents(ContentsActivity.LIVE);
                break;
            case 4:
                home.openContents(ContentsActivity.SETTINGS);
                break;
            case 5:
                home.openContents(ContentsActivity.SEARCH);
                break;
            case 6:
                home.openContents(ContentsActivity.USER);
                break;
            case 9:
                home.openContents(ContentsActivity.MOVIES);
                break;
            case 10:
                home.openContents(ContentsActivity.SERIES);
                break;
            default:
                // Any op code not matched above lands here, so a new code needs its own case or it
                // opens favourites.
                home.openContents(ContentsActivity.FAVOURITES);
        }
    }
}
