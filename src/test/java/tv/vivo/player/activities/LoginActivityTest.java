package tv.vivo.player.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.*;
import android.widget.TextView;
import com.bumptech.glide.request.Request;
import com.google.gson.Gson;
import helpers.AppUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;
import pluscs.xyz.R;
import testsupport.StandIns;
import tv.vivo.player.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    static LoginActivity open(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    static void login(LoginActivity a, String user, String pass) {
        ((TextView) a.findViewById(R.id.username)).setText(user);
        ((TextView) a.findViewById(R.id.password)).setText(pass);
        a.findViewById(R.id.loginButton).performClick();
    }

    // null unless Glide filled the view
    static Request glide(LoginActivity a, int id) {
        return (Request) a.findViewById(id).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
    }

    static boolean toSplash(LoginActivity a) {
        return a.isFinishing() && shadowOf(a).getNextStartedActivity().getComponent().getClassName().equals(SplashActivity.class.getName());
    }

    @Test
    public void goodAccountIsAddedToThePanelAndOpensTheSplash() throws Exception {
        StandIns.panelUrl();
        var splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StandIns.idleUntil(() -> splash.appInfo != null);
        var a = open(new Intent().putExtra("mac_address", splash.appInfo.getMacAddress())
                .putExtra("dns_list", new Gson().toJson(splash.appInfo.getDnsList())));
        var sub = (TextView) ((ViewGroup) a.findViewById(R.id.login_qr_image).getParent()).getChildAt(1);
        StandIns.idleUntil(() -> glide(a, R.id.login_qr_image).isComplete() && sub.getText().toString()
                .equals("Escaneio QR para inserir seu acesso!\nPara adicionar e gerenciar suas playlists, visite"));
        assertTrue(glide(a, R.id.theme_background) != null && glide(a, R.id.logoImage) != null);

        login(a, "demo", "demo123");
        StandIns.idleUntil(a::isFinishing);
        assertTrue(toSplash(a));
        var after = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StandIns.idleUntil(() -> !after.appInfo.getUrlList().isEmpty());
        assertTrue(after.appInfo.getUrlList().get(0).getUrl().contains("?username=demo&password=demo123&"));
    }

    @Test
    public void refusedLoginsShowTheirMessageAndStay() throws Exception {
        String x = StandIns.xtreamUrl(), one = "[{\"url\":\"" + x + "\"}]";
        String[][] cases = {{one, " ", "a", "Preencha o usuário"}, {one, "a", " ", "Preencha a senha"},
                {"[]", "a", "b", "Nenhum DNS cadastrado no painel"}, {one, "expired", "expired123", "Conta expirada"},
                {"[{\"url\":\"\"},{\"url\":\"" + x + "/none\"}]", "demo", "demo123", "Credenciais inválidas"},
                // an unregistered device
                {"[{\"url\":\"" + x + "/none\"},{\"url\":\"" + x + "/\"}]", "demo", "demo123", "Falha ao salvar playlist"}};
        for (String[] c : cases) {
            var a = open(new Intent().putExtra("dns_list", c[0]));
            int shown = ShadowToast.shownToastCount();
            login(a, c[1], c[2]);
            StandIns.idleUntil(() -> ShadowToast.shownToastCount() > shown);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            assertTrue(c[3], a.findViewById(R.id.loginButton).isEnabled() && !a.isFinishing());
        }
    }

    @Test
    public void macTabShowsTheDeviceMacActivateOpensTheSplashBackCloses() {
        var a = open(new Intent());
        a.findViewById(R.id.btn_mac).performClick();
        assertEquals(AppUtils.getDeviceId(a), ((TextView) a.findViewById(R.id.idmac)).getText().toString());
        assertTrue(a.findViewById(R.id.linear_mac).isShown() && !a.findViewById(R.id.linear_user).isShown());
        a.findViewById(R.id.btn_ativar).performClick();
        assertTrue(toSplash(a));
        var b = open(new Intent());
        b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(b.isFinishing());
    }
}
