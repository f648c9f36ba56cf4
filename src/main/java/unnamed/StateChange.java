/*
 * Carries a player state as a ChannelMapper, so toChannelId returns the state number itself, for
 * example 2 for paused.
 */
package unnamed;

/** A player's new state: 0 opening, 1 playing, 2 paused, 5 stopped. */
public final class StateChange implements ChannelMapper {
    private final int state;

    public StateChange(int state) {
        this.state = state;
    }

    @Override
    public Integer toChannelId() {
        return state;
    }
}
