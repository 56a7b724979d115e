/*
 * Converts dp and sp to pixels and reads density and screen width from the context's display
 * metrics.
 */
package cn.cydatix.online.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class DisplayUtil {

    /**
     * 单位密度
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * dp和像素换算
     */
    public static int dpToPx(Context context, int dp) {
        // Adds 0.5 before truncating to round: 3dp at density 1.5 is 4.5, giving 5.
        return (int) (dp * getDensity(context) + 0.5);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float spToPx(Context context, int sp) {
        // A null context falls back to the system display metrics.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context == null ? Resources.getSystem().getDisplayMetrics() : context.getResources().getDisplayMetrics());
    }
}
