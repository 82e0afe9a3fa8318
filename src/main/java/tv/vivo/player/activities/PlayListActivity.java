/*
 * Lists the names of the saved app info's playlists in order, so a row's position is also the
 * playlist's index. A tap stores that index under last_playlist_position and goes back to the
 * splash, which opens the chosen playlist. When the activity is started with show_exit_dlg set,
 * the back key asks before leaving.
 */
package tv.vivo.player.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.ui.ThemedBaseActivity;

import pluscs.xyz.R;

import tv.vivo.player.models.AppInfoModel;

/**
 * Lists the app info's playlists; picking one saves its position and restarts from the splash.
 */
public class PlayListActivity extends ThemedBaseActivity {
    /**
     * Set from the show_exit_dlg extra; false when the extra is absent.
     */
    private boolean showExitDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);
        loadThemeBackground();
        loadLogo();
        showExitDialog = getIntent().getBooleanExtra("show_exit_dlg", false);

        List<String> names = new ArrayList<>();
        AppInfoModel appInfo = prefs.getAppInfo();
        // With no app info the list is simply empty.
        if (appInfo != null) {
            for (AppInfoModel.UrlModel playlist : appInfo.getUrlList()) {
                names.add(String.valueOf(playlist.getName()));
            }
        }

        ListView list = findViewById(R.id.playlist_list);
        list.setAdapter(new ArrayAdapter<>(this, R.layout.item_list_text, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor editor = prefs.sharedPrefs.edit();
                editor.putInt("last_playlist_position", position);
                // Committed now, as the splash reads it straight away.
                editor.commit();
                goToSplash();
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of back is taken over and consumed. Other events, and every key when
        // the flag is off, get the default handling.
        if (showExitDialog && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            showExitConfirm();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
