/*
 * Runs scene and clip work on its own background looper thread. Each public method starts the
 * thread on first use, waits until its handler exists, then posts a message whose what code picks
 * the job: 2 loads scenes for a callback, 3 stores a new clip and broadcasts it within the app, 4
 * deletes a clip and updates its push, 5 writes a scene list to the file cache. Callback results
 * are posted to the main thread. Since one looper runs every message, jobs run one at a time in
 * sending order.
 */
package cn.melvera.xin.model;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import cn.melvera.xin.cache.AppFileCache;
import cn.melvera.xin.database.ScheduleClipDatabase;
import cn.melvera.xin.push.PushManager;
import cn.melvera.xin.util.SmsUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScheduleSceneManager extends HandlerThread {
    private Handler mainHandler;
    private Context context;
    /**
     * Volatile because the worker thread assigns it in onLooperPrepared while caller threads poll
     * it.
     */
    private volatile Handler messageHandler;
    public interface  Callback{
       /**
        * Runs on the main thread, and a load with a callback calls it twice: first with the
        * filtered cache or a fallback list, then with reminders built from recent messages.
        */
       public void onResult(List<Scene> result);
    }
    /**
     * getLooper returns once the looper exists, but messageHandler is assigned slightly later in
     * onLooperPrepared, so the 200 ms sleep loop covers that gap. Once the thread has ended,
     * isAlive is false and start throws IllegalThreadStateException.
     */
    public void addClip(ScheduleClip clip){
        if(!isAlive()){
            this.start();
            this.getLooper();
        }
        while(messageHandler == null){
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
        }
        messageHandler.obtainMessage(3,clip).sendToTarget();
    }
    /**
     * Same start-and-wait sequence as addClip; the callback travels as the message object.
     */
    public void loadScenes(Callback callback){
        if(!isAlive()){
            this.start();
            this.getLooper();
        }
        while(messageHandler == null){
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
        }
        messageHandler.obtainMessage(2,callback).sendToTarget();
    }
    /**
     * The write is queued behind any load already in progress.
     */
    public void cacheScenes(ArrayList<Scene> scenes){
        if(!isAlive()){
            this.start();
            this.getLooper();
        }
        while(messageHandler == null){
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
        }
        messageHandler.obtainMessage(5,scenes).sendToTarget();
    }
    public void removeClip(ScheduleClip clip){
        if(!isAlive()){
            this.start();
            this.getLooper();
        }
        while(messageHandler == null){
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
        }
        messageHandler.obtainMessage(4,clip).sendToTarget();
    }

    public ScheduleSceneManager(Context context) {
        super("ScheduleSceneManager");
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.context = context;
    }
    // Drops clips that have ended or whose source message no longer exists
    private ArrayList<Scene> filterExpiredClips(ArrayList<Scene> scenes) {
        if ((scenes != null) && (scenes.size() >= 1)) {
            Scene scene;
            Iterator<Scene> sceneIterator = scenes.iterator();
            while (sceneIterator.hasNext()) {
                scene = sceneIterator.next();
                List<ScheduleClip> clips = scene.getClips();
                if ((clips != null) && (clips.size() >= 1)) {
                    Iterator<ScheduleClip> cilips = new ArrayList<ScheduleClip>(clips).iterator();
                    while ( cilips.hasNext()) {
                        ScheduleClip clip = cilips.next();
                        String packageName = clip.getPackageName();
                        String actionUrl = clip.getActionUrl();
                        long dateMillis = clip.getStartTime();
                        if (((clip.getEndTime() <= 0L) || (System.currentTimeMillis() <= clip.getEndTime())) && (SmsUtils.messageExists(this.context, packageName, actionUrl, dateMillis))) {
                            continue;
                        }
                        // remove uses equals, so it drops the first clip equal in every field,
                        // which is this clip or an identical copy.
                        clips.remove(clip);
                        if (clip.getState() == 1) {
                            ScheduleClipDatabase.getInstance(this.context).removeClip(clip);
                        }
                    }
                }
            }
        }
        return scenes;
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        // The no-argument Handler binds to the current thread's looper, which here is this
        // worker's, so every message is handled on this thread.
        messageHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 2:{
                        final ScheduleSceneManager.Callback callback = (ScheduleSceneManager.Callback)msg.obj;
                        // Reads the list that case 5 writes; filterExpiredClips returns a null
                        // read unchanged, which sends control to the fallback branch.
                        ArrayList<Scene> cache = (ArrayList<Scene>) AppFileCache.getInstance(context).read("ScheduleSceneDataCache");
                        final ArrayList<Scene> result = filterExpiredClips(cache);
                        if(result != null && result.size() > 0){
                            if(callback != null){
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResult(result);
                                    }
                                });
                            }
                        }else{
                            if(callback != null){
                                // An absent or empty cache falls back to reminders built with no
                                // messages.
                                final List<Scene> result2 = SmsReminderBuilder.loadReminders(context,null);
                            if(callback != null){
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResult(result2);
                                    }
                                });
                            }
                        }}

                        // Runs after either branch: reminders are built from recent important
                        // messages, registered for pushes and delivered as a second result.
                        List<SmsUtils.SmsMessage> smsMessages = SmsUtils.getRecentImportantMessages(context);
                        final List<Scene> reminders = SmsReminderBuilder.loadReminders(context,smsMessages);
                        PushManager.getInstance(context).addPushes(reminders);
                        if(callback != null){
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(reminders);
                                    // Runs on the main thread and queues code 5, so these
                                    // reminders become the file cache for the next load; this
                                    // happens only when a callback was given.
                                    messageHandler.obtainMessage(5,reminders).sendToTarget();
                                }
                            });
                        }
                    }break;
                    case 3:{
                        // Inserts first, then broadcasts the same clip as an extra; setPackage
                        // limits delivery to this app's own receivers.
                        ScheduleClipDatabase.getInstance(context).insert((ScheduleClip)msg.obj);
                        Intent intent = new Intent();
                        intent.setAction("cn.melvera.xin.add_sheduleclip");
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("add_data", (ScheduleClip)msg.obj);
                        context.sendBroadcast(intent);
                    }break;
                    case 4:{
                        ScheduleClipDatabase.getInstance(context).removeClip((ScheduleClip)msg.obj);
                        PushManager.getInstance(context).updateTrainPush((ScheduleClip)msg.obj);
                    }break;
                    case 5:{
                        // A null list is skipped, so the existing cache is kept.
                        if(msg.obj != null){
                            AppFileCache.getInstance(context).write("ScheduleSceneDataCache",(ArrayList<Scene>)msg.obj);
                        }
                    }break;
                }
            }
        };
    }
}
