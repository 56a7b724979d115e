/* Part of the IndicatorSeekBar stand-in (see IndicatorSeekBar.java): the listener FontSizeFragment implements. */
package com.warkiz.widget;

public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
