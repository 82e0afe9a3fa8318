package preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import tv.vivo.player.models.AppInfoModel;
import tv.vivo.player.models.WordModels;

/**
 * The app's preferences file "PREF", with the saved app info and words read through Gson.
 */
public class PrefsManager {
    public final SharedPreferences sharedPrefs;
    public final Gson gson = new Gson();

    public PrefsManager(Context context) {
        sharedPrefs = context.getSharedPreferences("PREF", Context.MODE_PRIVATE);
    }

    /** The saved app info, or null when none is saved. */
    public AppInfoModel getAppInfo() {
        String json = sharedPrefs.getString("app_info", null);
        return json == null ? null : gson.fromJson(json, AppInfoModel.class);
    }

    /** The words of the saved language model, else the default words. */
    public WordModels loadWords() {
        String json = sharedPrefs.getString("current_language_model", null);
        if (json != null) {
            try {
                JsonObject words = gson.fromJson(json, JsonObject.class).getAsJsonObject("words");
                if (words != null) {
                    return gson.fromJson(words, WordModels.class);
                }
            } catch (RuntimeException ignored) {
            }
        }
        return new WordModels();
    }

    public void putString(String key, String value) {
        sharedPrefs.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        sharedPrefs.edit().putBoolean(key, value).apply();
    }

    public void putLong(long value, String key) {
        sharedPrefs.edit().putLong(key, value).apply();
    }

    public void setLoginRequired(boolean required) {
        putBoolean("is_login_required", required);
    }

    public void saveUrl(String url) {
        putString("current_url", url);
    }

    /** The app info's playlist whose url is the saved one, or null. */
    public AppInfoModel.UrlModel getCurrentUrl() {
        String url = sharedPrefs.getString("current_url", null);
        AppInfoModel appInfo = getAppInfo();
        if (url == null || appInfo == null) {
            return null;
        }
        for (AppInfoModel.UrlModel model : appInfo.getUrlList()) {
            if (url.equals(model.getUrl())) {
                return model;
            }
        }
        return null;
    }
}
