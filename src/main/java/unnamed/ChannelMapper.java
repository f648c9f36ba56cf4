/*
 * Implemented by events that name a channel; the boxed Integer result allows null.
 */
package unnamed;

/** An event that names a channel. */
public interface ChannelMapper {
    Integer toChannelId();
}
