package cn.com.drateria.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Looper;

import cn.com.drateria.FraudTestSupport;
import cn.com.drateria.autoidfy.txtidfy.TxtIdentifyApi;
import cn.com.drateria.base.store.RecordStore;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TimerObserverTest {

    /** The timer job is scheduled every 8 hours; its run calls the observers, which upload the kept keyword hits. */
    @Test
    public void theTimerUploadsTheKeptHits() throws Exception {
        StubServer server = StubServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        FraudTestSupport.initEngine(app);
        assertEquals(2, TxtIdentifyApi.matchKeyWord("13811112222", "您已中奖，领奖需先付手续费"));

        TimerJobService service = Robolectric.buildService(TimerJobService.class).create().startCommand(0, 1).get();
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(0);
        assertEquals(8 * 3600 * 1000L, job.getIntervalMillis());
        service.onStartJob(null);
        shadowOf(Looper.getMainLooper()).idle();
        FraudTestSupport.drain();

        List<Map<String, String>> uploads = server.receivedParams("/safeapp/api/reportUpload");
        assertEquals(true, uploads.get(uploads.size() - 1).get("records").contains("\"K1001\""));
        assertEquals(0, RecordStore.getInstance().getRecords(app).length());
    }
}
