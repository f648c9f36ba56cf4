/*
 * Button ids to actions; add wraps a fixed value and replaces any earlier entry for the same id.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/** Buttons' actions by id, with the action of a button that has none. */
public final class ButtonMap<K, V> {
    public final Map<K, ButtonAction<V>> entries = new HashMap<>();
    public ButtonAction<V> fallback;

    public void add(K key, V value) {
        entries.put(key, new ButtonAction<>(value));
    }
}
