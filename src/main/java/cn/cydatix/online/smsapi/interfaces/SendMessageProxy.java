package cn.cydatix.online.smsapi.interfaces;

/**
 * Sends an SMS of a menu on the host's behalf; true when it was sent.
 */
public interface SendMessageProxy {
    boolean sendMessage(String port, String content);
}
