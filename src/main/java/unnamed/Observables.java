package unnamed;

import io.reactivex.Flowable;
import io.reactivex.plugins.RxJavaPlugins;

public final class Observables {
    private Observables() {
    }

    /** Hands a new flow to RxJava's assembly hook. */
    public static <T> Flowable<T> onAssembly(Flowable<T> source) {
        return RxJavaPlugins.onAssembly(source);
    }
}
