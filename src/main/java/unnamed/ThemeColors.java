/*
 * Resolves theme attributes into a color, a ColorStateList, or a disabled-state color. Each
 * resolver writes the attribute into the shared one-slot attrBuffer, reads index 0 of a TypedArray
 * and recycles it. getDisabledColor prefers a stateful list's disabled color; otherwise it scales
 * the plain color's alpha by the theme's disabledAlpha.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

public abstract class ThemeColors {

    /**
     * Per-thread TypedValue that getDisabledColor reuses instead of allocating one per call.
     */
    public static final ThreadLocal tlTypedValue = new ThreadLocal();
    public static final int[] disabledStateSet = new int[]{-android.R.attr.state_enabled};
    public static final int[] focusedStateSet = new int[]{android.R.attr.state_focused};
    public static final int[] pressedStateSet = new int[]{android.R.attr.state_pressed};
    public static final int[] checkedStateSet = new int[]{android.R.attr.state_checked};
    public static final int[] emptyStateSet = new int[0];
    /**
     * Shared across calls; each resolver overwrites slot 0 before obtainStyledAttributes.
     */
    public static final int[] attrBuffer = new int[1];

    public static int resolveColor(Context context, int attr) {
        attrBuffer[0] = attr;
        TypedArray tarr = context.obtainStyledAttributes(null, attrBuffer);

        int color;
        try {
            // An unresolved attribute yields 0.
            color = tarr.getColor(0, 0);
        } finally {
            tarr.recycle();
        }

        return color;
    }

    public static ColorStateList resolveColorStateList(Context context, int attr) {
        attrBuffer[0] = attr;
        TypedArray tarr = context.obtainStyledAttributes(null, attrBuffer);

        ColorStateList colorList;
        try {
            // A color resource id is loaded through context.getColorStateList first; otherwise the
            // attribute's own value is read, which may be null.
            if(tarr.hasValue(0)) {
                int resId = tarr.getResourceId(0, 0);
                if(resId != 0) {
                    ColorStateList result = context.getColorStateList(resId);
                    if(result != null) {
                        return result;
                    }
                }
            }

            colorList = tarr.getColorStateList(0);
        } finally {
            tarr.recycle();
        }

        return colorList;
    }

    public static int getDisabledColor(Context context, int attr) {
        ColorStateList colors = resolveColorStateList(context, attr);
        float dsFactor;
        if(colors != null && colors.isStateful()) {
            return colors.getColorForState(disabledStateSet, colors.getDefaultColor());
        } else {
            ThreadLocal cache = tlTypedValue;
            TypedValue value = (TypedValue) cache.get();
            if(value == null) {
                value = new TypedValue();
                cache.set(value);
            }

            context.getTheme().resolveAttribute(android.R.attr.disabledAlpha, value, true);
            dsFactor = value.getFloat();
            int primaryColor = resolveColor(context, attr);
            // Example: alpha 255 with factor 0.38 gives round(96.9) = 97, and the 0xFFFFFF mask
            // keeps the original RGB under the new alpha.
            int alpha = Math.round(Color.alpha(primaryColor) * dsFactor);
            if (0 <= alpha && 255 >= alpha) {
                return alpha << 24 | 16777215 & primaryColor;
            } else {
                // A result outside 0 to 255 goes to Preconditions.fail.
                Preconditions.fail("alpha must be between 0 and 255.");
                return 0;
            }
        }
    }
}
