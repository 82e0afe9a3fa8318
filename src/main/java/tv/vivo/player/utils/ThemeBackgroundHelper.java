/*
 * Themes the screen from the PREF preferences and the app_info JSON saved there. apply sets a
 * colour and then a wallpaper image, loaded through Glide by reflection, with a bundled drawable
 * as fallback. applyLogo does the same for the logo. applyHomeBanner shows an ad page in a
 * WebView, resolved against the base URL that setPanelBaseUrl stores, so that call must come first
 * or the banner stays hidden. resolvePanelUrl is the shared lookup of a key in app_info.
 */
package tv.vivo.player.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.lang.reflect.Method;
import java.net.URL;

import org.json.JSONObject;

import pluscs.xyz.R;

import preferences.PrefsManager;

public class ThemeBackgroundHelper {

    public static void apply(Activity activity, ImageView backgroundContainer) {
        if (activity == null || backgroundContainer == null) return;
        // Prefers a drawable named background, then background_ferrari. If neither exists the id
        // stays 0 and no error image is set.
        int defaultResId = activity.getResources().getIdentifier("background", "drawable", activity.getPackageName());
        if (defaultResId == 0) {
            defaultResId = activity.getResources().getIdentifier("background_ferrari", "drawable", activity.getPackageName());
        }
        SharedPreferences sp = activity.getSharedPreferences("PREF", Context.MODE_PRIVATE);
        // A non-blank wallpaper_url in app_info wins; current_theme_bg_url is used only when
        // app_info lacks one.
        String rawBg = resolvePanelUrl(activity, "wallpaper_url", sp.getString("current_theme_bg_url", null));
        String modalColor = sp.getString("current_theme_modal_color", "#660000");
        try {
            // The colour fills the view's background, so it shows until and beneath the image. An
            // unparsable stored value falls back to #660000.
            backgroundContainer.setBackgroundColor(Color.parseColor(modalColor));
        } catch (Exception e) {
            backgroundContainer.setBackgroundColor(Color.parseColor("#660000"));
        }
        // An empty URL selects the bundled drawable id; otherwise the URL string is passed as the
        // image source.
        Object source = shouldUseDefault(rawBg) ? Integer.valueOf(defaultResId) : rawBg;
        loadWithGlide(activity, backgroundContainer, source, defaultResId);
    }

    private static boolean shouldUseDefault(String rawBg) {
        // Only a null or empty URL falls back to the bundled drawable.
        return rawBg == null || rawBg.isEmpty();
    }

    /**
     * An Integer source is loaded as a resource id through load(Integer); any other source is
     * loaded through load(Object).
     */
    private static void loadWithGlide(Activity activity, ImageView view, Object source, int defaultResId) {
        // Every Glide call is looked up by name, so a missing method or a failed invoke lands in
        // the catch below.
        try {
            Class<?> glideClass = Class.forName("com.bumptech.glide.Glide");
            Method withMethod = glideClass.getMethod("with", Context.class);
            Object rm = withMethod.invoke(null, activity);

            Object rb;
            if (source instanceof Integer) {
                Method loadResourceMethod = rm.getClass().getMethod("load", Integer.class);
                rb = loadResourceMethod.invoke(rm, source);
            } else {
                Method loadMethod = rm.getClass().getMethod("load", Object.class);
                rb = loadMethod.invoke(rm, source);
            }

            // An error image is attached only when a bundled background exists.
            if (defaultResId != 0) {
                Method errorMethod = rb.getClass().getMethod("error", int.class);
                rb = errorMethod.invoke(rb, defaultResId);
            }

            rb.getClass().getMethod("into", ImageView.class).invoke(rb, view);
        } catch (Exception e) {
            // Falls back to the bundled drawable when the reflective load fails.
            if (defaultResId != 0) {
                view.setImageResource(defaultResId);
            }
        }
    }

    public static void applyHomeBanner(Activity activity, PrefsManager prefsManager, WebView webView) {
        if (activity == null || webView == null) return;
        try {
            SharedPreferences sp = activity.getSharedPreferences("PREF", Context.MODE_PRIVATE);
            String baseUrl = sp.getString("panel_base_url", "");
            // Without a saved panel base URL there is nothing to load, so the banner is hidden.
            if (baseUrl.isEmpty()) { webView.setVisibility(View.GONE); return; }

            // The ad page is resolved relative to the saved panel base URL.
            String endpoint = new URL(new URL(baseUrl), "admin/allads.php").toExternalForm();

            WebSettings ws = webView.getSettings();
            ws.setJavaScriptEnabled(true);
            ws.setDomStorageEnabled(true);
            ws.setLoadWithOverviewMode(true);
            ws.setUseWideViewPort(true);
            // The page may run scripts and use DOM storage, but it cannot read local files or
            // content providers.
            ws.setAllowFileAccess(false);
            ws.setAllowContentAccess(false);
            webView.setWebViewClient(new WebViewClient());
            // Keeps D-pad and keyboard focus off the banner.
            webView.setFocusable(false);
            webView.setFocusableInTouchMode(false);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(endpoint);
        } catch (Exception e) {
            webView.setVisibility(View.GONE);
        }
    }

    public static void applyLogo(Activity activity, ImageView logoView) {
        if (activity == null || logoView == null) return;
        // The bundled logo is used unless app_info holds a non-blank logo_url.
        Object source = R.drawable.logo;
        String raw = resolvePanelUrl(activity, "logo_url", null);
        if (raw != null && !raw.isEmpty()) {
            source = raw;
        }
        try {
            Glide.with(activity)
                    .load(source)
                    .error(R.drawable.logo)
                    .into(logoView);
        } catch (Exception e) {
            logoView.setImageResource(R.drawable.logo);
        }
    }

    /**
     * Returns the trimmed value of key from the app_info JSON. Returns fallback, with null turned
     * into "", when the context is null, app_info is empty, the JSON is invalid or the value is
     * blank; org.json's optString gives "" for a missing key.
     */
    private static String resolvePanelUrl(Context context, String key, String fallback) {
        if (fallback == null) fallback = "";
        if (context == null) return fallback;
        SharedPreferences sp = context.getSharedPreferences("PREF", Context.MODE_PRIVATE);
        String infoStr = sp.getString("app_info", "");
        if (infoStr.isEmpty()) return fallback;
        try {
            JSONObject json = new JSONObject(infoStr);
            String val = json.optString(key);
            if (val != null && !val.trim().isEmpty()) return val.trim();
        } catch (Exception ignored) { }
        return fallback;
    }

    /**
     * Stores the value applyHomeBanner reads as panel_base_url. apply() writes asynchronously, but
     * later reads of the same preferences see it at once.
     */
    public static void setPanelBaseUrl(Context context, String baseUrl) {
        context.getSharedPreferences("PREF", Context.MODE_PRIVATE)
                .edit().putString("panel_base_url", baseUrl).apply();
    }
}
