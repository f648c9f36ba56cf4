/*
 * Passes a source's values through unchanged. For each value it logs the time since the previous
 * one, measured on the given scheduler's clock.
 */
package unnamed;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

import java.util.concurrent.TimeUnit;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Timed;

/** A source's values as they come, timed on the scheduler's clock in unit. */
public final class TimedSource<T> extends Flowable<T> {
    private final Publisher<T> source;
    private final TimeUnit unit;
    private final Scheduler scheduler;

    public TimedSource(Publisher<T> source, TimeUnit unit, Scheduler scheduler) {
        this.source = source;
        this.unit = unit;
        this.scheduler = scheduler;
    }

    @Override
    protected void subscribeActual(Subscriber<? super T> subscriber) {
        // timeInterval wraps each value in a Timed holding the gap since the previous value; the
        // first gap is measured from subscription. The log line then reads, for example, "after
        // 250 MILLISECONDS". map unwraps the value, so subscribers see plain T, while errors and
        // completion pass through unchanged.
        Flowable.fromPublisher(source).timeInterval(unit, scheduler)
                .doOnNext(timed -> Logger.log("after %d %s", new Object[]{timed.time(), unit}))
                .map(Timed::value).subscribe(subscriber);
    }
}
