// Stand-in for the crash reporter's task that persists the user id (a crash-report service,
// not rebuilt): it writes the id to the log.
package crashreport;

import android.util.Log;

import support.CrashlyticsMetadata;

public final class ReportTask implements Runnable {
    private final CrashlyticsMetadata metadata;

    public ReportTask(CrashlyticsMetadata metadata, int op) {
        this.metadata = metadata;
    }

    @Override
    public void run() {
        Log.i("CrashReport", "user id: " + metadata.userId.getReference());
    }
}
