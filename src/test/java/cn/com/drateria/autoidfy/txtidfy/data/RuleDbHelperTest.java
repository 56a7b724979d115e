package cn.com.drateria.autoidfy.txtidfy.data;

import static org.junit.Assert.assertEquals;


import cn.com.drateria.FraudTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RuleDbHelperTest {

    /** An updated rule replaces its stored row instead of loading next to the old version. */
    @Test
    public void anUpdatedRuleKeepsOneRow() throws InterruptedException {
        // The app's own rule sync at start empties the table; it runs first.
        FraudTestSupport.drain();
        RuleDbHelper db = RuleDbHelper.getInstance(RuntimeEnvironment.getApplication());
        db.saveRule("T-UPD", 1000L, "0", "(旧词)", 1, 1, 45, 1, 39, 0);
        db.saveRule("T-UPD", 2000L, "0", "(新词)", 1, 1, 45, 1, 38, 0);
        StringBuilder rows = new StringBuilder();
        for (RuleRecord record : RuleSync.loadRules(RuntimeEnvironment.getApplication())) {
            if ("T-UPD".equals(record.getRuleId())) {
                rows.append(record.getRule()).append(record.getRiskTypeLevelTwo());
            }
        }
        assertEquals("(新词)38", rows.toString());
    }
}
