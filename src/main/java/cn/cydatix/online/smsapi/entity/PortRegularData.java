/*
 * Record built once through the constructor, with no setters, holding a response code and message,
 * an allowPopup flag, a regularMsg string and an updateTime. Its equality and hash cover only part
 * of that data.
 */
package cn.cydatix.online.smsapi.entity;

/**
 * 功能说明：端口号
 */
@SuppressWarnings("unused")
public class PortRegularData {
    //响应码
    private String code;
    //响应信息
    private String message;

    private boolean allowPopup;
    private String regularMsg;
    private long updateTime;

    public PortRegularData(String code, String message, boolean allowPopup, String regularMsg, long updateTime) {
        this.code = code;
        this.message = message;
        this.allowPopup = allowPopup;
        this.regularMsg = regularMsg;
        this.updateTime = updateTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PortRegularData that = (PortRegularData) o;
        // Only updateTime and regularMsg decide equality; code, message and allowPopup are
        // ignored. Two responses with different codes but the same regularMsg and time are
        // therefore equal.
        if (updateTime != that.updateTime) {
            return false;
        }
        if (regularMsg != null) {
            return regularMsg.equals(that.regularMsg);
        }
        return that.regularMsg == null;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getRegularMsg() {
        return regularMsg;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    @Override
    public int hashCode() {
        int result = (regularMsg != null ? regularMsg.hashCode() : 0);
        // Folds the 64-bit time into an int by XOR-ing its high and low halves, the same way
        // Long.hashCode does. For example, updateTime 5 gives 5, so the result is 31 times the
        // regularMsg hash, plus 5.
        result = 31 * result + (int) (updateTime ^ (updateTime >>> 32));
        return result;
    }

    public boolean isAllowPopup() {
        return allowPopup;
    }

    @Override
    public String toString() {
        return "PortRegularData{" +
                "code='" + code + '\'' +
                ", message='" + message + '\'' +
                ", allowPopup=" + allowPopup +
                ", regularMsg='" + regularMsg + '\'' +
                ", updateTime=" + updateTime +
                '}';
    }

}
