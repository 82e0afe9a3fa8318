/*
 * Checks the volume and brightness seek bars under Robolectric by building each on a bare Activity
 * and driving its inner SeekBar. A user step with the D-pad must set the music stream volume. A
 * progress set from code must change only the volume icon. Brightness progress must reach the
 * window's brightness.
 */
package tv.vivo.player.components;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.AudioManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pluscs.xyz.R;

@RunWith(RobolectricTestRunner.class)
public class SeekBarsTest {

    private static int icon(VolumeSeekBar bar) {
        // Gives the resource id the icon's drawable was created from, read through Robolectric's
        // drawable shadow.
        return shadowOf(bar.volumeIcon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void volumeMovedByTheUserSetsTheStreamVolumeAndIcon() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VolumeSeekBar bar = new VolumeSeekBar(activity);
        bar.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        bar.seekBar.setProgress(4);
        // From progress 4, one DPAD_RIGHT key step is a user change expected to give 5. The stream
        // then goes from 0 to 5, with the normal volume icon.
        bar.seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(5, bar.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.ic_volume, icon(bar));
    }

    @Test
    public void volumeSetFromCodeLeavesTheVolumeAndPicksTheIconBucket() {
        VolumeSeekBar bar = new VolumeSeekBar(Robolectric.buildActivity(Activity.class).setup().get());
        bar.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // Robolectric's AudioManager reports 15 as the music maximum here, which the icon rows
        // below rely on.
        assertEquals(15, bar.maxVolume);
        // Expected icons by progress: 0 is mute, 1 to 4 down, 5 to 9 normal and 10 to 15 up. The
        // rows test the edges of each range.
        int[][] buckets = {{0, R.drawable.ic_volume_mute}, {1, R.drawable.ic_volume_down}, {4, R.drawable.ic_volume_down},
                {5, R.drawable.ic_volume}, {9, R.drawable.ic_volume}, {10, R.drawable.ic_volume_up}, {15, R.drawable.ic_volume_up}};
        for (int[] bucket : buckets) {
            bar.seekBar.setProgress(bucket[0]);
            assertEquals("progress " + bucket[0], bucket[1], icon(bar));
        }
        // setProgress from code reports fromUser false, so the stream keeps the 7 set above.
        assertEquals(7, bar.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void brightnessSetsTheWindowBrightness() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BrightnessSeekBar bar = new BrightnessSeekBar(activity);
        bar.seekBar.setProgress(128);
        // Progress 128 is expected as 128/255 of full brightness, within a 0.0001 tolerance.
        assertEquals(128 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.0001f);
    }
}
