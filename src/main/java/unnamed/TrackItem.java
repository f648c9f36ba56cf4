/*
 * An immutable track id with its language; toString prints them as id:language, for example
 * "2:eng", or "2:null" without a language.
 */
package unnamed;

/** An audio or subtitle track of the stream. */
public final class TrackItem {
    private final int id;
    private final String language;

    public TrackItem(int id, String language) {
        this.id = id;
        this.language = language;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return id + ":" + language;
    }
}
