// Stand-in for the crash reporter's user metadata (a crash-report service, not rebuilt).
package support;

import java.util.concurrent.atomic.AtomicMarkableReference;

public final class CrashlyticsMetadata {
    public final AtomicMarkableReference<String> userId = new AtomicMarkableReference<>(null, false);
    public final CrashlyticsBackgroundWorker backgroundWorker = new CrashlyticsBackgroundWorker();
}
