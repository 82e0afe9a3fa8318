/*
 * Tests the login screen under Robolectric against the servers behind StandIns. In the first test,
 * a splash loads the app info, and its MAC and dns_list are passed to the login intent. A good
 * account is then expected to finish login, open the splash, and appear in the next splash's URL
 * list. Each refused login must show its toast while the button stays enabled and the activity
 * stays open. A last test covers the MAC tab, activation and the back key.
 */
package tv.vivo.player.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import helpers.AppUtils;
import pluscs.xyz.R;
import testsupport.StandIns;
import tv.vivo.player.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static LoginActivity openLogin(Intent intent) {
        // setup() takes the activity to resumed before it is returned.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void login(LoginActivity login, String username, String password) {
        ((TextView) login.findViewById(R.id.username)).setText(username);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
    }

    // null unless Glide filled the view
    private static Request glideRequest(LoginActivity login, int id) {
        // Glide keeps its request for a view under this tag.
        return (Request) login.findViewById(id).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
    }

    private static boolean wentToSplash(LoginActivity login) {
        // If login is not finishing, no intent is read. Otherwise the next started intent is
        // consumed, so call this once per expected start.
        return login.isFinishing()
                && shadowOf(login).getNextStartedActivity().getComponent().getClassName().equals(SplashActivity.class.getName());
    }

    @Test
    public void goodAccountIsAddedToThePanelAndOpensTheSplash() throws Exception {
        // The returned URL is not used. The call only comes before the splash is built.
        StandIns.panelUrl();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits for the splash to load appInfo, whose MAC and dns_list the login intent carries.
        StandIns.idleUntil(() -> splash.appInfo != null);
        LoginActivity login = openLogin(new Intent()
                .putExtra("mac_address", splash.appInfo.getMacAddress())
                .putExtra("dns_list", new Gson().toJson(splash.appInfo.getDnsList())));
        // The QR subtext is taken as the second child of the QR image's parent.
        ViewGroup qrBox = (ViewGroup) login.findViewById(R.id.login_qr_image).getParent();
        TextView qrSubtext = (TextView) qrBox.getChildAt(1);
        String expectedSubtext = "Escaneio QR para inserir seu acesso!\nPara adicionar e gerenciar suas playlists, visite";
        // Waits both for the QR image request to complete and for the subtext to be set.
        StandIns.idleUntil(() -> glideRequest(login, R.id.login_qr_image).isComplete()
                && qrSubtext.getText().toString().equals(expectedSubtext));
        assertTrue(glideRequest(login, R.id.theme_background) != null && glideRequest(login, R.id.logoImage) != null);

        login(login, "demo", "demo123");
        StandIns.idleUntil(login::isFinishing);
        assertTrue(wentToSplash(login));
        SplashActivity nextSplash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A new splash must load a non-empty URL list. Its first URL is expected to carry the
        // credentials as query parameters, with more parameters after them.
        StandIns.idleUntil(() -> !nextSplash.appInfo.getUrlList().isEmpty());
        assertTrue(nextSplash.appInfo.getUrlList().get(0).getUrl().contains("?username=demo&password=demo123&"));
    }

    @Test
    public void refusedLoginsShowTheirMessageAndStay() throws Exception {
        String xtreamUrl = StandIns.xtreamUrl();
        String oneServer = "[{\"url\":\"" + xtreamUrl + "\"}]";
        // Each row holds a dns_list JSON, a username, a password and the expected toast. The blank
        // fields are single spaces, so input is expected to be trimmed before the empty check.
        String[][] refusals = {{oneServer, " ", "a", "Preencha o usuário"}, {oneServer, "a", " ", "Preencha a senha"},
                {"[]", "a", "b", "Nenhum DNS cadastrado no painel"}, {oneServer, "expired", "expired123", "Conta expirada"},
                {"[{\"url\":\"\"},{\"url\":\"" + xtreamUrl + "/none\"}]", "demo", "demo123", "Credenciais inválidas"},
                // the first server answers an HTML page
                {"[{\"url\":\"" + xtreamUrl + "/admin/allads.php?\"},{\"url\":\"" + xtreamUrl + "\"}]", "expired", "expired123", "Conta expirada"},
                // an unregistered device
                {"[{\"url\":\"" + xtreamUrl + "/none\"},{\"url\":\"" + xtreamUrl + "/\"}]", "demo", "demo123", "Falha ao salvar playlist"}};
        for (String[] refusal : refusals) {
            // Each row gets a new LoginActivity whose intent has only a dns_list.
            LoginActivity login = openLogin(new Intent().putExtra("dns_list", refusal[0]));
            int toastsBefore = ShadowToast.shownToastCount();
            login(login, refusal[1], refusal[2]);
            StandIns.idleUntil(() -> ShadowToast.shownToastCount() > toastsBefore);
            assertEquals(refusal[3], ShadowToast.getTextOfLatestToast());
            // The expected text doubles as the assertion message, so a failing row names itself.
            assertTrue(refusal[3], login.findViewById(R.id.loginButton).isEnabled() && !login.isFinishing());
        }
    }

    @Test
    public void macTabShowsTheDeviceMacActivateOpensTheSplashBackCloses() {
        LoginActivity login = openLogin(new Intent());
        login.findViewById(R.id.btn_mac).performClick();
        // The MAC tab must show the same id as AppUtils.getDeviceId.
        assertEquals(AppUtils.getDeviceId(login), ((TextView) login.findViewById(R.id.idmac)).getText().toString());
        assertTrue(login.findViewById(R.id.linear_mac).isShown() && !login.findViewById(R.id.linear_user).isShown());
        login.findViewById(R.id.btn_ativar).performClick();
        assertTrue(wentToSplash(login));
        // A second login checks the back key alone.
        LoginActivity another = openLogin(new Intent());
        another.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(another.isFinishing());
    }
}
