package cn.cydatix.online.smsapi.interfaces;

/**
 * A view that can draw a card shadow.
 */
public interface Shadow {
    void setShadow(boolean shadowOn);
}
