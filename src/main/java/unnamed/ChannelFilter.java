package unnamed;

/** Tells whether a value passes. */
public interface ChannelFilter<T> {
    boolean test(T value);
}
