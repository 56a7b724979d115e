package cn.cydatix.online.smsapi;

import android.content.Context;

import cn.cydatix.online.smsapi.core.Priority;

/**
 * A cache that CacheListenerRegistry refreshes, in the order of its priority.
 */
public interface DatabaseProvider {
    Priority getPriority();

    void refresh(Context context);
}
