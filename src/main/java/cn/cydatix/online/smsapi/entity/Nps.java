/*
 * Holds whether a user survey prompt should be shown and its message; show defaults to false and
 * message to null.
 */
package cn.cydatix.online.smsapi.entity;

/**
 * 功能说明：用户调查
 */
public class Nps {
    private boolean show;
    private String message;

    public String getMessage() {
        return message;
    }

    public boolean isShow() {
        return show;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
