/*
 * Checks ThemeOverlayWrapper.applyOverlay on three inputs. A plain context with a
 * materialThemeOverlay attribute is wrapped in a ContextThemeWrapper using that style. A context
 * it already wrapped comes back as the same object, and attributes without the overlay leave the
 * context untouched.
 */
package app.theme;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pluscs.xyz.R;

@RunWith(RobolectricTestRunner.class)
public class ThemeOverlayWrapperTest {

    @Test
    public void wrapsOnceInTheOverlayTheme() {
        Context context = RuntimeEnvironment.getApplication();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.materialThemeOverlay, "@style/AppTheme").build();
        Context wrapped = ThemeOverlayWrapper.applyOverlay(context, attrs, 0, 0);
        assertNotSame(context, wrapped);
        assertEquals(R.style.AppTheme, ((ContextThemeWrapper) wrapped).getThemeResId());
        // Applying the overlay again to the wrapped context must not add a second layer.
        assertSame(wrapped, ThemeOverlayWrapper.applyOverlay(wrapped, attrs, 0, 0));
        assertSame(context, ThemeOverlayWrapper.applyOverlay(context, Robolectric.buildAttributeSet().build(), 0, 0));
    }
}
