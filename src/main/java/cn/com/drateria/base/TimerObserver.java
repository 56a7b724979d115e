package cn.com.drateria.base;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The 8-hour timer: the first getInstance starts TimerJobService (TimerService before API 21),
 * whose runs call callBack, which calls every registered observer.
 */
public class TimerObserver {

    public interface Observer {
        void onTimer(Context context);
    }

    private static TimerObserver instance;

    private final List<Observer> observers = new CopyOnWriteArrayList<>();

    private TimerObserver(Context context) {
        try {
            context.startService(new Intent(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? TimerJobService.class : TimerService.class));
        } catch (Exception e) {
            // a background start is refused; the next process start tries again
        }
    }

    public static synchronized TimerObserver getInstance(Context context) {
        if (instance == null) {
            instance = new TimerObserver(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * An observer already registered is not added twice.
     */
    public void regist(Observer observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void callBack(Context context) {
        for (Observer observer : observers) {
            observer.onTimer(context);
        }
    }
}
