package cn.cydatix.online.smsapi.nc.util;

import android.graphics.drawable.GradientDrawable;

/**
 * Rounded rectangle backgrounds: fill colour, stroke colour and width, corner radius or radii (px).
 */
public class GradientFactory {
    public static GradientDrawable create(int fill, int strokeColor, int strokeWidth, float radius) {
        GradientDrawable drawable = create(fill, strokeColor, strokeWidth, (float[]) null);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public static GradientDrawable create(int fill, int strokeColor, int strokeWidth, float[] radii) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        drawable.setStroke(strokeWidth, strokeColor);
        if (radii != null) {
            drawable.setCornerRadii(radii);
        }
        return drawable;
    }

    public static GradientDrawable createGradient(int fill, int strokeColor, int strokeWidth, float[] radii) {
        return create(fill, strokeColor, strokeWidth, radii);
    }

    public static GradientDrawable createDrawable(int fill, int strokeColor, int strokeWidth, float[] radii) {
        return create(fill, strokeColor, strokeWidth, radii);
    }
}
