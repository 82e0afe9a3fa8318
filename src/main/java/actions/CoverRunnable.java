package actions;

import android.view.View;

import tv.vivo.player.activities.HomeActivity;

/**
 * Delayed task of the home screen; op 0 shows the cover view.
 */
public final class CoverRunnable implements Runnable {
    public final HomeActivity home;
    public final int op;

    public CoverRunnable(HomeActivity home, int op) {
        this.home = home;
        this.op = op;
    }

    @Override
    public final void run() {
        if (op == 0) {
            home.coverView.setVisibility(View.VISIBLE);
        }
    }
}
