package loader;

import android.app.Activity;

import pluscs.xyz.R;

import toasts.ToastMaker;

/**
 * Op 6: asks the user to check the playlist's URL.
 */
public final class UiRunnable implements Runnable {
    private final Activity activity;

    public UiRunnable(Activity activity, int op) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ToastMaker.make(0, activity, activity.getString(R.string.pls_check_your_url)).show();
    }
}
