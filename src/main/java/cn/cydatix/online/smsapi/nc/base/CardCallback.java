/*
 * Contract for a card view that presenters drive through setters for colour, size, spacing, text,
 * dividers and expansion. ClickListener carries the card's two user actions: toggling between
 * views and sending the card.
 */
package cn.cydatix.online.smsapi.nc.base;

public interface CardCallback extends CardContent {
    void setColor(int color);
    void setExpanded(boolean expanded);
    void setClickListener(ClickListener clickListener);
    void setPosition(int position);
    void setHeight(int height);
    void setWidth(int width);
    boolean isEnabled();
    void setOffset(int offset);
    void setTitle(String title);
    void setMessage(String title, String message);

    void setLabel(String label);
    void expand();
    void hideDivider();
    public void setPadding(int padding);
    public void setMargin(int margin);
    public void collapse();
    void showDivider();

    interface ClickListener {
        void onToggle();
        void onSend();
    }
}
