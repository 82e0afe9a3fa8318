/*
 * Runs for a splash activity and, depending on the op code given at construction, either shows a
 * short network error toast or moves on to the next screen with the playlist marked as not ready.
 */
package app.network;

import pluscs.xyz.R;

import toasts.ToastMaker;

/**
 * A {@link Runnable} for {@link BaseSplashActivity} that either shows a network error toast
 * or opens the next screen, depending on the op code.
 */
public final class NetworkErrorTask implements Runnable {

    public final int mOpCode;
    public final BaseSplashActivity mActivity;

    public NetworkErrorTask(BaseSplashActivity activity, int opCode) {
        this.mOpCode = opCode;
        this.mActivity = activity;
    }

    @Override
    public final void run() {
        // Op codes 0, 1 and 2 all show the same toast, built on the application context. Op codes
        // 3, 4 and any other value call openNextScreen(false).
        switch (this.mOpCode) {
            case 0:
                ToastMaker.make(0, this.mActivity.getApplicationContext(), this.mActivity.getResources().getString(R.string.network_error)).show();
                break;
            case 1:
                ToastMaker.make(0, this.mActivity.getApplicationContext(), this.mActivity.getResources().getString(R.string.network_error)).show();
                break;
            case 2:
                ToastMaker.make(0, this.mActivity.getApplicationContext(), this.mActivity.getResources().getString(R.string.network_error)).show();
                break;
            case 3:
                this.mActivity.openNextScreen(false);
                break;
            case 4:
                this.mActivity.openNextScreen(false);
                break;
            default:
                this.mActivity.openNextScreen(false);
                break;
        }
    }
}
