package cn.cydatix.online.smsapi.interfaces;

import android.content.Context;

import cn.cydatix.online.smsapi.entity.Menu;

/**
 * Runs a card menu or a port-server menu (parse.MenuActionProcessor).
 */
public interface ActionProcessor {
    void processCardMenuAction(Context context, String portNo, Menu menu, String cardId,
                               LoadUrlCallback callback, ProcessResultListener listener);

    void processCardMenuAction(Context context, String portNo, Menu menu, String cardId,
                               LoadUrlCallback callback, ProcessResultListener listener, SendMessageProxy sendTask);

    void processPortServerAction(Context context, String portNo, Menu menu, LoadUrlCallback callback);

    void processPortServerAction(Context context, String portNo, Menu menu, LoadUrlCallback callback,
                                 SendMessageProxy sendTask);

    /**
     * The outcome of a menu action.
     */
    interface ProcessResultListener {
        void onProcess(boolean success, Menu menu);
    }
}
