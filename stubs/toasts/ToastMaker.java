// Stand-in for the toast library the app uses (not served by a registry): coloured toasts
// handed on to android.widget.Toast.
package toasts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public final class ToastMaker {
    private static final int ERROR_COLOR = 0xFFC62828;

    /** An error toast: white text on red. The first argument is the duration (0 short, 1 long). */
    public static Toast make(int duration, Context context, String message) {
        return make(context, message, null, ERROR_COLOR, 0xFFFFFFFF, duration);
    }

    /** A toast with an icon before the text, on the tint colour. */
    public static Toast make(Context context, String message, Drawable icon, int tintColor, int textColor, int duration) {
        TextView view = new TextView(context);
        view.setText(message);
        view.setTextColor(textColor);
        view.setBackgroundColor(tintColor);
        view.setPadding(24, 16, 24, 16);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setCompoundDrawablePadding(16);
        view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(view);
        return toast;
    }
}
