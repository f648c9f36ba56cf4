/*
 * Holds one CoreSettings and a BehaviorSubject of players; channelUpdates follows only the newest
 * attached player's state events, and a late subscriber still starts from the latest player.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/** Shared state of the running app: core settings and the attached player's state events. */
public class DataRepository {
    private final CoreSettings coreSettings = new CoreSettings();
    private final BehaviorSubject<PlayerType> players = BehaviorSubject.create();

    public CoreSettings getCoreSettings() {
        return coreSettings;
    }

    /** The state events of the player attached last. */
    public Observable<ChannelMapper> channelUpdates() {
        return players.switchMap(PlayerType::getStateEvents);
    }

    public void attachPlayer(PlayerType player) {
        players.onNext(player);
    }
}
