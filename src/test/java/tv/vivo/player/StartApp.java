package tv.vivo.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.StandIns;

/**
 * The start: launches SplashActivity under Robolectric against the stand-in servers and prints
 * what the screen shows. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Panel: " + StandIns.panelUrl());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Stops waiting at the first of the three outcomes; if none comes within 15 s, idleUntil
        // throws.
        StandIns.idleUntil(() -> splash.appInfo != null || ShadowToast.getLatestToast() != null
                || shadowOf(splash).peekNextStartedActivity() != null);
        // The condition holds at once, so this runs the main looper one more time and lets posted
        // work finish before printing.
        StandIns.idleUntil(() -> true);
        System.out.println("== SplashActivity");
        print(splash.getWindow().getDecorView(), "  ");
        DialogFragment prompt = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("fragment_activation");
        if (prompt != null) {
            System.out.println("== Activation prompt");
            print(prompt.getView(), "  ");
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("== Toast");
            print(ShadowToast.getLatestToast().getView(), "  ");
        }
        Intent next = shadowOf(splash).peekNextStartedActivity();
        if (next != null) {
            System.out.println("== Next screen: " + next.getComponent().getClassName());
        }
    }

    /**
     * Walks the view tree depth first and prints each visible TextView that has text. An invisible
     * or gone view hides its whole subtree, and the indent stays the same at every depth.
     */
    private static void print(View view, String indent) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
