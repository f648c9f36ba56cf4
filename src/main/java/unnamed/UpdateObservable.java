package unnamed;

import io.reactivex.Observable;
import io.reactivex.Observer;

/** An update check, run on each subscription. */
public final class UpdateObservable<T> extends Observable<T> {
    private final UpdateOnSubscribe<T> source;

    private UpdateObservable(UpdateOnSubscribe<T> source) {
        this.source = source;
    }

    public static <T> UpdateObservable<T> create(UpdateOnSubscribe<T> source) {
        return new UpdateObservable<>(source);
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        Observable.<T>create(emitter -> source.subscribe(new UpdateEmitter<T>() {
            @Override
            public void onNext(T value) {
                emitter.onNext(value);
            }

            @Override
            public void onError(Throwable error) {
                emitter.onError(error);
            }

            @Override
            public void onComplete() {
                emitter.onComplete();
            }
        })).subscribe(observer);
    }
}
