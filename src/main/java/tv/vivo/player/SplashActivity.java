/*
 * Drives the splash screen: it builds the logo, progress and device info views, loads stored app
 * info, asks for storage, phone state and audio permissions on API 23 to 29, and registers the
 * device with the panel, whose reply goes to a SplashCallback. setupAppState persists the current
 * appInfo, refreshes the screen, and either opens the playlist for paid devices or shows the
 * activation prompt. openPlaylist picks a URL from appInfo, extracts server and credentials, then
 * fetches server data or opens home from cache. openNextScreen finishes the progress and routes to
 * the home or playlist screen.
 */
package tv.vivo.player;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import loader.AppContainer;
import loader.UiRunnable;

import crashlytics.CrashlyticsComponent;

import crashreport.ReportTask;
import crashreport.StringTruncator;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import support.CrashlyticsMetadata;

import callbacks.SplashCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.BaseSplashActivity;

import pluscs.xyz.R;

import tv.vivo.player.activities.HomeActivity;
import tv.vivo.player.activities.LoginActivity;
import tv.vivo.player.activities.PlayListActivity;
import tv.vivo.player.apps.XtreamPlayerAPP;
import tv.vivo.player.models.AppInfoModel;
import tv.vivo.player.utils.ThemeBackgroundHelper;

import components.FirebaseContainer;

import dialogs.OptionDialog;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import fragments.PromptDialogFragment;

import preferences.PrefsManager;

import actions.ActivityCallback;
import tasks.ListenerCallback;

import api.RetrofitFactory;

import helpers.AppUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.e_2;

public class SplashActivity extends BaseSplashActivity {
    public static final int INITIAL = 0;
    public ConstraintLayout deviceInfoLayout;
    public TextView macAddressView;
    public TextView deviceKeyView;
    public ImageView logoView;
    public ImageView logoGifView;
    public TextView macAddressLabel;
    public TextView deviceKeyLabel;
    /**
     * setupAppState dereferences this without a null check, so it must be set before that call;
     * updateDeviceInfo hides the device panel while it is null.
     */
    public AppInfoModel appInfo;

    public static void setupAppState(final SplashActivity splashActivity) {
        // Use the device MAC address as the crash report user id.
        CrashlyticsComponent crashlytics =
                (CrashlyticsComponent) FirebaseContainer.getInstance().get(CrashlyticsComponent.class);
        // A missing Crashlytics component fails fast with this message instead of a bare null
        // dereference below.
        if (crashlytics == null) {
            throw new NullPointerException("FirebaseCrashlytics component is not present.");
        }
        String macAddress = splashActivity.appInfo.getMacAddress();
        CrashlyticsMetadata metadata = crashlytics.core.controller.userMetadata;
        String userId = StringTruncator.truncate(1024, macAddress);
        boolean userIdChanged = false;
        // The user id is compared and replaced while holding its lock, so only a real change,
        // including null to non-null, sets userIdChanged. The report task is submitted after the
        // lock is released.
        synchronized (metadata.userId) {
            String currentUserId = metadata.userId.getReference();
            if (userId == null ? currentUserId != null : !userId.equals(currentUserId)) {
                metadata.userId.set(userId, true);
                userIdChanged = true;
            }
        }
        if (userIdChanged) {
            metadata.backgroundWorker.submit(new ReportTask(metadata, 0));
        }
        // App info is saved as Gson JSON under the app_info key before the screen is refreshed
        // from it.
        splashActivity.prefs.putString("app_info", splashActivity.prefs.gson.toJson(splashActivity.appInfo));
        splashActivity.loadThemeBackground();
        ThemeBackgroundHelper.applyLogo(splashActivity, splashActivity.logoView);
        splashActivity.updateDeviceInfo();
        // With the dots removed, the version string parses as 350. is_in_review is therefore true
        // when the reported version code is below 350, for example 349.
        splashActivity.prefs.putBoolean("is_in_review", splashActivity.appInfo.getVersionCode() < Long.parseLong("3.5.0".replaceAll("\\.", "")));
        // Paid devices go straight to their playlist; all others get the activation prompt.
        if (splashActivity.appInfo.getIsPaid()) {
            splashActivity.openPlaylist(splashActivity.appInfo);
            return;
        }
        FragmentManager fragmentManager = splashActivity.getSupportFragmentManager();
        // No prompt is shown once the state is saved.
        if (fragmentManager.isStateSaved()) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Reusing the fragment tagged fragment_activation keeps a repeat call from stacking a
        // second prompt. A new prompt reports its dismissal through ActivityCallback op 14.
        Fragment existing = fragmentManager.findFragmentByTag("fragment_activation");
        if (existing != null) {
            transaction.show(existing);
            transaction.commit();
        } else {
            PromptDialogFragment promptDialogFragment = new PromptDialogFragment();
            promptDialogFragment.dismissCallback = new ActivityCallback(splashActivity, 14);
            promptDialogFragment.show(fragmentManager, "fragment_activation");
        }
    }

    public static void showExitDialog(final SplashActivity splashActivity) {
        OptionDialog optionDialog = new OptionDialog(splashActivity, 3);
        optionDialog.listener = new SplashCallback(splashActivity);
        optionDialog.show();
    }

    /**
     * Adds the permission to missingPermissions whenever it is not granted. Returns false only
     * when the permission is missing and the system says no rationale should be shown; otherwise
     * it returns true.
     */
    public final boolean collectMissingPermission(String permission, ArrayList<String> missingPermissions) {
        if (checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(permission);
            if (!shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }

    public final void openPlaylist(AppInfoModel appInfo) {
        int position = 0;
        // An empty URL list skips playlist handling and opens the login screen instead.
        if (appInfo.getUrlList().isEmpty()) {
            launchEmptyPlaylistLogin(appInfo);
            return;
        }

        try {
            position = prefs.sharedPrefs.getInt("last_playlist_position", 0);
        } catch (Exception ignored) {
        }

        // A saved position past the end of the list is reset and persisted. With two URLs and
        // position 3, the check 1 < 3 resets it to 0.
        if ((appInfo.getUrlList().size() - 1) < position) {
            final SharedPreferences.Editor edit = this.prefs.sharedPrefs.edit();
            edit.putInt("last_playlist_position", 0);
            edit.apply();
            position = 0;
        }
        final String url = appInfo.getUrlList().get(position).getUrl();
        String[] segments = url.split("/");
        // A URL counts as carrying credentials when it has both username= and password=, contains
        // /playlist/, or splits into at least five slash segments. Any other URL is marked as
        // needing login and loaded remotely.
        if ((url.contains("username=") && url.contains("password=")) || url.contains("/playlist/") || segments.length >= 5) {
            this.prefs.setLoginRequired(false);
            this.prefs = new PrefsManager(this);
            try {
                URL parsedUrl = new URL(url);
                // Only the protocol and authority, meaning the host and any port, are kept as
                // server_url; the path and query are dropped.
                String serverUrl = parsedUrl.getProtocol() + "://" + parsedUrl.getAuthority();
                final SharedPreferences.Editor edit2 = this.prefs.sharedPrefs.edit();
                edit2.putString("server_url", serverUrl);
                edit2.apply();
                if (url.contains("username=") && url.contains("password=")) {
                    // Query pairs are split on & and =, and key matching ignores case. A pair that
                    // does not split into exactly two parts is skipped, so an empty value such as
                    // password= leaves password unchanged.
                    for (String s : Uri.parse(url).getQuery().split("&")) {
                        final String[] pair = s.split("=");
                        if (pair.length == 2) {
                            final String key = pair[0];
                            final String value = pair[1];
                            if (key.equalsIgnoreCase("username")) {
                                username = value;
                            } else if (key.equalsIgnoreCase("password")) {
                                password = value;
                            }
                        }
                    }
                } else if (url.contains("/playlist/")) {
                    // The two segments after /playlist/ are taken as username then password, so a
                    // URL ending /playlist/u/p/m3u yields u and p.
                    final String[] credentials = url.split("/playlist/")[1].split("/");
                    username = credentials[0];
                    password = credentials[1];
                } else {
                    // Splitting a scheme URL on / gives the scheme, an empty string and the host
                    // first, so indexes 3 and 4 are the first two path segments. With the path
                    // /u/p/123 they are u and p.
                    String[] parts = url.split("/");
                    if (parts.length >= 5) {
                        username = parts[3];
                        password = parts[4];
                    }
                }
                // When a refresh is due, the URL and load time are saved and server data is
                // fetched. Otherwise the cached server time offset is restored and the home screen
                // opens at once.
                if (AppUtils.isRefreshNeeded(this, url)) {
                    AppContainer.init(this);
                    this.prefs.saveUrl(url);
                    this.prefs.putLong(System.currentTimeMillis(), "last_loaded_time");
                    fetchServerData(url);
                } else {
                    long offset = 0;
                    try {
                        offset = this.prefs.sharedPrefs.getLong("sever_time_offset", 0L);
                    } catch (Exception ignored) {
                    }
                    XtreamPlayerAPP.serverTimeOffset = offset;
                    this.prefs.saveUrl(url);
                    openNextScreen(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                openNextScreen(false);
            }
        } else {
            this.prefs.setLoginRequired(true);
            loadRemotePlaylist(url);
        }
    }

    /**
     * Sends the device id, the fixed type Android and a version such as w-tv-3.5.0 or
     * w-phone-3.5.0 to the panel. Errors while building the JSON are ignored, so the request still
     * goes out with whatever fields were set.
     */
    public final void registerDevice() {
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("device_id", e_2.b(AppUtils.getDeviceId(this)));
            deviceInfo.put("device_type", "Android");
            deviceInfo.put("version", "w-" + (AppUtils.isTv(SplashActivity.this) ? "tv-" : "phone-") + "3.5.0");
        } catch (Exception ignored) {
        }

        String json = e_2.k(deviceInfo);
        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), e_2.o(json).toString());
        // The panel URL is stored as the base URL before the same URL builds the Retrofit client
        // for the register call.
        ThemeBackgroundHelper.setPanelBaseUrl(this, AppUtils.panelUrl());
        RetrofitFactory.create(AppUtils.panelUrl()).register(requestBody).enqueue(new SplashCallback(this));
    }

    public final void updateDeviceInfo() {
        if (appInfo != null) {
            macAddressLabel.setText(appInfo.getMacAddress());
            deviceKeyLabel.setText(appInfo.getDevice_key());
            deviceInfoLayout.setVisibility(View.VISIBLE);
        } else {
            deviceInfoLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Consuming only the down event of Back shows one confirm per press.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            showExitConfirm();
            return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash);
        loadThemeBackground();
        AppUtils.setupWindow(this);
        logoView = findViewById(R.id.logo);
        ThemeBackgroundHelper.applyLogo(this, logoView);

        logoGifView = findViewById(R.id.logo_gif_indicator);
        Glide.with(this).asGif().load(R.drawable.loading).into(logoGifView);

        progressBar = findViewById(R.id.loading_indicator);
        progressBar.setMax(100);           // max=100 means progress bar position == percent
        progressBar.setProgress(0);
        progressBar.setIndeterminate(false);

        progressText = findViewById(R.id.splash_progress_text);
        final SplashProgressRunnable splashProgressRunnable = new SplashProgressRunnable(this);
        // The progress runnable starts on the main looper 150 ms after this point.
        new Handler(Looper.getMainLooper()).postDelayed(splashProgressRunnable, 150L);

        // The static logo is shown on TV, the animated indicator on phones.
        final boolean isTv = AppUtils.isTv(this);
        logoView.setVisibility(isTv ? View.VISIBLE : View.GONE);
        logoGifView.setVisibility(isTv ? View.GONE : View.VISIBLE);
        this.deviceInfoLayout = findViewById(R.id.device_lay_info);
        this.macAddressView = findViewById(R.id.str_mac_address);
        this.deviceKeyView = findViewById(R.id.str_device_key);
        // Translated labels are set only when words were loaded; otherwise the layout's own text
        // stays.
        if (this.words != null) {
            this.macAddressView.setText(this.words.getMac_address());
            this.deviceKeyView.setText(this.words.getDevice_key());
        }
        this.macAddressLabel = findViewById(R.id.txt_mac_address);
        this.deviceKeyLabel = findViewById(R.id.txt_device_key);
        this.appInfo = prefs.getAppInfo();
        updateDeviceInfo();
        int buildVer = Build.VERSION.SDK_INT;
        // Runtime permissions are requested only on API 23 through 29. On other levels, and when
        // nothing is missing, the device is registered straight away.
        if (buildVer > Build.VERSION_CODES.LOLLIPOP_MR1 && buildVer <= Build.VERSION_CODES.Q) {
            ArrayList<String> missingPermissions = new ArrayList<>();
            ArrayList<String> missingPermsNames = new ArrayList<>();
            if (!collectMissingPermission("android.permission.WRITE_EXTERNAL_STORAGE", missingPermissions)) {
                missingPermsNames.add("READ / WRITE SD CARD");
            }
            if (!collectMissingPermission("android.permission.READ_PHONE_STATE", missingPermissions)) {
                missingPermsNames.add("READPHONE");
            }
            if (!collectMissingPermission("android.permission.MODIFY_AUDIO_SETTINGS", missingPermissions)) {
                missingPermsNames.add("MODIFY_AUDIO_SETTINGS");
            }
            if (missingPermissions.size() > 0) {
                // Registration then waits for onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[missingPermissions.size()]), 1);
            } else {
                registerDevice();
            }
        } else {
            registerDevice();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        // Registration runs whatever the user granted or denied, so the splash flow goes on either
        // way.
        registerDevice();
        super.onRequestPermissionsResult(i, strArr, iArr);
    }

    @Override
    public final void openNextScreen(boolean isPlaylistReady) {
        // The progress bar is finished first on both paths.
        completeSplashProgress();
        // A ready playlist opens the home screen after listeners are attached to a newly created
        // AppContainer. Otherwise UiRunnable op 6 is posted to the UI thread and the playlist
        // screen opens with show_exit_dlg set.
        if (isPlaylistReady) {
            AppContainer.instance = AppContainer.create(this);
            PrefsManager prefsManager = new PrefsManager(this);
            AppContainer.instance.addListener(new ActivityCallback(prefsManager, 20));
            AppContainer.instance = AppContainer.create(this);
            PrefsManager prefsManager1 = new PrefsManager(this);
            AppContainer.instance.addListener(new ListenerCallback(17, prefsManager1, this));
            openActivity(HomeActivity.class);
        } else {
            this.runOnUiThread(new UiRunnable(this, 6));
            Intent intent = new Intent(this, PlayListActivity.class);
            intent.putExtra("show_exit_dlg", true);
            startActivity(intent);
        }
    }

    private void launchEmptyPlaylistLogin(AppInfoModel appInfo) {
        try {
            Intent intent = new Intent(this, LoginActivity.class);
            // The DNS list comes from this activity's appInfo field, serialized as a JSON array of
            // objects with id, title and url. With no entries, the extra is the empty array text
            // [].
            List<AppInfoModel.DnsModel> dnsModels = this.appInfo != null ? this.appInfo.getDnsList() : null;
            if (dnsModels != null && dnsModels.size() > 0) {
                JSONArray arr = new JSONArray();
                for (int i = 0; i < dnsModels.size(); i++) {
                    AppInfoModel.DnsModel dns = dnsModels.get(i);
                    JSONObject obj = new JSONObject();
                    obj.put("id", dns.getId());
                    obj.put("title", dns.getTitle());
                    obj.put("url", dns.getUrl());
                    arr.put(obj);
                }
                intent.putExtra("dns_list", arr.toString());
            } else {
                intent.putExtra("dns_list", "[]");
            }
            // mac_address is added only when a MAC address is known.
            if (this.appInfo != null) {
                String mac = this.appInfo.getMacAddress();
                if (mac != null) intent.putExtra("mac_address", mac);
            }
            startActivity(intent);
        } catch (Throwable throwable) {
            // JSON and start errors are rethrown without wrapping, through rethrowUnchecked.
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * T is inferred as RuntimeException at the call site, so the cast lets a checked Throwable
     * escape without a throws clause. The method always throws and never returns.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Sets the splash progress bar and its text to 100%.
     */
    public final void completeSplashProgress() {
        if (progressBar != null) {
            progressBar.setProgress(100);
            if (progressText != null) progressText.setText("100%");
        }
    }

    /**
     * Both are null until onCreate finds them, which is why completeSplashProgress checks them.
     */
    public ProgressBar progressBar;
    public TextView progressText;
}
