package tasks;

import app.network.BaseSplashActivity;

import loader.AppContainer;

import preferences.PrefsManager;

/**
 * Op 17: once the content is open, keeps the playlist's credentials in prefs, where the home
 * screen's refresh and the contents screen read them.
 */
public final class ListenerCallback implements AppContainer.Listener {
    private final PrefsManager prefs;
    private final BaseSplashActivity splash;

    public ListenerCallback(int op, PrefsManager prefs, BaseSplashActivity splash) {
        this.prefs = prefs;
        this.splash = splash;
    }

    @Override
    public void onLoaded(AppContainer container) {
        prefs.putString("username", splash.username);
        prefs.putString("password", splash.password);
    }
}
