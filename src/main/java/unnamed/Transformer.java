package unnamed;

/** Turns a value into another. */
public interface Transformer<T, R> {
    R apply(T value);
}
