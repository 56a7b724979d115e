/* Part of the IndicatorSeekBar stand-in (see IndicatorSeekBar.java): FontSizeFragment reads nothing from it. */
package com.warkiz.widget;

public class SeekParams {
}
