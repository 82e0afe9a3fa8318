package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import server.PanelServer;

/** Starts the panel and Xtream stand-in once per JVM and waits for work that ends on the main looper. */
public final class StandIns {

    /** The stand-in's address, which the app reads from the system property panel.url. */
    public static synchronized String panelUrl() throws IOException {
        String url = System.getProperty("panel.url");
        if (url == null) {
            File data = File.createTempFile("panel-state", ".json");
            data.delete();
            data.deleteOnExit();
            url = PanelServer.start(0, data).url();
            System.setProperty("panel.url", url);
        }
        return url;
    }

    /** The Xtream server of the stand-in, without a trailing slash. */
    public static String xtreamUrl() throws IOException {
        String url = panelUrl();
        return url.substring(0, url.length() - 1);
    }

    /** Runs the main looper until done holds, for up to 15 s. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }
}
