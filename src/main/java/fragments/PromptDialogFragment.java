/*
 * Shows the saved app info's MAC address and device key in a dialog that its OK button closes;
 * whoever opens it can set dismissCallback to learn when it closes.
 */
package fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import pluscs.xyz.R;

import preferences.PrefsManager;

import tv.vivo.player.models.AppInfoModel;

/**
 * The activation prompt: the device's MAC and key, to activate it on the panel.
 */
public class PromptDialogFragment extends DialogFragment {
    public Runnable dismissCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_prompt, container, false);
        // The app info is read from the prefs file each time the view is made; with none saved,
        // both text views keep their layout text.
        AppInfoModel appInfo = new PrefsManager(requireContext()).getAppInfo();
        if (appInfo != null) {
            ((TextView) view.findViewById(R.id.prompt_mac)).setText(appInfo.getMacAddress());
            ((TextView) view.findViewById(R.id.prompt_device_key)).setText(appInfo.getDevice_key());
        }
        view.findViewById(R.id.prompt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // This runs for the OK button and for any other dismissal, so a set callback runs in each
        // case, while null just closes.
        if (dismissCallback != null) {
            dismissCallback.run();
        }
    }
}
