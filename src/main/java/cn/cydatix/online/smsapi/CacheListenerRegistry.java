package cn.cydatix.online.smsapi;

import android.content.Context;
import android.preference.PreferenceManager;

import cn.cydatix.online.smsapi.core.Priority;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the SDK's caches (weakly) and refreshes them all, the high-priority ones first.
 */
public class CacheListenerRegistry {
    private static final String PREF_CACHE_END_TIME = "cn.cydatix.online.smsapi.pref_cache_end_time";
    private static final List<WeakReference<DatabaseProvider>> providers = new ArrayList<WeakReference<DatabaseProvider>>();

    public static synchronized void register(DatabaseProvider provider) {
        for (WeakReference<DatabaseProvider> ref : providers) {
            if (ref.get() == provider) {
                return;
            }
        }
        providers.add(new WeakReference<DatabaseProvider>(provider));
        Collections.sort(providers, new Priority.PriorityComparator());
    }

    /**
     * Runs on the caller's thread. A provider that fails does not stop the others.
     */
    public static void refreshCache(Context context) {
        List<WeakReference<DatabaseProvider>> list;
        synchronized (CacheListenerRegistry.class) {
            list = new ArrayList<WeakReference<DatabaseProvider>>(providers);
        }
        for (WeakReference<DatabaseProvider> ref : list) {
            DatabaseProvider provider = ref.get();
            if (provider != null) {
                try {
                    provider.refresh(context);
                } catch (Exception ignore) {
                }
            }
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(PREF_CACHE_END_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * When the last refresh ended; 0 if none ever did.
     */
    public static long getCacheEndTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(PREF_CACHE_END_TIME, 0);
    }
}
