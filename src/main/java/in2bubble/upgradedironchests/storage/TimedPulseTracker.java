/*
 * Keeps one pending tick deadline per key and hands back, while dropping, every key whose deadline
 * has been reached.
 */
package in2bubble.upgradedironchests.storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class TimedPulseTracker<K> {
    private final Map<K, Integer> deadlines = new HashMap<>();

    boolean schedule(K key, int dueTick) {
        // True only when the key had no deadline; otherwise the old deadline is replaced.
        return deadlines.put(key, dueTick) == null;
    }

    List<K> removeDue(int currentTick) {
        ArrayList<K> due = new ArrayList<>();
        deadlines.entrySet().removeIf(entry -> {
            if (currentTick < entry.getValue()) return false;
            due.add(entry.getKey());
            return true;
        });
        return due;
    }
}
