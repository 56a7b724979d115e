/*
 * Lists what ExpandCardPresenter needs from an expandable text view: set the text and line limit,
 * measure lines and height, resize with or without animation, and control the toggle's visibility,
 * color and state.
 */
package cn.cydatix.online.smsapi.nc.expand3;

import cn.cydatix.online.smsapi.nc.base.CardContent;

public interface ExpandView extends CardContent{
    void setExpanded(boolean isExpanded);

    void setToggleVisibility(int visibility);

    void setToggleColor(int color);

    void setContentText(String content);

    void setContentMaxLines(int maxLines);

    void animateHeight(int heightDP, boolean animate);

    int measureContentHeight();

    int getContentLineCount();

}
