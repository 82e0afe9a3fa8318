package callbacks;

import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;

import java.io.EOFException;

import app.network.NetworkErrorTask;

import dialogs.OptionDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.vivo.player.SplashActivity;
import tv.vivo.player.models.AppInfoModel;

/**
 * The splash's answer to the panel's register call, and its choice in the not-activated dialog.
 */
public final class SplashCallback implements Callback<AppInfoModel>, OptionDialog.Listener {
    private final SplashActivity splash;

    public SplashCallback(SplashActivity splash) {
        this.splash = splash;
    }

    @Override
    public void onResponse(Call<AppInfoModel> call, Response<AppInfoModel> response) {
        if (!response.isSuccessful()) {
            new NetworkErrorTask(splash, 1).run();
        } else if (response.body() == null) {
            new NetworkErrorTask(splash, 2).run();
        } else {
            splash.appInfo = response.body();
            SplashActivity.setupAppState(splash);
        }
    }

    @Override
    public void onFailure(Call<AppInfoModel> call, Throwable t) {
        // An answer that can't be read as app info, or no answer at all.
        boolean unreadable = t instanceof JsonParseException || t instanceof MalformedJsonException
                || t instanceof EOFException;
        new NetworkErrorTask(splash, unreadable ? 2 : 0).run();
    }

    /** Retry: registers again. */
    @Override
    public void onYes() {
        splash.registerDevice();
    }

    /** Exit: closes the splash. */
    @Override
    public void onNo() {
        splash.finish();
    }
}
