/*
 * loadAsync queues a message carrying the callback on a worker Handler. That handler calls
 * getMergedEvents synchronously on the worker thread, then posts the callback with the result to
 * mainHandler.
 */
package cn.melvera.xin.calendar;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import cn.melvera.xin.model.ScheduleClip;

import java.util.List;

/**
 * Loads merged schedules on a shared HandlerThread and delivers the results on the main thread.
 */
public class CalendarScheduleManager {

    public interface ScheduleCallback {
        void onLoaded(List<ScheduleClip> localData);
    }

    private Context context;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Handler workerHandler;
    /**
     * Static, so every manager shares one worker thread; it is started lazily and never quit here.
     */
    private static HandlerThread workerThread;

    /**
     * Synchronized so managers built at the same moment start only one thread.
     */
    private static synchronized Looper workerLooper() {
        if ( workerThread == null ) {
            workerThread = new HandlerThread("CalendarSchenduleManage");
            workerThread.start();
        }
        return workerThread.getLooper();
    }

    public CalendarScheduleManager(Context context ) {
        this.context = context;
        // A worker thread for scheduled.
        workerHandler = new Handler( workerLooper() ) {
            @Override
            public void handleMessage( Message msg ) {
                super.handleMessage( msg );
                final int TYPE_LOAD = 100;
                if ( msg.what == TYPE_LOAD ) {
                    ScheduleCallback callback = ( ScheduleCallback ) msg.obj;
                    List<ScheduleClip> localClips = loadSchedules();
                    // A null callback still triggers the load but delivers nothing.
                    if ( callback != null ) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onLoaded( localClips );
                            }
                        });
                    }
                }
            }
        };
    }

    public List<ScheduleClip> loadSchedules() {
        return  CalendarQuery.getMergedEvents( context );
    }

    public void loadAsync( ScheduleCallback callback ) {
        final int TYPE_LOAD = 100;
        // Clears any load still waiting, so only the newest request stays queued. The replaced
        // request's callback is never called, and a load already running still completes.
        workerHandler.removeMessages( TYPE_LOAD );
        Message msg = workerHandler.obtainMessage( TYPE_LOAD , callback );
        msg.sendToTarget();

    }

}
