package tv.vivo.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonSyntaxException;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import callbacks.SplashCallback;
import pluscs.xyz.R;
import testsupport.StandIns;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private String panelUrl;

    @Before
    public void setUp() throws Exception {
        panelUrl = StandIns.panelUrl();
    }

    private static SplashActivity registered() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StandIns.idleUntil(() -> prompt(splash) != null);
        return splash;
    }

    /**
     * Null until the activation prompt is added.
     */
    private static DialogFragment prompt(SplashActivity splash) {
        return (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("fragment_activation");
    }

    @Test
    public void registersWithThePanelAndShowsTheActivationPrompt() throws Exception {
        SplashActivity splash = registered();
        assertFalse(splash.appInfo.getIsPaid());
        assertEquals(splash.appInfo.getMacAddress(), splash.macAddressLabel.getText().toString());
        // The device key label must be six characters long.
        assertEquals(6, splash.deviceKeyLabel.getText().length());
        TextView promptKey = prompt(splash).getView().findViewById(R.id.prompt_device_key);
        assertEquals(splash.appInfo.getDevice_key(), promptKey.getText().toString());
    }

    @Test
    public void dismissedPromptOffersRetryAndExit() throws Exception {
        SplashActivity splash = registered();
        // Once the looper runs, dismissing the prompt brings up the not-activated dialog. Its yes
        // button registers again and shows a new prompt. After a second dismissal, its no button
        // ends the activity.
        prompt(splash).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog notActivated = ShadowDialog.getLatestDialog();
        assertEquals("Dispositivo não ativado", ((TextView) notActivated.findViewById(R.id.option_message)).getText().toString());
        notActivated.findViewById(R.id.btn_yes).performClick();
        StandIns.idleUntil(() -> prompt(splash) != null);
        prompt(splash).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backAsksBeforeLeavingTheApp() throws Exception {
        SplashActivity splash = registered();
        // The first back press shows a confirm dialog whose no button closes it and keeps the
        // splash; a second press followed by yes finishes the activity.
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_no).performClick();
        assertFalse(confirm.isShowing());
        assertFalse(splash.isFinishing());
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void registerFailuresToastTheNetworkError() throws Exception {
        String error = "Erro de rede. Verifique sua conexão.";
        for (String panel : new String[]{"http://127.0.0.1:1/", panelUrl + "missing/"}) {
            System.setProperty("panel.url", panel);
            try {
                ShadowToast.reset();
                SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
                StandIns.idleUntil(() -> ShadowToast.getLatestToast() != null);
                assertEquals(error, ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
                assertEquals(null, splash.appInfo);
            } finally {
                System.setProperty("panel.url", panelUrl);
            }
        }
        ShadowToast.reset();
        SplashActivity splash = registered();
        // A response that fails to parse as app info goes through onFailure and gives the same
        // toast.
        new SplashCallback(splash).onFailure(null, new JsonSyntaxException("not app info"));
        assertEquals(error, ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void progressMovesEvery150msAndStopsShortOf100() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // After 300 ms of looper time the bar reads 4 and its label reads 4%.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(4, splash.progressBar.getProgress());
        assertEquals("4%", splash.progressText.getText().toString());
        // However long the looper runs, the bar stops at 99; only completeSplashProgress brings
        // the label to 100%.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(99, splash.progressBar.getProgress());
        splash.completeSplashProgress();
        assertEquals("100%", splash.progressText.getText().toString());
    }
}
