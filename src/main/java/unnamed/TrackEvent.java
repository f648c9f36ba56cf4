/*
 * An immutable pair of track type and track id, emitted on the player's track events.
 */
package unnamed;

/** A track that the player selected: its type (a MediaPlayer.TrackInfo type) and id. */
public final class TrackEvent {
    public final int type;
    public final int id;

    public TrackEvent(int type, int id) {
        this.type = type;
        this.id = id;
    }
}
