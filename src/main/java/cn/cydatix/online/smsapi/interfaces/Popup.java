package cn.cydatix.online.smsapi.interfaces;

/**
 * A card part that can switch to its popup form.
 */
public interface Popup {
    boolean setPopup();
}
