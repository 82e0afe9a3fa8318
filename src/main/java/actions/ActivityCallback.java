package actions;

import java.util.Collections;
import java.util.Set;

import loader.AppContainer;

import preferences.PrefsManager;

import tv.vivo.player.SplashActivity;

/**
 * Op 14: the activation prompt was dismissed on the splash, which then shows the not-activated
 * dialog. Op 20: marks the favourites saved in prefs on the opened content.
 */
public final class ActivityCallback implements Runnable, AppContainer.Listener {
    private final Object target;
    private final int op;

    public ActivityCallback(Object target, int op) {
        this.target = target;
        this.op = op;
    }

    @Override
    public void run() {
        if (op == 14) {
            SplashActivity.showExitDialog((SplashActivity) target);
        }
    }

    @Override
    public void onLoaded(AppContainer container) {
        if (op != 20) {
            return;
        }
        Set<String> favourites = ((PrefsManager) target).sharedPrefs.getStringSet("favourites", Collections.<String>emptySet());
        for (AppContainer.Item item : container.allItems()) {
            item.favourite = favourites.contains(item.id);
        }
    }
}
