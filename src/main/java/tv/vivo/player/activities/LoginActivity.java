/*
 * Runs the login screen shown before the splash screen, with a user/password tab and a MAC tab.
 * Layout and view ids are looked up by name at runtime, so any view may be null and every use
 * checks for that. The MAC tab's activate button goes straight to the splash screen. A
 * user/password login runs on a worker thread and tries each entry of the DNS list against its
 * player_api.php endpoint in order. The first active account whose playlist saves through
 * LoginCryptoHelper leads to the splash screen; otherwise the last error is shown as a toast. All
 * view updates from the worker go through runOnUiThread, via setLoading and showError.
 */
package tv.vivo.player.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.vivo.player.utils.LoginCryptoHelper;
import tv.vivo.player.utils.LoginQrHelper;
import tv.vivo.player.utils.ThemeBackgroundHelper;

/**
 * LoginActivity — tela de login antes do SplashActivity.
 *
 * Extras lidos do Intent:
 *   - "mac_address"  : MAC do aparelho
 *   - "dns_list"     : JSON array com [{title, url},...]
 */
public class LoginActivity extends Activity {

    // ── Views ─────────────────────────────────────────────────────────────────
    private View btnMacView;
    private View btnUserView;
    private LinearLayout linearMacView;
    private LinearLayout linearUserView;
    private Button loginButton;
    private Button btnAtivarView;
    private EditText userField;
    private EditText passField;
    private TextView idmacTextView;
    private TextView macText;

    // ── Loading overlay ───────────────────────────────────────────────────────
    private FrameLayout loadingOverlay;
    private TextView loadingText;

    // ── State ─────────────────────────────────────────────────────────────────
    private String dnsListJson = "[]";
    /**
     * An empty value makes getDisplayMac fall back to reading the device address. onCreate turns a
     * missing extra into an empty string, just as a missing DNS list becomes "[]".
     */
    private String macAddressExtra = "";

    // ─────────────────────────────────────────────────────────────────────────
    //  Helpers para resolver IDs em tempo de execução
    // ─────────────────────────────────────────────────────────────────────────

    private int layoutRes() {
        // getIdentifier returns 0 when no layout by that name exists in this package.
        return getResources().getIdentifier("activity_login", "layout", getPackageName());
    }

    private int id(String name) {
        // Returns 0 for an unknown name. No view carries id 0, so findViewById then returns null
        // and the field stays null.
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout
        setContentView(layoutRes());

        LoginQrHelper.apply(this);

        // Background do tema
        ThemeBackgroundHelper.apply(
                this,
                (ImageView) findViewById(
                        getResources().getIdentifier("theme_background", "id", getPackageName())
                )
        );

        ThemeBackgroundHelper.applyLogo(
                this,
                (ImageView) findViewById(id("logoImage"))
        );

        // Findings — IDs resolvidos dinamicamente
        btnMacView    = findViewById(id("btn_mac"));
        btnUserView   = findViewById(id("btn_user"));
        linearMacView = (LinearLayout) findViewById(id("linear_mac"));
        linearUserView= (LinearLayout) findViewById(id("linear_user"));
        loginButton   = (Button) findViewById(id("loginButton"));
        btnAtivarView = (Button) findViewById(id("btn_ativar"));
        userField     = (EditText) findViewById(id("username"));
        passField     = (EditText) findViewById(id("password"));
        idmacTextView = (TextView) findViewById(id("idmac"));
        macText       = (TextView) findViewById(id("macAddressText"));

        // Loading overlay
        loadingOverlay = (FrameLayout) findViewById(id("loadingOverlay"));
        loadingText = (TextView) findViewById(id("loadingText"));

        // Lê extras do Intent
        Intent intent = getIntent();
        // Missing extras are replaced with defaults so the later JSONArray parse and isEmpty
        // checks never see null.
        if (intent != null) {
            dnsListJson = intent.getStringExtra("dns_list");
            if (dnsListJson == null) dnsListJson = "[]";
            macAddressExtra = intent.getStringExtra("mac_address");
            if (macAddressExtra == null) macAddressExtra = "";
        }

        String mac = getDisplayMac();

        if (macText != null) {
            macText.setText(mac);
        }

        // Toggle tabs
        if (btnUserView != null) {
            // Only the selection state is set here; the initial visibility of the two panels comes
            // from the layout, because showUserTab is not called.
            btnUserView.setSelected(true); // aba padrão
            btnUserView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { showUserTab(); }
            });
        }
        if (btnMacView != null) {
            btnMacView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { showMacTab(); }
            });
        }

        // Botão Entrar (login por user/pass)
        if (loginButton != null) {
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { attemptUserLogin(); }
            });
        }

        // Botão Ativar (usa MAC — vai ao Splash)
        if (btnAtivarView != null) {
            // Activation does no network check; the splash screen is opened directly.
            btnAtivarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { goToSplash(); }
            });
        }
    }

    // ── Tabs ──────────────────────────────────────────────────────────────────

    private void showUserTab() {
        // The two tabs are exact mirrors: each flips selection, swaps the panel, and shows the
        // login button and MAC label only on the user tab.
        if (btnUserView   != null) btnUserView.setSelected(true);
        if (btnMacView    != null) btnMacView.setSelected(false);
        if (linearUserView!= null) linearUserView.setVisibility(View.VISIBLE);
        if (linearMacView != null) linearMacView.setVisibility(View.GONE);
        if (loginButton   != null) loginButton.setVisibility(View.VISIBLE);
        if (macText       != null) macText.setVisibility(View.VISIBLE);
    }

    private void showMacTab() {
        if (btnUserView   != null) btnUserView.setSelected(false);
        if (btnMacView    != null) btnMacView.setSelected(true);
        if (linearUserView!= null) linearUserView.setVisibility(View.GONE);
        if (linearMacView != null) linearMacView.setVisibility(View.VISIBLE);
        if (loginButton   != null) loginButton.setVisibility(View.GONE);
        if (macText       != null) macText.setVisibility(View.GONE);

        // Re-read every time the tab opens, so the MAC tab always shows the current result of
        // getDisplayMac.
        if (idmacTextView != null) {
            idmacTextView.setText(getDisplayMac());
        }
    }

    // ── Login por user/pass (Xtream API) ─────────────────────────────────────

    private void attemptUserLogin() {
        // Input is trimmed, so a field holding only spaces counts as empty. The username is
        // checked first, so only one missing field is reported at a time.
        String username = (userField != null) ? userField.getText().toString().trim() : "";
        String password = (passField != null) ? passField.getText().toString().trim() : "";

        if (username.isEmpty()) {
            showError("Preencha o usuário");
            return;
        }
        if (password.isEmpty()) {
            showError("Preencha a senha");
            return;
        }

        // Disabling the login button here keeps a second worker thread from starting while one is
        // running. Every exit path re-enables it through setLoading(false) or showError.
        setLoading(true, "Verificando credenciais...");

        getDisplayMac();
        final String finalUsername = username;
        final String finalPassword = password;

        // Network calls run off the main thread. Every view change from inside goes through
        // runOnUiThread, directly or via setLoading and showError.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A malformed list makes this throw, which the outer catch turns into an
                    // "Erro: ..." toast.
                    JSONArray dns = new JSONArray(dnsListJson);
                    if (dns.length() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() { showError("Nenhum DNS cadastrado no painel"); }
                        });
                        return;
                    }

                    // The error shown at the end comes from the last inactive account or failed
                    // save. If every entry was skipped for network or format reasons, the default
                    // text is shown. Example: entry 1 answers with an inactive status and message
                    // M, and entry 2 is unreachable; the toast shows M.
                    String lastError = "Credenciais inválidas";

                    // Entries are tried in order and the first one that is Active and saves
                    // successfully wins. An empty url, an empty, failed or non-JSON response, or a
                    // missing user_info just moves on to the next entry.
                    for (int i = 0; i < dns.length(); i++) {
                        // A list element that is not an object throws here and ends the whole
                        // attempt through the outer catch.
                        JSONObject dnsEntry = dns.getJSONObject(i);
                        String baseUrl = dnsEntry.optString("url", "").trim();
                        String playlistTitle = dnsEntry.optString("title", "IPTV");

                        if (baseUrl.isEmpty()) continue;
                        if (baseUrl.endsWith("/")) {
                            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
                        }

                        // URLEncoder form-encodes the credentials, so a username "a b&c" is sent
                        // as "a+b%26c".
                        String apiUrl = baseUrl + "/player_api.php"
                                + "?username=" + URLEncoder.encode(finalUsername, "UTF-8")
                                + "&password=" + URLEncoder.encode(finalPassword, "UTF-8");

                        // Blocks this worker thread for up to the timeouts set in httpGet before
                        // moving on to the next entry.
                        String response = httpGet(apiUrl);
                        if (response == null || response.isEmpty()) continue;

                        JSONObject json;
                        try {
                            json = new JSONObject(response);
                        } catch (JSONException notJson) {
                            continue;
                        }
                        // A user_info value that exists but is not an object makes getJSONObject
                        // throw on the next line. The outer catch then stops the loop instead of
                        // trying the next entry.
                        if (!json.has("user_info")) continue;

                        JSONObject userInfo = json.getJSONObject("user_info");
                        String status = userInfo.optString("status", "");

                        // The status match ignores case. Any other status records the server's
                        // message, or "Conta inativa" if there is none, and the loop moves on.
                        if (!"Active".equalsIgnoreCase(status)) {
                            lastError = userInfo.optString("message", "Conta inativa");
                            continue;
                        }

                        // Credenciais aceitas — salva playlist com user/pass
                        boolean saved = LoginCryptoHelper.addXtreamPlaylist(
                                LoginActivity.this, baseUrl, playlistTitle, finalUsername, finalPassword);

                        // Returning here stops the loop, so later entries are never contacted once
                        // one playlist is saved.
                        if (saved) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setLoading(false, "");
                                    goToSplash();
                                }
                            });
                            return;
                        } else {
                            lastError = "Falha ao salvar playlist";
                        }
                    }

                    // lastError is reassigned inside the loop, so it cannot be captured by the
                    // anonymous Runnable; this effectively final copy can.
                    final String finalError = lastError;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() { showError(finalError); }
                    });

                } catch (Exception e) {
                    // If the exception has no message, the toast reads "Erro: null".
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() { showError("Erro: " + e.getMessage()); }
                    });
                }
            }
        }).start();
    }

    /**
     * Returns the body only for HTTP 200. Any other status and any exception give null, which the
     * caller treats the same as an empty response. Connecting can wait up to 12 s and each stalled
     * read up to 12 s more. Lines are joined without separators, which is harmless for JSON. The
     * connection is disconnected in finally on every path.
     */
    private String httpGet(String urlStr) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(12000);
            conn.setReadTimeout(12000);
            conn.setRequestMethod("GET");
            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                return sb.toString();
            }
        } catch (Exception e) {
            // silencioso
        } finally {
            if (conn != null) conn.disconnect();
        }
        return null;
    }

    // ── MAC ───────────────────────────────────────────────────────────────────

    public String getDisplayMac() {
        // 1. Prioridade: MAC recebido pela Intent
        if (macAddressExtra != null && !macAddressExtra.isEmpty()) {
            // An address passed by the launching intent takes priority over reading it from the
            // device.
            return macAddressExtra;
        }
        // Any exception from the device lookup is caught, and a fixed all-zero address string is
        // returned instead of propagating.
        try {
            return LoginCryptoHelper.getMacAddress(this);
        } catch (Exception e) {
            return "00:00:00:00:00:00";
        }
    }

    // ── Navegação ─────────────────────────────────────────────────────────────

    public void goToSplash() {
        // The target is named by string, so this class has no compile-time reference to the splash
        // screen. NEW_TASK with CLEAR_TOP plus finish() removes this screen from the back stack.
        // Both the activate button and a successful login end here.
        Intent i = new Intent();
        i.setClassName(this, "tv.vivo.player.SplashActivity");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    // ── Loading overlay ───────────────────────────────────────────────────────

    public void setLoading(final boolean loading, final String msg) {
        // Everything is posted to the UI thread, so the worker thread can call this directly. A
        // null message leaves the current text unchanged.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingOverlay != null) {
                    loadingOverlay.setVisibility(loading ? View.VISIBLE : View.GONE);
                }
                if (loadingText != null && msg != null) {
                    loadingText.setText(msg);
                }
                if (loginButton != null) {
                    loginButton.setEnabled(!loading);
                }
            }
        });
    }

    // ── Erro ──────────────────────────────────────────────────────────────────

    public void showError(final String message) {
        // The overlay is hidden first and its text set to the message; the toast is posted
        // afterwards. The two posts run in the order they are queued.
        setLoading(false, message);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    // ── Back button ───────────────────────────────────────────────────────────

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the down event of Back is handled, and it closes this screen at once with no
        // confirmation. The up event and all other keys go to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                finish();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
