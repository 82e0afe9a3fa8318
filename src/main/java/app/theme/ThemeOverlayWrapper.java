/*
 * Returns a context carrying the theme overlay named by materialThemeOverlay, with any
 * android:theme or app:theme from the same attributes layered over it. When there is no overlay,
 * it returns the given context unchanged.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import pluscs.xyz.R;

/**
 * Wraps a context in the theme overlay set by {@code materialThemeOverlay}, and applies
 * android:theme or app:theme on top of it.
 */
public abstract class ThemeOverlayWrapper {

    public static final int[] themeAttrs = {android.R.attr.theme, R.attr.theme};
    public static final int[] overlayAttrs = {R.attr.materialThemeOverlay};

    public static Context applyOverlay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
        int themeId = a.getResourceId(0, 0);
        a.recycle();
        // Wrapping is skipped when the context is already a wrapper for the same overlay, so
        // nested views do not stack it twice.
        boolean overlayContextApplied = context instanceof ContextThemeWrapper
                && ((ContextThemeWrapper) context).getThemeResId() == themeId;
        if (themeId != 0 && !overlayContextApplied) {
            ContextThemeWrapper wrapper = new ContextThemeWrapper(context, themeId);

            a = context.obtainStyledAttributes(attrs, themeAttrs);
            int useAndroidThemeId = a.getResourceId(0, 0);
            int appCompatThemeId = a.getResourceId(1, 0);
            a.recycle();
            // android:theme wins over app:theme, and the chosen style is applied with force set to
            // true so it overrides the overlay's values.
            int resId = useAndroidThemeId != 0 ? useAndroidThemeId : appCompatThemeId;

            if (resId != 0) {
                wrapper.getTheme().applyStyle(resId, true);
            }
            return wrapper;
        }
        return context;
    }
}
