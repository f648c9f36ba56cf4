package unnamed;

import java.util.function.Consumer;

/** Runs an action on a value that may be null. */
public final class pg<T> {
    private final T value;

    private pg(T value) {
        this.value = value;
    }

    public static <T> pg<T> b(T value) {
        return new pg<>(value);
    }

    /** Runs the action when the value is not null. */
    public void a(Consumer<T> action) {
        if (value != null) {
            action.accept(value);
        }
    }
}
