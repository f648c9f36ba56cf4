/*
 * Holds either a fixed value or a callback, never both; getValue prefers the callback and calls it
 * again on every read, so its result is never cached.
 */
package unnamed;

/** What a button stands for: a value, or a callback whose result is the value. */
public final class ButtonAction<V> {
    private final V value;
    private final ButtonCallback callback;

    public ButtonAction(V value) {
        this.value = value;
        this.callback = null;
    }

    public ButtonAction(ButtonCallback callback) {
        this.value = null;
        this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    public V getValue() {
        return callback != null ? (V) callback.call() : value;
    }
}
