package cn.cydatix.online.smsapi.interfaces;

/**
 * Receives the JSON reply of a server request.
 */
public interface OnResultListener {
    void onResult(String json);
}
