package unnamed;

/** The work of an update check, run for each subscriber. */
public interface UpdateOnSubscribe<T> {
    void subscribe(UpdateEmitter<T> emitter) throws Exception;
}
