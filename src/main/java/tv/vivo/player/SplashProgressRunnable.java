package tv.vivo.player;

import android.os.Handler;
import android.os.Looper;

/**
 * Moves the splash's progress bar and its "N%" text on every 150 ms, up to 99%; the splash sets
 * 100% itself when it leaves.
 */
public final class SplashProgressRunnable implements Runnable {
    private final SplashActivity splash;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SplashProgressRunnable(SplashActivity splash) {
        this.splash = splash;
    }

    @Override
    public void run() {
        int progress = splash.progressBar.getProgress();
        if (splash.isFinishing() || progress >= 99) {
            return;
        }
        progress = Math.min(99, progress + 2);
        splash.progressBar.setProgress(progress);
        splash.progressText.setText(progress + "%");
        handler.postDelayed(this, 150L);
    }
}
