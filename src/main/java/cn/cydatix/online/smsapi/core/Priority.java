package cn.cydatix.online.smsapi.core;

import cn.cydatix.online.smsapi.DatabaseProvider;

import java.lang.ref.WeakReference;
import java.util.Comparator;

public enum Priority {
    DEFAULT, HIGH;
    
    /**
     * Sorts in descending priority: HIGH, then DEFAULT, then refs that are null or cleared or have
     * no priority.
     */
    public static class PriorityComparator implements Comparator<WeakReference<DatabaseProvider>> {

        @Override
        public int compare(WeakReference<DatabaseProvider> ref1,
                WeakReference<DatabaseProvider> ref2) {
            // -1 sits below DEFAULT (0), so missing providers go last. For example, [DEFAULT,
            // null, HIGH] sorts to [HIGH, DEFAULT, null].
            int p1 = -1; // priority 1
            if (ref1 != null && ref1.get() != null && ref1.get().getPriority() != null) {
                p1 = ref1.get().getPriority().ordinal();
            }
            int p2 = -1; // priority 2
            if (ref2 != null && ref2.get() != null && ref2.get().getPriority() != null) {
                p2 = ref2.get().getPriority().ordinal();
            }
            // p1 < p2 -> ref1 has lower priority and sorts after ref2
            // p1 = p2 -> same priority
            // p1 > p2 -> ref1 has higher priority and sorts before ref2
            return p1 < p2 ? 1 : (p1 == p2 ? 0 : -1);
        }
    }
}
