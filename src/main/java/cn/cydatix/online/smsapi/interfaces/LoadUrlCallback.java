package cn.cydatix.online.smsapi.interfaces;

/**
 * Opens a web page of a menu (openType 5) in the host's own view.
 */
public interface LoadUrlCallback {
    void loadUrl(String url, String title);
}
