package cn.cydatix.online.smsapi.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import cn.com.drateria.autoidfy.FraudIdentiApi;
import cn.com.drateria.base.entity.Message;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fraud state for the conversation list over {@link FraudIdentiApi}'s stored risky messages: per
 * message and per thread, the filtered count and the section scan that finds new ones. Registered
 * {@link FraudItemView}s are updated on the main thread.
 */
public class FraudManager {
    /** FraudIdentiApi's start point of the next section scan. */
    private static final String PREF_LAST_IDENTIFY_TIME = "sdk_safe_last_identify_time";
    private static final FraudManager instance = new FraudManager();
    private final List<WeakReference<FraudItemView>> items = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int lastCount = 0;
    private volatile Context scanContext;

    public interface FraudItemView {
        void setFraudItemTime(String time);

        void setFraudItemTip(CharSequence tip);

        void setFraudItemVisible(boolean visible);

        void updateConversationList();
    }

    public static FraudManager getInstance() {
        return instance;
    }

    /** A message identified on arrival need not be scanned again: the scan start moves past it. */
    public void saveLastIdentiTime(Context context, long time) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        long last = sp.getLong(PREF_LAST_IDENTIFY_TIME, -1L);
        if (last != -1L && time > last) {
            sp.edit().putLong(PREF_LAST_IDENTIFY_TIME, time).apply();
        }
    }

    public List<Message> getFraudSmsList(Context context) {
        return FraudIdentiApi.getFraudSmsList(context);
    }

    public boolean isFraud(Context context, String date, String body) {
        return FraudIdentiApi.isFraudMessageExist(context, body, date);
    }

    /** A thread is fraud when every message in it is. */
    public boolean isThreadFraud(Context context, int threadId) {
        int count = FraudIdentiApi.getFraudMsgCountByThreadId(context, threadId);
        if (count <= 0) {
            return false;
        }
        Cursor c = querySms(context, threadId);
        try {
            return c != null && count >= c.getCount();
        } finally {
            if (c != null) c.close();
        }
    }

    /** "body$$$$date" of the newest message of the thread that is not fraud, or null. */
    public String getThreadTip(Context context, int threadId) {
        if (FraudIdentiApi.getFraudMsgCountByThreadId(context, threadId) <= 0) {
            return null;
        }
        Cursor c = querySms(context, threadId);
        try {
            while (c != null && c.moveToNext()) {
                String body = c.getString(0), date = c.getString(1);
                if (!isFraud(context, date, body)) {
                    return body + "$$$$" + date;
                }
            }
        } finally {
            if (c != null) c.close();
        }
        return null;
    }

    private static Cursor querySms(Context context, int threadId) {
        return context.getContentResolver().query(Uri.parse("content://sms"), new String[]{"body", "date"},
                "thread_id=?", new String[]{String.valueOf(threadId)}, "date desc");
    }

    public int getFraudSmsCount(Context context) {
        return getFraudSmsList(context).size();
    }

    /** Messages the last section scan added; -1 while a scan runs. */
    public int getLastCount() {
        return FraudIdentiApi.isWorking() ? -1 : lastCount;
    }

    public long getLastFraudTime(Context context) {
        return FraudIdentiApi.getLastFraudTime(context);
    }

    public void addItem(FraudItemView item) {
        items.add(new WeakReference<>(item));
    }

    /** Scans the messages since the last scan, then updates the views. */
    public void refreshItems(final Context context) {
        final Context app = context.getApplicationContext();
        if (FraudIdentiApi.isWorking()) {
            return;
        }
        FraudIdentiApi.registCallBack(scanCallback);
        scanContext = app;
        FraudIdentiApi.startIdenti();
        updateItems(app);
        new Thread(new Runnable() {
            @Override
            public void run() {
                FraudIdentiApi.fraudIdentiBySection(app);
            }
        }).start();
    }

    private final FraudIdentiApi.FraudIdentiCallback<List<Message>> scanCallback = new FraudIdentiApi.FraudIdentiCallback<List<Message>>() {
        @Override
        public void onResult(List<Message> result) {
            lastCount = result == null ? 0 : result.size();
            updateItems(scanContext);
        }
    };

    public void refreshThread(Context context, int threadId) {
        updateItems(context.getApplicationContext());
    }

    private void updateItems(final Context context) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int count = getFraudSmsCount(context);
                int newCount = getLastCount();
                String time = DateFormat.format("HH:mm", getLastFraudTime(context)).toString();
                String tip = newCount == -1 ? "扫描中..." : newCount <= 0
                        ? String.format("共过滤%s条垃圾短信", count) : String.format("新增过滤%s条垃圾短信", newCount);
                for (WeakReference<FraudItemView> ref : items) {
                    FraudItemView item = ref.get();
                    if (item == null) {
                        items.remove(ref);
                        continue;
                    }
                    item.setFraudItemVisible(count > 0);
                    item.setFraudItemTip(tip);
                    item.setFraudItemTime(time);
                    item.updateConversationList();
                }
            }
        });
    }
}
