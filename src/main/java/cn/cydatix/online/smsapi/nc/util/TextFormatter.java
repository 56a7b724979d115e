package cn.cydatix.online.smsapi.nc.util;

import android.widget.TextView;

/**
 * Called after setText on card and message texts. The text is shown as it came, so these leave it
 * unchanged.
 */
public class TextFormatter {
    public static void format(TextView textView) {
    }

    public static void apply(TextView textView) {
    }

    public static void applyStyle(TextView textView) {
    }
}
