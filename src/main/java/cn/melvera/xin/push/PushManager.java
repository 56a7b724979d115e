package cn.melvera.xin.push;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;

import cn.melvera.xin.model.Scene;
import cn.melvera.xin.model.ScheduleClip;

import java.util.List;

/**
 * Turns reminder clips into local pushes (push table) and starts PushService to show them. The
 * database work runs on the manager's own thread, as Room refuses the main thread.
 */
public class PushManager {

    private static final String PREF_PUSH_ENABLED = "cn.melvera.xin.push.pref_push_enabled";
    private static final long HOUR = 60 * 60 * 1000L;
    private static volatile PushManager instance;
    private final Context context;
    private final Handler handler;

    private PushManager(Context context) {
        this.context = context.getApplicationContext();
        HandlerThread thread = new HandlerThread("PushManager");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static PushManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager(context);
                }
            }
        }
        return instance;
    }

    public static boolean isPushEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_PUSH_ENABLED, true);
    }

    public static void setPushEnabled(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_PUSH_ENABLED, enabled).apply();
    }

    public void addPushes(final List<Scene> scenes) {
        if (scenes == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Scene scene : scenes) {
                    if (scene.getClips() != null) {
                        for (ScheduleClip clip : scene.getClips()) {
                            add(context, toPush(clip));
                        }
                    }
                }
                startService(context);
            }
        });
    }

    public void addTrainPush(final ScheduleClip clip) {
        if (!isTrain(clip)) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                add(context, toPush(clip));
                startService(context);
            }
        });
    }

    public void updateTrainPush(final ScheduleClip clip) {
        if (clip == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                LocalNotification push = toPush(clip);
                PushDao dao = PushDatabase.getInstance(context).pushDao();
                dao.deleteAll(dao.queryMatching(push.getTitle(), push.getDescribe(), push.getPushTime(), push.getOpenType(), push.getOpenUrl()));
            }
        });
    }

    /** Inserts the push unless the same one is stored already. */
    static void add(Context context, LocalNotification push) {
        PushDao dao = PushDatabase.getInstance(context).pushDao();
        if (dao.queryMatching(push.getTitle(), push.getDescribe(), push.getPushTime(), push.getOpenType(), push.getOpenUrl()).isEmpty()) {
            dao.insert(push);
        }
    }

    static void startService(Context context) {
        Intent intent = new Intent(context, PushService.class);
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    private static boolean isTrain(ScheduleClip clip) {
        return clip != null && clip.getClipId() == 103 && clip.getKeyValueMap() != null && clip.getKeyValueMap().containsKey("车次");
    }

    /**
     * A train opens its timetable two hours before departure; a parcel with a pickup address opens
     * the map; any other clip is a plain reminder one day before its time.
     */
    private static LocalNotification toPush(ScheduleClip clip) {
        long deadLine = clip.getEndTime() > 0 ? clip.getEndTime() : clip.getUpdateTime();
        if (isTrain(clip)) {
            return LocalNotification.create(clip.getClipUrl(), clip.getActionUrl(), 3, clip.getKeyValueMap().get("车次"), clip.getUpdateTime() - 2 * HOUR, deadLine);
        }
        String address = clip.getKeyValueMap() == null ? null : clip.getKeyValueMap().get("取件地址");
        return LocalNotification.create(clip.getClipUrl(), clip.getActionUrl(), address != null ? 2 : 0, address, clip.getUpdateTime() - 24 * HOUR, deadLine);
    }
}
