/*
 * Lays out a volume icon at the start and a seek bar stretching from the icon to the end, with the
 * bar sized to the music stream's volume steps. Changes go to SeekBarChangeHandler with this view,
 * and the bar starts at the current music volume.
 */
package tv.vivo.player.components;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.seekbar.SeekBarChangeHandler;

import pluscs.xyz.R;

/**
 * A volume icon and a seek bar that set the music stream volume.
 */
public class VolumeSeekBar extends ConstraintLayout {
    public final ImageView volumeIcon;
    public final AudioManager audioManager;
    public final int maxVolume;
    public final SeekBar seekBar;

    public VolumeSeekBar(Context context) {
        this(context, null);
    }

    public VolumeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The bar's max equals the stream's maximum, so each progress step is one volume step.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        volumeIcon = new ImageView(context);
        volumeIcon.setId(generateViewId());
        volumeIcon.setImageResource(R.drawable.ic_volume_mute);
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.startToStart = LayoutParams.PARENT_ID;
        iconParams.topToTop = LayoutParams.PARENT_ID;
        iconParams.bottomToBottom = LayoutParams.PARENT_ID;
        addView(volumeIcon, iconParams);

        seekBar = new SeekBar(context);
        seekBar.setMax(maxVolume);
        // A width of 0 with start and end constraints makes the bar fill the space between the
        // icon and the parent's end.
        LayoutParams barParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        barParams.startToEnd = volumeIcon.getId();
        barParams.endToEnd = LayoutParams.PARENT_ID;
        barParams.topToTop = LayoutParams.PARENT_ID;
        barParams.bottomToBottom = LayoutParams.PARENT_ID;
        addView(seekBar, barParams);
        // Joined before the progress is set, so a volume above 0 moves the icon off mute.
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler(this, 1));
        // When the volume is 0, the progress stays 0 and the listener is not called, so the icon
        // keeps the mute image set above.
        seekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
