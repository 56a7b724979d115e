/*
 * Contract through which ValidityCard drives the validity card view; isExpanded reports the
 * current state so a click can toggle it, and setContentExpanded chooses between an animated and
 * an instant change.
 */
package cn.cydatix.online.smsapi.nc.validity;

import cn.cydatix.online.smsapi.nc.base.CardContent;

/**
 * <p>有效期卡片：有效期、标题、标签、副标题，下方为可展开的备注内容</p>
 */
public interface ValidityView extends CardContent{
    void setContent(String content);

    void setBarVisibility(int visibility);

    void setTitle(String title);

    void setRoundedBackground(boolean rounded);

    /**
     * With animate false the change is applied at once, as when restoring a recycled card or
     * opening a popup.
     */
    void setContentExpanded(boolean expanded, boolean animate);

    void setTextColor(int color);

    void setLabel(String label);

    void setValidityVisibility(int visibility);

    void setSubtitle(String subtitle);

    boolean isExpanded();

    void setIndicatorVisibility(int visibility);
}
