/*
 * Wraps a single full-width SeekBar ranging from 0 to 255 and hands its changes to
 * SeekBarChangeHandler together with this view.
 */
package tv.vivo.player.components;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Window;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.seekbar.SeekBarChangeHandler;

/**
 * A seek bar from 0 to 255 that sets the screen brightness of the activity's window.
 */
public class BrightnessSeekBar extends ConstraintLayout {
    /**
     * Set only when the view is built with an Activity context; otherwise it stays null.
     */
    public Window window;
    public final SeekBar seekBar;

    public BrightnessSeekBar(Context context) {
        this(context, null);
    }

    public BrightnessSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof Activity) {
            window = ((Activity) context).getWindow();
        }
        seekBar = new SeekBar(context);
        seekBar.setMax(255);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler(this, 0));
    }
}
