package unnamed;

import java.util.Collections;
import java.util.NoSuchElementException;
import java.util.function.Consumer;

/** A value that may be absent. */
public final class Optional<T> {
    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    public static <T> Optional<T> of(T value) {
        if (value == null) {
            throw new NullPointerException("value is null");
        }
        return new Optional<>(value);
    }

    public static <T> Optional<T> ofNullable(T value) {
        return new Optional<>(value);
    }

    public <R> Optional<R> map(Transformer<? super T, ? extends R> transformer) {
        return value == null ? new Optional<>(null) : ofNullable(transformer.apply(value));
    }

    /** A stream of the value, or an empty one. */
    public ChannelStream<T> stream() {
        return ChannelStream.of(value == null ? Collections.<T>emptyList() : Collections.singletonList(value));
    }

    public void ifPresent(Consumer<? super T> action) {
        if (value != null) {
            action.accept(value);
        }
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    public T orElse(T other) {
        return value != null ? value : other;
    }
}
