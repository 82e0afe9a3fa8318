package tv.vivo.player.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A tile of the home menu: a focusable, clickable layout holding its label.
 */
public class Menu extends LinearLayout {

    public Menu(Context context) {
        this(context, null);
    }

    public Menu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setClickable(true);
    }
}
