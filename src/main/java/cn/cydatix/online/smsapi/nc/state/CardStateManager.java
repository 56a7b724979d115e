package cn.cydatix.online.smsapi.nc.state;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one ExpandState per card id while the card views live.
 */
public class CardStateManager {
    private static final CardStateManager INSTANCE = new CardStateManager();
    private final Map<String, ExpandState> states = new HashMap<>();

    public static CardStateManager getInstance() {
        return INSTANCE;
    }

    public synchronized ExpandState get(String id) {
        return states.get(id);
    }

    public synchronized void put(ExpandState state) {
        states.put(state.getId(), state);
    }

    public synchronized void release() {
        states.clear();
    }
}
