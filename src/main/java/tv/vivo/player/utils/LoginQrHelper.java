/*
 * Fills the login screen's QR area. It looks up the view named login_qr_image, refreshes the
 * caption next to it, then loads a QR image for this device's code with Glide, but only if app
 * info has been saved.
 */
package tv.vivo.player.utils;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import helpers.AppUtils;

import pluscs.xyz.R;

import preferences.PrefsManager;

public class LoginQrHelper {

    public static void apply(Activity activity) {
        // The view is found by resource name; if the layout has none, findViewById gives null and
        // the method stops.
        int id = activity.getResources().getIdentifier("login_qr_image", "id", activity.getPackageName());
        ImageView qrImageView = activity.findViewById(id);
        if (qrImageView == null) return;

        // Runs before the app-info check, so the caption is refreshed even when no app info is
        // saved.
        QrSubtextHelper.updateQrSubtext(activity, qrImageView);

        try {
            PrefsManager prefsManager = new PrefsManager(activity);
            if (prefsManager.getAppInfo() == null) return;
            String deviceCode = AppUtils.getDeviceCode(activity);
            String qrCodeUrl = AppUtils.getQrCodeUrl(deviceCode);
            // The bundled playlist_code drawable is shown while loading and also if the QR image
            // fails to load.
            Glide.with(activity)
                    .load(qrCodeUrl)
                    .placeholder(R.drawable.playlist_code)
                    .error(R.drawable.playlist_code)
                    .into(qrImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
