// Stand-in for the crash reporter (a crash-report service, not rebuilt): it only holds the user
// metadata that the app sets.
package crashlytics;

import support.CrashlyticsMetadata;

public final class CrashlyticsComponent {
    public final Core core = new Core();

    public static final class Core {
        public final Controller controller = new Controller();
    }

    public static final class Controller {
        public final CrashlyticsMetadata userMetadata = new CrashlyticsMetadata();
    }
}
