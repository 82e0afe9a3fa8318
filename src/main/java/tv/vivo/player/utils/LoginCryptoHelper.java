/*
 * Registers an Xtream-style playlist with the panel. The device identifier is read by reflection
 * from AppUtils. The playlist fields are put into JSON and passed, in sequence, through three
 * static methods of a class loaded by name. The last result is POSTed as JSON to the panel's
 * add_playlist endpoint. Any failure along the way, whether in reflection, encoding or network,
 * yields false; only an HTTP 200 answer yields true.
 */
package tv.vivo.player.utils;

import android.content.Context;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import helpers.AppUtils;

public class LoginCryptoHelper {

    /**
     * Read once when the class initialises, so later changes to AppUtils.panelUrl are not seen
     * here. The value must end with a path separator, because endpoint names are appended
     * directly.
     */
    private static final String PANEL_URL = AppUtils.panelUrl();

    /**
     * Returns AppUtils.getDeviceId through reflection, or a fixed all-zero address string if the
     * class or method cannot be reached or the call throws.
     */
    public static String getMacAddress(Context context) {
        try {
            Class<?> appUtilsClass = Class.forName("helpers.AppUtils");
            Method getDeviceIdMethod = appUtilsClass.getMethod("getDeviceId", Context.class);
            return (String) getDeviceIdMethod.invoke(null, context);
        } catch (Exception e) {
            return "00:00:00:00:00:00";
        }
    }

    public static boolean addXtreamPlaylist(Context context, String url, String playlistName,
                                            String username, String password) {
        HttpURLConnection conn = null;
        try {
            // Calls the same method directly rather than through getMacAddress, so a failure here
            // aborts with false instead of using the all-zero value.
            String mac = (String) Class.forName("helpers.AppUtils").getMethod("getDeviceId", Context.class).invoke(null, context);

            Class<?> codecClass = Class.forName("com.bumptech.glide.e_2");
            // The device identifier string is passed to method b, and its result is sent as
            // device_id.
            String deviceId = (String) codecClass.getMethod("b", String.class).invoke(null, mac);

            JSONObject inner = new JSONObject();
            inner.put("device_id", deviceId);
            inner.put("playlist_name", playlistName);
            inner.put("playlist_url", url);
            inner.put("playlist_type", "xc");
            inner.put("username", username);
            inner.put("password", password);

            // The whole JSON object goes through k, and its string result goes through o,
            // producing the request body.
            String encryptedHex = (String) codecClass.getMethod("k", JSONObject.class).invoke(null, inner);

            JSONObject body = (JSONObject) codecClass.getMethod("o", String.class).invoke(null, encryptedHex);

            URL endpoint = new URL(PANEL_URL + "add_playlist");
            conn = (HttpURLConnection) endpoint.openConnection();
            // 15-second connect and read limits, so a stalled panel ends in the catch block with
            // false.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setDoOutput(true);

            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.flush();
            out.close();

            // Only HTTP 200 counts as success; other 2xx codes also return false.
            int responseCode = conn.getResponseCode();
            return responseCode == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            return false;
        } finally {
            // Runs on success and on failure alike, releasing the connection in both cases.
            if (conn != null) conn.disconnect();
        }
    }
}
