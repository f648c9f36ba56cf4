package unnamed;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Scheduler;
import io.reactivex.functions.Function;

/** A flow of values, on RxJava's Flowable. */
public final class FlowableSource<T> implements Publisher<T> {
    private final Flowable<T> flowable;

    private FlowableSource(Flowable<T> flowable) {
        this.flowable = flowable;
    }

    public static <T> FlowableSource<T> just(T value) {
        return new FlowableSource<>(Flowable.just(value));
    }

    public static <T> FlowableSource<T> create(FlowableOnSubscribe<T> source, BackpressureStrategy mode) {
        return new FlowableSource<>(Flowable.create(source, mode));
    }

    public static <T> FlowableSource<T> error(Throwable error) {
        return new FlowableSource<>(Flowable.error(error));
    }

    public <R> FlowableSource<R> map(Function<? super T, ? extends R> mapper) {
        return new FlowableSource<>(flowable.map(mapper));
    }

    public FlowableSource<T> subscribeOn(Scheduler scheduler) {
        return new FlowableSource<>(flowable.subscribeOn(scheduler));
    }

    public <R> FlowableSource<R> flatMap(FlatMapper<? super T, ? extends Publisher<? extends R>> mapper) {
        return new FlowableSource<>(flowable.flatMap(mapper::apply));
    }

    @Override
    public void subscribe(Subscriber<? super T> subscriber) {
        flowable.subscribe(subscriber);
    }
}
