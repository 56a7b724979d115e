package cn.com.drateria.humanidfy;

/**
 * Result of a human-check request: success and the server's JSON reply (a String), or false and
 * null.
 */
public interface ResultCallback {
    void loadResult(boolean success, Object result);
}
