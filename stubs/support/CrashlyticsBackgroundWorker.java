// Stand-in for the crash reporter's background worker (a crash-report service, not rebuilt):
// it runs each task it is given.
package support;

public final class CrashlyticsBackgroundWorker {
    public void submit(Runnable task) {
        task.run();
    }
}
