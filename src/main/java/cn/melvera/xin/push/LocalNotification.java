/*
 * Holds one scheduled local notification: its row id, the time it should fire, the time after
 * which it is discarded, a shown flag, display text, and an open type with a target string that
 * together decide what tapping it opens. create fills every field except id and hasShown. It
 * replaces null strings with empty ones, so the nullable text columns receive text rather than
 * NULL. equals and hashCode cover the same seven fields and leave hasShown out, so a shown copy
 * and an unshown copy of one row are equal.
 */
package cn.melvera.xin.push;

public class LocalNotification {

    private int id;

    private long pushTime;

    private long deadLine;

    private int hasShown;

    private String title;

    private String describe;

    private int openType;

    private String openUrl;

    /**
     * id is left at 0, which the insert statement turns into NULL so that SQLite assigns a new row
     * id. hasShown is left at 0, the value the pending-row query selects.
     */
    public static LocalNotification create(String title, String describe, int openType, String openUrl, long pushTime, long deadLine) {
        LocalNotification entity = new LocalNotification();
        if (title == null) {
            title = "";
        }
        entity.setTitle(title);
        if (describe == null) {
            describe = "";
        }
        entity.setDescribe(describe);
        entity.setOpenType(openType);
        if (openUrl == null) {
            openUrl = "";
        }
        entity.setOpenUrl(openUrl);
        entity.setPushTime(pushTime);
        entity.setDeadLine(deadLine);
        return entity;
    }

    public long getPushTime() {
        return pushTime;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public void setPushTime(long pushTime) {
        this.pushTime = pushTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDeadLine(long deadLine) {
        this.deadLine = deadLine;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getDescribe() {
        return describe;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    public void setHasShown(int hasShown) {
        this.hasShown = hasShown;
    }

    public int getOpenType() {
        return openType;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public int getId() {
        return id;
    }

    public long getDeadLine() {
        return deadLine;
    }

    public int getHasShown() {
        return hasShown;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocalNotification that = (LocalNotification) o;

        if (id != that.id) return false;
        if (pushTime != that.pushTime) return false;
        if (deadLine != that.deadLine) return false;
        if (openType != that.openType) return false;
        // String fields are compared by value; two nulls count as equal, and a null never equals
        // an empty string.
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (describe != null ? !describe.equals(that.describe) : that.describe != null)
            return false;
        return openUrl != null ? openUrl.equals(that.openUrl) : that.openUrl == null;
    }

    @Override
    public int hashCode() {
        int result = id;
        // Folds the 64-bit time into 32 bits by XOR-ing its high half into its low half before
        // truncating.
        result = 31 * result + (int) (pushTime ^ (pushTime >>> 32));
        result = 31 * result + (int) (deadLine ^ (deadLine >>> 32));
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (describe != null ? describe.hashCode() : 0);
        result = 31 * result + openType;
        result = 31 * result + (openUrl != null ? openUrl.hashCode() : 0);
        return result;
    }
}
