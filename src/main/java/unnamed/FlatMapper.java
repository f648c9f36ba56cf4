package unnamed;

/** Maps a value onto a publisher of values. */
public interface FlatMapper<T, R> {
    R apply(T value);
}
