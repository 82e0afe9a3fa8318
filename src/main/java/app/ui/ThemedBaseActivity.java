/*
 * Base for activities that switches the default locale and resource configuration to the saved
 * language, then loads a preferences manager and the translated words that subclasses read. Its
 * helpers fill the logo and theme background views from stored app info through Glide, restart at
 * the splash screen, show an exit dialog and open activities without a transition. The helpers
 * look up views by id, so they need a layout containing those ids and must run after onCreate has
 * set prefs.
 */
package app.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import pluscs.xyz.R;

import listeners.DialogClickListener;

import tv.vivo.player.SplashActivity;
import tv.vivo.player.models.AppInfoModel;
import tv.vivo.player.models.WordModels;
import tv.vivo.player.utils.ThemeBackgroundHelper;

import helpers.AppUtils;
import dialogs.OptionDialog;
import preferences.PrefsManager;

/**
 * Base activity that applies the saved app language and loads the preferences and
 * translated words.
 */
public abstract class ThemedBaseActivity extends AppCompatActivity {
    public WordModels words;
    public PrefsManager prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The locale is applied before prefs and words load, updating both the JVM default and
        // this activity's resources.
        String language = AppUtils.getLanguage(this);
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        prefs = new PrefsManager(this);
        this.words = prefs.loadWords();
    }

    public final void goToSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        // Clearing the task together with a new task leaves the splash screen as the only activity
        // on the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public final void loadLogo() {
        String placeholderUrl;
        AppInfoModel appInfo = prefs.getAppInfo();
        if (appInfo != null) {
            placeholderUrl = appInfo.getLogo_url();
        } else {
            placeholderUrl = null;
        }

        ImageView logoImage = findViewById(R.id.logo);

        try {
            // With no app info or no logo URL, the bundled logo resource is loaded directly. The
            // same drawable is also passed to placeholder and error.
            Glide.with(this).load(placeholderUrl == null ? (Object) R.drawable.logo : placeholderUrl)
                    .placeholder(R.drawable.logo)
                    .error(R.drawable.logo)
                    .into(logoImage);
        } catch (Exception e) {
            Glide.with(this).load(R.drawable.logo).into(logoImage);
        }
    }

    public final void loadThemeBackground() {
        // The saved theme background URL is the fallback; a wallpaper URL from app info that is
        // not empty after trimming replaces it.
        String themeUrl = prefs.sharedPrefs.getString("current_theme_bg_url", null);
        AppInfoModel appInfo = prefs.getAppInfo();
        if (appInfo != null) {
            String appBg = appInfo.getWallpaper_url();
            if (appBg != null) {
                appBg = appBg.trim();
                if (!appBg.isEmpty()) {
                    themeUrl = appBg;
                }
            }
        }

        ImageView backgroundImage = findViewById(R.id.theme_background);
        String currentThemeModalColor = prefs.sharedPrefs.getString("current_theme_modal_color", "#660000");
        // The modal colour is set behind the image and stays visible until Glide draws. It
        // defaults to #660000 when none is stored.
        backgroundImage.setBackgroundColor(Color.parseColor(currentThemeModalColor));

        try {
            Object urlToLoad = themeUrl;
            // A blank URL loads the bundled background, which is also the error image and the
            // image used if the Glide call throws.
            if (AppUtils.isBlank(themeUrl)) {
                urlToLoad = R.drawable.background;
            }
            Glide.with(this)
                    .load(urlToLoad)
                    .error(R.drawable.background)
                    .into(backgroundImage);
        } catch (Exception e) {
            Glide.with(this).load(R.drawable.background).into(backgroundImage);
        }

        WebView homeBannerView = findViewById(R.id.home_banner);
        ThemeBackgroundHelper.applyHomeBanner(this, prefs, homeBannerView);
    }

    public final void showExitConfirm() {
        OptionDialog dialog = new OptionDialog(this, 2);
        dialog.listener = new DialogClickListener(this, dialog);
        dialog.show();
    }

    public final void openActivity(Class<?> activityClass) {
        startActivity(new Intent(this, activityClass));
        // Passing 0 for both animations makes the new activity appear without a transition.
        overridePendingTransition(0, 0);
    }
}
