package unnamed;

import io.reactivex.Emitter;

/** Takes what an update check finds. */
public interface UpdateEmitter<T> extends Emitter<T> {
}
