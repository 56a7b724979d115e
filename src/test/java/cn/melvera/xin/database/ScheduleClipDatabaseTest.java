package cn.melvera.xin.database;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.melvera.xin.model.ScheduleClip;

@RunWith(RobolectricTestRunner.class)
public class ScheduleClipDatabaseTest {

    /** A dismissed calendar event whose end has passed is deleted when the active ones are read. */
    @Test
    public void expiredDismissedEventsAreDeleted() {
        ScheduleClipDatabase db = ScheduleClipDatabase.getInstance(RuntimeEnvironment.getApplication());
        ScheduleClip clip = new ScheduleClip();
        clip.setDisplayType(200007);
        clip.setState(2);
        clip.setEndTime(System.currentTimeMillis() - 60000);
        db.insert(clip);
        assertEquals(0, db.getActiveClips().size());
        assertEquals(0, db.getClipsBySceneAndType(200007, 2).size());
    }
}
