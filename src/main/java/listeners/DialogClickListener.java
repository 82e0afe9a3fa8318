package listeners;

import android.app.Activity;

import dialogs.OptionDialog;

/**
 * The exit confirm's answers: yes closes the app, no closes the dialog.
 */
public final class DialogClickListener implements OptionDialog.Listener {
    private final Activity activity;
    private final OptionDialog dialog;

    public DialogClickListener(Activity activity, OptionDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onYes() {
        activity.finishAffinity();
    }

    @Override
    public void onNo() {
        dialog.dismiss();
    }
}
