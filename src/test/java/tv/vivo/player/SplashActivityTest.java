package tv.vivo.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testsupport.StandIns;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void registersWithThePanelAndShowsTheActivationPrompt() throws Exception {
        StandIns.panelUrl();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        StandIns.idleUntil(() -> splash.appInfo != null
                && splash.getSupportFragmentManager().findFragmentByTag("fragment_activation") != null);
        assertEquals(splash.appInfo.getMacAddress(), splash.macAddressLabel.getText().toString());
        assertEquals(6, splash.deviceKeyLabel.getText().length());
        assertFalse(splash.appInfo.getIsPaid());
    }
}
