// Stand-in for the crash reporter's background worker (a crash-report service, not rebuilt):
// it runs each task it is given.
package androidx.leanback.widget;

public final class z0_2 {
    public void E(Runnable task) {
        task.run();
    }
}
