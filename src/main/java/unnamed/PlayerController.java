package unnamed;

/** Controls the media engine behind a player. */
public interface PlayerController {
    /** Stops the engine and lets its resources go. */
    void release();
}
