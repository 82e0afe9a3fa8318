package helpers;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.WindowManager;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import tv.vivo.player.models.AppInfoModel;

import preferences.PrefsManager;

/**
 * Helpers for the language, device identity, refresh rule, window and panel addresses.
 */
public class AppUtils {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /** The panel's address: the system property panel.url, else the production panel. */
    public static String panelUrl() {
        return System.getProperty("panel.url", "https://panel.example/");
    }

    public static String getLanguage(Context context) {
        return prefs(context).getString("language", "pt");
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** The MAC the panel knows this device by, made once and kept in prefs. */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = prefs(context);
        String mac = prefs.getString("device_mac", null);
        if (mac == null) {
            byte[] bytes = new byte[6];
            new SecureRandom().nextBytes(bytes);
            // A locally administered, unicast address.
            bytes[0] = (byte) ((bytes[0] & 0xFC) | 0x02);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02X", b));
            }
            mac = sb.toString();
            prefs.edit().putString("device_mac", mac).commit();
        }
        return mac;
    }

    public static boolean isTv(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /** True for another url than the saved one, or for content loaded more than a day ago. */
    public static boolean isRefreshNeeded(Context context, String url) {
        SharedPreferences prefs = prefs(context);
        if (!url.equals(prefs.getString("current_url", null))) {
            return true;
        }
        return System.currentTimeMillis() - prefs.getLong("last_loaded_time", 0L) > DAY_MS;
    }

    public static void setupWindow(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** The date in text, or the epoch when it can't be read. */
    public static Date parseDate(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException | NullPointerException e) {
            return new Date(0);
        }
    }

    /** The device key of the saved app info, or "" without one. */
    public static String getDeviceCode(Context context) {
        AppInfoModel appInfo = new PrefsManager(context).getAppInfo();
        return appInfo == null || appInfo.getDevice_key() == null ? "" : appInfo.getDevice_key();
    }

    /** The panel's QR image of the activation link for the device code. */
    public static String getQrCodeUrl(String code) {
        try {
            return panelUrl() + "qr?text=" + URLEncoder.encode(panelUrl() + "activate?code=" + code, "UTF-8");
        } catch (Exception e) {
            return panelUrl() + "qr";
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("PREF", Context.MODE_PRIVATE);
    }
}
