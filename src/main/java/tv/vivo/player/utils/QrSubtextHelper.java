/*
 * Sets the caption beside the login QR image in two steps. First the first TextView sharing the
 * image's parent is given a saved or derived text, or the built-in default. Then a background
 * thread fetches the Portuguese language file from the panel. A non-blank to_add_manage value from
 * that file is stored under app_qr_subtext in the PREF preferences and applied on the UI thread.
 * Because getSavedSubtext checks that key first, a successful fetch decides what the next call
 * shows at once. applyText adds a fixed first line unless the text already looks like one.
 */
package tv.vivo.player.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import helpers.AppUtils;

public class QrSubtextHelper {

    /**
     * Shown when no saved key or stored JSON yields a non-blank caption.
     */
    private static final String DEFAULT_SUBTEXT = "Solicite seu teste via WhatsApp 5555550199";

    public static void updateQrSubtext(final Activity activity, final ImageView qrImageView) {
        if (activity == null || qrImageView == null) return;
        try {
            ViewParent parent = qrImageView.getParent();
            if (!(parent instanceof ViewGroup)) return;
            ViewGroup parentLayout = (ViewGroup) parent;

            TextView subtitleView = null;
            int count = parentLayout.getChildCount();
            // Takes the first TextView among the image's siblings in child order, wherever it sits
            // relative to the image.
            for (int i = 0; i < count; i++) {
                View child = parentLayout.getChildAt(i);
                if (child instanceof TextView) {
                    subtitleView = (TextView) child;
                    break;
                }
            }
            if (subtitleView == null) return;

            // The same PREF file is read and written by ThemeBackgroundHelper and by the fetch
            // thread below.
            final SharedPreferences prefs = activity.getSharedPreferences("PREF", Context.MODE_PRIVATE);

            String saved = getSavedSubtext(prefs);
            if (saved == null || saved.trim().isEmpty()) {
                saved = DEFAULT_SUBTEXT;
            }
            applyText(subtitleView, saved);

            final TextView targetView = subtitleView;
            // The network call runs off the main thread. If it fails or returns blank, the text
            // already shown stays.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String fetched = fetchSubtextFromServer();
                        if (fetched != null && !fetched.trim().isEmpty()) {
                            final String fetchedText = fetched.trim();
                            prefs.edit().putString("app_qr_subtext", fetchedText).apply();
                            // The TextView may only be changed on the UI thread, hence the post
                            // back through the activity.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    applyText(targetView, fetchedText);
                                }
                            });
                        }
                    } catch (Throwable t) {
                    }
                }
            }).start();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Returns the first non-blank, trimmed value from these sources in order: the app_qr_subtext
     * key; words.to_add_manage of the first entry in the languages array that has one;
     * app_qr_subtext, then to_add_manage, at the top level of app_info; and words.to_add_manage of
     * current_language_model. Invalid JSON in one source just moves on to the next. Returns null
     * when none matches.
     */
    private static String getSavedSubtext(SharedPreferences prefs) {
        if (prefs == null) return null;

        String s = prefs.getString("app_qr_subtext", "");
        if (s != null && !s.trim().isEmpty()) return s.trim();

        String langJson = prefs.getString("languages", "");
        if (langJson != null && !langJson.isEmpty()) {
            try {
                JSONArray arr = new JSONArray(langJson);
                // The first array entry with the word wins, whichever language is current.
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject lang = arr.optJSONObject(i);
                    if (lang == null) continue;
                    JSONObject words = lang.optJSONObject("words");
                    if (words == null) continue;
                    String v = words.optString("to_add_manage", "");
                    if (v != null && !v.trim().isEmpty()) return v.trim();
                }
            } catch (Exception ignored) {
            }
        }
        String appInfo = prefs.getString("app_info", "");
        if (appInfo != null && !appInfo.isEmpty()) {
            try {
                JSONObject infoJson = new JSONObject(appInfo);
                String v = infoJson.optString("app_qr_subtext", "");
                if (v != null && !v.trim().isEmpty()) return v.trim();
                v = infoJson.optString("to_add_manage", "");
                if (v != null && !v.trim().isEmpty()) return v.trim();
            } catch (Exception ignored) {
            }
        }
        String langModel = prefs.getString("current_language_model", "");
        if (langModel != null && !langModel.isEmpty()) {
            try {
                JSONObject modelJson = new JSONObject(langModel);
                JSONObject words = modelJson.optJSONObject("words");
                if (words != null) {
                    String v = words.optString("to_add_manage", "");
                    if (v != null && !v.trim().isEmpty()) return v.trim();
                }
            } catch (Exception ignored) {
            }
        }

        return null;
    }

    /**
     * Adds "Escaneio QR para inserir seu acesso!" as a first line unless the text contains
     * "Escaneio", "QR" or "Escaneie", matched case-sensitively. So "abc" is shown as that line
     * plus "abc", while "Use o QR" is shown as is.
     */
    private static void applyText(TextView subtitleView, String text) {
        if (subtitleView == null || text == null) return;
        String trimmed = text.trim();
        boolean looksLikeSubline = trimmed.contains("Escaneio")
                || trimmed.contains("QR")
                || trimmed.contains("Escaneie");
        StringBuilder sb = new StringBuilder();
        if (!looksLikeSubline) {
            sb.append("Escaneio QR para inserir seu acesso!\n");
        }
        sb.append(trimmed);
        subtitleView.setText(sb.toString());
    }

    /**
     * GETs languages/pt.json under the panel URL with 4-second limits. It returns the trimmed
     * words.to_add_manage on HTTP 200, and null on any other code, a blank value or any error.
     */
    private static String fetchSubtextFromServer() {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(AppUtils.panelUrl() + "languages/pt.json");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", "MediaClient");
            conn.setConnectTimeout(4000);
            conn.setReadTimeout(4000);

            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream(), "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line;
                // readLine drops line breaks. This does not change how the joined JSON parses,
                // since JSON strings cannot hold raw line breaks.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                JSONObject json = new JSONObject(sb.toString());
                JSONObject words = json.optJSONObject("words");
                if (words != null) {
                    String v = words.optString("to_add_manage", "");
                    if (v != null && !v.trim().isEmpty()) return v.trim();
                }
            }
        } catch (Throwable t) {
            // ignore — fall back to cached/default
        } finally {
            if (conn != null) conn.disconnect();
        }
        return null;
    }
}
