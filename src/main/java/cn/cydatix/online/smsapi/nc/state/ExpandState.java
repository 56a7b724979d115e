package cn.cydatix.online.smsapi.nc.state;

/**
 * Saved state of one card, by card id: the body's 更多/收起 (expanded) and the header toggle
 * (headerExpanded: the original text shown, the card collapsed).
 */
public class ExpandState {
    private String id;
    private boolean expanded;
    private boolean headerExpanded;
    private int height;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isHeaderExpanded() {
        return headerExpanded;
    }

    public void setHeaderExpanded(boolean headerExpanded) {
        this.headerExpanded = headerExpanded;
    }

    public boolean isCollapsed() {
        return headerExpanded;
    }

    public int getHeight() {
        return height;
    }
}
