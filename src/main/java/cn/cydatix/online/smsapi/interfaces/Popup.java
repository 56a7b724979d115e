package cn.cydatix.online.smsapi.interfaces;

/**
 * Switches a card part to its popup form; true when it did.
 */
public interface Popup {
    boolean setPopup();
}
