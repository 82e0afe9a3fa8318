// Stand-in for the crash reporter's user metadata (a crash-report service, not rebuilt).
package support;

import java.util.concurrent.atomic.AtomicMarkableReference;

import androidx.leanback.widget.z0_2;

public final class CrashlyticsMetadata {
    public final AtomicMarkableReference<String> userId = new AtomicMarkableReference<>(null, false);
    public final z0_2 backgroundWorker = new z0_2();
}
