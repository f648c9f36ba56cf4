/*
 * Runs resetSarNum and resetSarDen as soon as it is built.
 */
package unnamed;

/** Video parameters of a new player: square pixels. */
public class DefaultVideoParams extends VideoParams {

    public DefaultVideoParams() {
        resetSarNum();
        resetSarDen();
    }
}
