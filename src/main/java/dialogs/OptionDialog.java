package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import pluscs.xyz.R;

/**
 * A question with two answers: type 2 asks to leave the app (yes / no), type 3 tells that the
 * device is not activated (retry / exit). A button closes the dialog and tells the listener.
 */
public class OptionDialog extends Dialog {

    /** The answer chosen. */
    public interface Listener {
        void onYes();

        void onNo();
    }

    public Listener listener;
    private final int type;

    public OptionDialog(Context context, int type) {
        super(context);
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_option);
        boolean exit = type == 2;
        ((TextView) findViewById(R.id.option_message)).setText(exit ? R.string.exit_confirm : R.string.not_activated);
        Button yes = findViewById(R.id.btn_yes);
        Button no = findViewById(R.id.btn_no);
        yes.setText(exit ? R.string.yes : R.string.retry);
        no.setText(exit ? R.string.no : R.string.exit);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onYes();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onNo();
            }
        });
    }
}
