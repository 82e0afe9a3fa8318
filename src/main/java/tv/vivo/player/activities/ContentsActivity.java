/*
 * Shows one section of the home menu as a plain text list in a single ListView, the section coming
 * from the intent's selected_menu extra. showSection rebuilds the rows from the shared
 * AppContainer content, the saved app info or the preferences, and runs on start, on each search
 * edit and after each favourite toggle. In content sections shownItems stays parallel to the rows,
 * so a tap plays the item at that position and a long press toggles its favourite. In the settings
 * section a tap applies a clock or theme choice instead.
 */
package tv.vivo.player.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import actions.ActivityCallback;

import app.ui.ThemedBaseActivity;

import loader.AppContainer;

import pluscs.xyz.R;

import tv.vivo.player.apps.XtreamPlayerAPP;
import tv.vivo.player.models.AppInfoModel;

/**
 * One home section shown as a list: live, movies, series, catch-up, favourites, search,
 * settings, user info or notifications, chosen by the "selected_menu" extra.
 */
public class ContentsActivity extends ThemedBaseActivity {
    /**
     * The section codes are the values of the selected_menu extra. LIVE takes
     * HomeActivity.DEFAULT_MENU, so that value must differ from 1 to 8, since the switches below
     * need distinct case labels.
     */
    public static final int LIVE = HomeActivity.DEFAULT_MENU;
    public static final int CATCH_UP = 1;
    public static final int MOVIES = 2;
    public static final int SERIES = 3;
    public static final int FAVOURITES = 4;
    public static final int SEARCH = 5;
    public static final int SETTINGS = 6;
    public static final int USER = 7;
    public static final int NOTIFICATIONS = 8;

    /**
     * Holds one of the codes above; any other value falls to the notifications branch in both
     * sectionTitle and showSection.
     */
    private int section;
    private AppContainer container;
    /**
     * Read once in onCreate and may be null. When it is, settings list only the two clocks, user
     * rows show blanks for its values, and notifications show nothing.
     */
    private AppInfoModel appInfo;
    private EditText searchInput;
    private ArrayAdapter<String> adapter;
    // The content items behind the adapter's rows, in the same order; empty for the other sections.
    private final List<AppContainer.Item> shownItems = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contents);
        loadThemeBackground();
        loadLogo();

        // A missing extra opens the LIVE section.
        section = getIntent().getIntExtra("selected_menu", HomeActivity.DEFAULT_MENU);
        appInfo = prefs.getAppInfo();
        container = AppContainer.create(this);
        container.addListener(new ActivityCallback(prefs, 20));

        TextView title = findViewById(R.id.contents_title);
        title.setText(sectionTitle());

        searchInput = findViewById(R.id.search_input);
        // The search box is shown only for SEARCH; every edit reruns showSection, so the results
        // follow each keystroke.
        if (section == SEARCH) {
            searchInput.setVisibility(View.VISIBLE);
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    showSection();
                }
            });
        }

        // The adapter starts empty and must exist before showSection runs at the end of onCreate,
        // because showSection refills it.
        adapter = new ArrayAdapter<>(this, R.layout.item_list_text, new ArrayList<String>());
        ListView list = findViewById(R.id.contents_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Settings rows have no items behind them, so a tap goes by position to
                // applySetting. In other sections the size check ignores taps on rows without an
                // item, such as user info or notifications.
                if (section == SETTINGS) {
                    applySetting(position);
                } else if (position < shownItems.size()) {
                    play(shownItems.get(position));
                }
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false for rows without an item leaves the long press unhandled.
                if (position >= shownItems.size()) {
                    return false;
                }
                toggleFavourite(shownItems.get(position));
                return true;
            }
        });
        showSection();
    }

    /**
     * Returns a string resource id for the title; unknown codes get the notifications title,
     * matching showSection's default branch.
     */
    private int sectionTitle() {
        switch (section) {
            case CATCH_UP:
                return R.string.section_catch_up;
            case LIVE:
                return R.string.section_live;
            case SETTINGS:
                return R.string.section_settings;
            case SEARCH:
                return R.string.section_search;
            case USER:
                return R.string.section_user;
            case MOVIES:
                return R.string.section_movies;
            case SERIES:
                return R.string.section_series;
            case FAVOURITES:
                return R.string.section_favourites;
            default:
                return R.string.section_notifications;
        }
    }

    /** Fills the list with the section's rows; runs again after every change. */
    private void showSection() {
        // Content sections leave lines empty in the switch and get their rows from shownItems
        // afterwards, so row i is item i of shownItems.
        List<String> lines = new ArrayList<>();
        // Cleared first so that a rerun does not keep the previous results.
        shownItems.clear();
        switch (section) {
            case LIVE:
                shownItems.addAll(container.live);
                break;
            case MOVIES:
                shownItems.addAll(container.movies);
                break;
            case SERIES:
                shownItems.addAll(container.series);
                break;
            case CATCH_UP:
                // Catch-up lists the live channels whose archive flag is set.
                for (AppContainer.Item item : container.live) {
                    if (item.archive) {
                        shownItems.add(item);
                    }
                }
                break;
            case FAVOURITES:
                // Favourites are gathered across allItems by the in-memory flag that
                // toggleFavourite flips.
                for (AppContainer.Item item : container.allItems()) {
                    if (item.favourite) {
                        shownItems.add(item);
                    }
                }
                break;
            case SEARCH:
                // Both sides are lowercased with Locale.ROOT, so case is ignored the same way on
                // every device locale. An empty box matches every named item, since contains("")
                // is true. With the query "news", an item named "World NEWS" is listed, and one
                // with a null name never is.
                String query = searchInput.getText().toString().toLowerCase(Locale.ROOT);
                for (AppContainer.Item item : container.allItems()) {
                    if (item.name != null && item.name.toLowerCase(Locale.ROOT).contains(query)) {
                        shownItems.add(item);
                    }
                }
                break;
            case SETTINGS:
                // The two clock rows come first, so applySetting reads positions 0 and 1 as clocks
                // and 2 onward as themes.
                lines.add(getString(R.string.clock_12h));
                lines.add(getString(R.string.clock_24h));
                if (appInfo != null) {
                    for (AppInfoModel.ThemeModel theme : appInfo.getThemes()) {
                        lines.add(String.valueOf(theme.getName()));
                    }
                }
                break;
            case USER:
                // Each row fills one formatted string, and absent values become empty strings, so
                // all five rows always appear.
                AppInfoModel.UrlModel playlist = prefs.getCurrentUrl();
                lines.add(getString(R.string.user_playlist, playlist == null ? "" : playlist.getName()));
                lines.add(getString(R.string.user_username, prefs.sharedPrefs.getString("username", "")));
                lines.add(getString(R.string.user_expire, appInfo == null ? "" : appInfo.getExpiredDate()));
                lines.add(getString(R.string.user_mac, appInfo == null ? "" : appInfo.getMacAddress()));
                lines.add(getString(R.string.user_device_key, appInfo == null ? "" : appInfo.getDevice_key()));
                break;
            default:
                if (appInfo != null) {
                    for (AppInfoModel.NotificationModel notification : appInfo.getNotifications()) {
                        // Each notification is one row, with the title and message on separate
                        // lines.
                        lines.add(notification.getTitle() + "\n" + notification.getMessage());
                    }
                }
                break;
        }
        // String.valueOf turns a null name into the text "null" instead of throwing.
        for (AppContainer.Item item : shownItems) {
            lines.add(String.valueOf(item.name));
        }
        // Clearing and adding through the adapter refreshes the ListView.
        adapter.clear();
        adapter.addAll(lines);
    }

    /**
     * Flips the item's flag in memory and mirrors it in the stored favourites set of item ids. The
     * list is then rebuilt, so in the favourites section an item that is turned off drops out at
     * once.
     */
    private void toggleFavourite(AppContainer.Item item) {
        item.favourite = !item.favourite;
        // The set returned by getStringSet must not be modified, so a copy is edited and saved.
        Set<String> favourites = new HashSet<>(prefs.sharedPrefs.getStringSet("favourites", new HashSet<String>()));
        if (item.favourite) {
            favourites.add(item.id);
        } else {
            favourites.remove(item.id);
        }
        prefs.sharedPrefs.edit().putStringSet("favourites", favourites).apply();
        showSection();
    }

    /** Rows 0 and 1 are the 12 and 24-hour clocks; the app info's themes follow. */
    private void applySetting(int position) {
        // Position 0 picks the 12-hour pattern with an am/pm marker and 1 the 24-hour one. The
        // pattern goes into the application's static field for immediate use and is saved under
        // time_format, which XtreamPlayerAPP reads back when the app starts.
        if (position < 2) {
            XtreamPlayerAPP.timeFormatPattern = position == 0 ? "hh:mm a" : "HH:mm";
            prefs.putString("time_format", XtreamPlayerAPP.timeFormatPattern);
        } else {
            // Themes start at row 2, so row 2 is theme 0 and row 4 is theme 2. These rows only
            // exist when appInfo was not null.
            AppInfoModel.ThemeModel theme = appInfo.getThemes().get(position - 2);
            prefs.putString("current_theme_bg_url", theme.getUrl());
            prefs.putString("current_theme_modal_color", theme.getModal_color());
        }
        Toast.makeText(this, R.string.setting_saved, Toast.LENGTH_SHORT).show();
    }

    private void play(AppContainer.Item item) {
        // Items without a url are ignored silently.
        if (item.url == null) {
            return;
        }
        // Asks the system for any app that views video at the item's url.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(item.url), "video/*");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.no_video_player, Toast.LENGTH_SHORT).show();
        }
    }
}
