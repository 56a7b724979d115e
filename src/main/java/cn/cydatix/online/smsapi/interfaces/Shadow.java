package cn.cydatix.online.smsapi.interfaces;

/**
 * Turns the shadow around a card on or off.
 */
public interface Shadow {
    void setShadow(boolean shadow);
}
