package tv.vivo.player.apps;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps the server's time offset and the clock pattern the user chose.
 */
public class XtreamPlayerAPP extends Application {
    public static long serverTimeOffset;
    public static String timeFormatPattern = "HH:mm";

    @Override
    public void onCreate() {
        super.onCreate();
        timeFormatPattern = getSharedPreferences("PREF", Context.MODE_PRIVATE).getString("time_format", "HH:mm");
    }
}
