package unnamed;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.subjects.PublishSubject;

/** A stream of events that its owner emits and anybody may subscribe to. */
public final class dhe<T> extends Observable<T> {
    private final PublishSubject<T> subject = PublishSubject.create();

    private dhe() {
    }

    public static <T> dhe<T> c() {
        return new dhe<>();
    }

    /** Emits value to the subscribers. */
    public void a_(T value) {
        subject.onNext(value);
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        subject.subscribe(observer);
    }
}
