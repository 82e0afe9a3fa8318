/*
 * Listens to a seek bar and, depending on the op code, turns its progress into window brightness
 * or into music stream volume with a matching icon. The layout given at construction must be the
 * BrightnessSeekBar for op code 0 and a VolumeSeekBar otherwise, because each branch casts it to
 * that type.
 */
package app.seekbar;

import android.media.AudioManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import pluscs.xyz.R;

import tv.vivo.player.components.BrightnessSeekBar;
import tv.vivo.player.components.VolumeSeekBar;

/**
 * Applies seek bar changes to the screen brightness (op code 0) or to the music stream
 * volume and its icon (any other op code).
 */
public final class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {
    public final int mOpCode;
    public final ConstraintLayout mLayout;

    public SeekBarChangeHandler(ConstraintLayout layout, int opCode) {
        this.mOpCode = opCode;
        this.mLayout = layout;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (this.mOpCode) {
            case 0:
                // Dividing by 255 maps progress onto the 0 to 1 brightness range, so 128 gives
                // about 0.50. A missing window leaves the brightness unchanged.
                float brightness = progress / 255.0F;
                BrightnessSeekBar seekBar1 = (BrightnessSeekBar) mLayout;
                Window window = seekBar1.window;
                if (window != null) {
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.screenBrightness = brightness;
                    seekBar1.window.setAttributes(layoutParams);
                }
                break;
            default:
                VolumeSeekBar volumeBar = (VolumeSeekBar) mLayout;
                // Only user drags change the stream volume; progress set by code still refreshes
                // the icon below.
                if (fromUser) {
                    volumeBar.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }

                if (progress == 0) {
                    volumeBar.volumeIcon.setImageResource(R.drawable.ic_volume_mute);
                } else if (progress < volumeBar.maxVolume / 3) {
                    volumeBar.volumeIcon.setImageResource(R.drawable.ic_volume_down);
                } else if (progress < 2 * volumeBar.maxVolume / 3) {
                    volumeBar.volumeIcon.setImageResource(R.drawable.ic_volume);
                } else {
                    volumeBar.volumeIcon.setImageResource(R.drawable.ic_volume_up);
                }
        }
    }

    /**
     * Override {@link SeekBar.OnSeekBarChangeListener SeekBar's listener}.
     *
     * @param seekBar instance of current seekbar.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Override {@link SeekBar.OnSeekBarChangeListener SeekBar's listener}.
     *
     * @param seekBar instance of current seekbar.
     */
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
