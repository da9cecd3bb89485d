// Stand-in for the AE2 mod's appeng.api.stacks.KeyCounter: amounts per AE key.
package appeng.api.stacks;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class KeyCounter {
    private final Map<AEKey, Long> amounts = new LinkedHashMap<>();

    public void add(AEKey key, long amount) {
        amounts.merge(key, amount, Long::sum);
    }

    public void remove(AEKey key, long amount) {
        add(key, -amount);
    }

    public void set(AEKey key, long amount) {
        amounts.put(key, amount);
    }

    public long get(AEKey key) {
        return amounts.getOrDefault(key, 0L);
    }

    public Set<AEKey> keySet() {
        return amounts.keySet();
    }

    public boolean isEmpty() {
        return amounts.isEmpty();
    }

    public void clear() {
        amounts.clear();
    }
}
