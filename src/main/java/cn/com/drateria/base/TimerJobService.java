/*
 * Runs TimerObserver's callback about every eight hours through JobScheduler. A startService call
 * reaches onStartCommand, which registers a periodic job that needs any network connection. Each
 * run of the job hands its JobParameters to a Handler. The Handler invokes the callback and then
 * reports the job finished with those same parameters.
 */
package cn.com.drateria.base;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Keep;

@Keep
public class TimerJobService extends JobService {
    /**
     * 8 * 60 * 60 * 1000 = 28,800,000 ms, the period given to the job.
     */
    public static final int PERIODIC = 8 * 60 * 60 * 1000;

    /**
     * A Handler built without a Looper binds to the thread that creates the service, the main
     * thread, so the callback runs there; msg.obj carries the JobParameters that jobFinished
     * needs.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            TimerObserver.getInstance(getApplicationContext()).callBack(getApplicationContext());
            // false asks for no retry of this run; the periodic schedule itself stays in place.
            jobFinished((JobParameters) msg.obj, false);
        }
    };

    private void scheduleJob() {
        // Job id 0 is fixed, so scheduling again replaces the earlier job rather than adding a
        // second one.
        JobInfo.Builder builder = new JobInfo.Builder(0, new ComponentName(this, TimerJobService.class));
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setPeriodic(PERIODIC);
        JobInfo jobInfo = builder.build();
        JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            jobScheduler.schedule(jobInfo);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        scheduleJob();
        return START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        android.os.Message message = new android.os.Message();
        message.obj = params;
        mHandler.sendMessage(message);
        // Returning true tells the system the work goes on after this method returns, until
        // jobFinished is called from the Handler.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Messages built with new Message() keep the default what of 0, so this drops a run that
        // has not yet been handled; false asks the system not to retry it.
        mHandler.removeMessages(0);
        return false;
    }
}
