package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collector;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/** A sequential stream of values, on java.util.stream. */
public final class ChannelStream<T> {
    private final Stream<T> stream;

    private ChannelStream(Stream<T> stream) {
        this.stream = stream;
    }

    public static <T> ChannelStream<T> of(T[] items) {
        return new ChannelStream<>(Arrays.stream(items));
    }

    public static <T> ChannelStream<T> of(Collection<T> items) {
        return new ChannelStream<>(items.stream());
    }

    /** The map's entries. */
    public static <K, V> ChannelStream<Map.Entry<K, V>> of(Map<K, V> map) {
        return of(map.entrySet());
    }

    public static <T> ChannelStream<T> ofIterable(Iterable<T> items) {
        return new ChannelStream<>(StreamSupport.stream(items.spliterator(), false));
    }

    public ChannelStream<T> filter(ChannelFilter<? super T> filter) {
        return new ChannelStream<>(stream.filter(filter::test));
    }

    public <R> ChannelStream<R> map(Transformer<? super T, ? extends R> transformer) {
        return new ChannelStream<>(stream.map(transformer::apply));
    }

    public <R> ChannelStream<R> flatMap(Transformer<? super T, ChannelStream<R>> transformer) {
        return new ChannelStream<>(stream.flatMap(value -> transformer.apply(value).stream));
    }

    public ChannelStream<T> peek(Consumer<? super T> action) {
        return new ChannelStream<>(stream.peek(action));
    }

    public void forEach(Consumer<? super T> action) {
        stream.forEachOrdered(action);
    }

    public Optional<T> findFirst() {
        return Optional.ofNullable(stream.findFirst().orElse(null));
    }

    public <R, A> R collect(Collector<? super T, A, R> collector) {
        return stream.collect(collector);
    }
}
