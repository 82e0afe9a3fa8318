/*
 * Runs the home screen: it builds the menu, clock, date, playlist and expiry labels and the banner
 * from saved preferences, and keeps them in step with settings changed while it was in the
 * background. onCreate takes a snapshot of the language, clock pattern and theme background URL,
 * then builds the views with initViews. onResume compares each snapshot with the current value and
 * redoes only the part that changed. openContents launches the contents screen and posts a delayed
 * cover task, which onResume and onDestroy cancel.
 */
package tv.vivo.player.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextClock;
import android.widget.TextView;

import app.network.BaseSplashActivity;

import helpers.AppUtils;

import androidx.core.content.ContextCompat;

import toasts.ToastMaker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import actions.MenuClickListener;
import actions.CoverRunnable;

import pluscs.xyz.R;

import tv.vivo.player.apps.XtreamPlayerAPP;
import tv.vivo.player.components.Menu;
import tv.vivo.player.models.AppInfoModel;
import tv.vivo.player.utils.HomeDisplayHelper;
import tv.vivo.player.utils.ThemeBackgroundHelper;

public class HomeActivity extends BaseSplashActivity {

    public static final int DEFAULT_MENU = 0;
    public TextClock clock;
    public SimpleDateFormat dateFormat;
    /**
     * Creation time of the newest notification, read from appInfo in initViews and compared with
     * the last-seen value to decide the badge.
     */
    public long lastNotificationTime;
    public AppInfoModel appInfo;
    /**
     * Snapshots taken in onCreate; onResume compares them with current values to detect changes.
     */
    public String currentLanguage;
    public String timeFormat;
    public String themeBgUrl;
    public View coverView;
    /**
     * Created during construction on the main thread, so coverRunnable runs there; the same
     * instance is posted and removed by identity.
     */
    public final Handler handler = new Handler();
    public final CoverRunnable coverRunnable = new CoverRunnable(this, 0);

    @Override
    public final void onReloadResult(boolean success) {
        // A successful reload shows a toast with a check icon and success colors. Any failure
        // shows the generic URL-check message instead.
        if (success) {
            ToastMaker.make(this, getString(R.string.reloaded),
                    ContextCompat.getDrawable(this, R.drawable.ic_check_white_24dp),
                    ContextCompat.getColor(this, R.color.successColor),
                    ContextCompat.getColor(this, R.color.defaultTextColor), 0).show();
            return;
        }
        ToastMaker.make(0, this, getString(R.string.pls_check_your_url)).show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews, because every findViewById there depends on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        AppUtils.setupWindow(this);

        appInfo = prefs.getAppInfo();
        currentLanguage = AppUtils.getLanguage(this);
        timeFormat = XtreamPlayerAPP.timeFormatPattern;
        themeBgUrl = prefs.sharedPrefs.getString("current_theme_bg_url", null);

        initViews();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Cancels the cover task posted by openContents if the user came back within 2000 ms. It
        // also hides the cover in case the task already ran.
        handler.removeCallbacks(coverRunnable);
        if (coverView != null) coverView.setVisibility(View.GONE);
        String lang = AppUtils.getLanguage(this);
        if (!currentLanguage.equals(lang)) {
            // Aplicar o novo idioma ao contexto
            Locale locale = new Locale(lang);
            // Both the JVM default locale and the resource configuration are switched so that
            // getString and the reloaded words use the new language. initViews then re-sets every
            // label.
            Locale.setDefault(locale);
            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());

            // Refreshed only after the locale is applied, so the next resume compares against the
            // new language.
            currentLanguage = AppUtils.getLanguage(this);
            words = prefs.loadWords();
            initViews();
        }
        // A changed clock pattern needs only the clock refreshed, not a full view rebuild.
        if (!timeFormat.equals(XtreamPlayerAPP.timeFormatPattern)) {
            timeFormat = XtreamPlayerAPP.timeFormatPattern;
            updateClockFormat();
        }
        String savedBgUrl = prefs.sharedPrefs.getString("current_theme_bg_url", null);
        // Objects.equals is used because either URL may be null; a null-to-null pair counts as
        // unchanged.
        if (!Objects.equals(themeBgUrl, savedBgUrl)) {
            themeBgUrl = savedBgUrl;
            loadThemeBackground();
        }
    }

    @Override
    public final void onDestroy() {
        // Removing the pending task stops coverRunnable from running against a destroyed activity.
        // The banner WebView is stopped and destroyed before super so it releases its resources
        // while the view tree still exists.
        handler.removeCallbacks(coverRunnable);
        WebView banner = findViewById(R.id.home_banner);
        if (banner != null) {
            banner.stopLoading();
            banner.destroy();
        }
        super.onDestroy();
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Only the down event of Back is consumed and passed to showExitConfirm; its up event and
        // every other key go to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            showExitConfirm();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public final void updateClockFormat() {
        // Only the exact pattern "hh:mm a" counts as 12-hour; any other pattern is treated as
        // 24-hour. The unused slot is set to null, so TextClock falls back to the pattern that is
        // set, whatever the system 24-hour setting is.
        boolean is12Hour = timeFormat.equals("hh:mm a");
        clock.setFormat12Hour(is12Hour ? timeFormat : null);
        clock.setFormat24Hour(!is12Hour ? timeFormat : null);
        // TextClock.refreshTime exists only from API 30. On older versions the new pattern appears
        // at the clock's next tick.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            clock.refreshTime();
        }
    }

    /**
     * Also called again from onResume after a language change, so every step here must tolerate
     * running more than once on the same views.
     */
    public final void initViews() {
        loadThemeBackground();
        loadLogo();

        Menu liveMenu = findViewById(R.id.menu_live);
        // Each menu item and button gets a MenuClickListener with its own code; codes 0 through 11
        // are each used exactly once in this method.
        liveMenu.setOnClickListener(new MenuClickListener(this, 3));

        clock = findViewById(R.id.text_clock);
        coverView = findViewById(R.id.cover_view);
        // Starts hidden; the cover is only ever made visible outside this activity's shown code
        // paths.
        coverView.setVisibility(View.GONE);
        updateClockFormat();

        Menu movieMenu = findViewById(R.id.menu_movie);
        movieMenu.setOnClickListener(new MenuClickListener(this, 9));

        Menu seriesMenu = findViewById(R.id.menu_series);
        seriesMenu.setOnClickListener(new MenuClickListener(this, 10));

        Menu favMenu = findViewById(R.id.menu_favorites);
        favMenu.setOnClickListener(new MenuClickListener(this, 11));

        lastNotificationTime = appInfo.getLastNotificationCreatedTime();
        View btnNotification = findViewById(R.id.btn_notification);
        btnNotification.setOnClickListener(new MenuClickListener(this, 0));
        // Badge: aparece quando há notificação mais nova que a última vista
        long lastSeen = prefs.sharedPrefs.getLong("last_seen_notification", 0);
        // A missing last-seen value reads as 0, so any positive notification time shows the badge.
        // This method only ever makes the badge visible and never hides it.
        if (lastNotificationTime > lastSeen) {
            View badge = findViewById(R.id.badge_notification);
            badge.setVisibility(View.VISIBLE);
        }

        Menu catMenu = findViewById(R.id.menu_catch_up);
        catMenu.setOnClickListener(new MenuClickListener(this, 1));

        Menu playlistMenu = findViewById(R.id.menu_playlist);
        playlistMenu.setOnClickListener(new MenuClickListener(this, 2));

        View btnSettings = findViewById(R.id.btn_settings);
        btnSettings.setOnClickListener(new MenuClickListener(this, 4));

        View btnSearch = findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(new MenuClickListener(this, 5));

        View btnUser = findViewById(R.id.btn_user);
        btnUser.setOnClickListener(new MenuClickListener(this, 6));

        View btnRefresh = findViewById(R.id.btn_refresh);
        btnRefresh.setOnClickListener(new MenuClickListener(this, 7));

        View btnTurnOff = findViewById(R.id.btn_turn_off);
        btnTurnOff.setOnClickListener(new MenuClickListener(this, 8));

        // Current date
        dateFormat = new SimpleDateFormat(
                "EEEE, dd/MM/yyyy",
                HomeDisplayHelper.brazilLocale()
        );

        TextView txtCurrentDate = findViewById(R.id.txt_current_date);

        // Formatted once per initViews call, so the date shown does not roll over while the screen
        // stays open.
        txtCurrentDate.setText(
                HomeDisplayHelper.capitalize(dateFormat.format(new Date()))
        );
        AppInfoModel.UrlModel url = prefs.getCurrentUrl();
        TextView str_playlist_name = findViewById(R.id.str_playlist_name);
        str_playlist_name.setText(words.getCurrent_playlist());

        // With no current URL, the name label keeps whatever text it already had.
        if (url != null) {
            TextView txt_playlist_name = findViewById(R.id.txt_playlist_name);
            txt_playlist_name.setText(url.getName());
        }

        TextView str_expire = findViewById(R.id.str_expire);
        str_expire.setText("Expira em:");

        TextView txt_expire = findViewById(R.id.txt_expire);
        txt_expire.setText(
                HomeDisplayHelper.expiryDate(
                        prefs.getAppInfo().getExpiredDate()
                )
        );

        // Home banner
        WebView homeBanner = findViewById(R.id.home_banner);
        ThemeBackgroundHelper.applyHomeBanner(this, prefs, homeBanner);
    }

    public final void openContents(int selectedMenu) {
        Intent intent = new Intent(this, ContentsActivity.class);
        intent.putExtra("selected_menu", selectedMenu);
        startActivity(intent);
        // The cover task runs 2000 ms after launching ContentsActivity unless onResume or
        // onDestroy removes it first.
        handler.postDelayed(coverRunnable, 2000L);
    }
}
