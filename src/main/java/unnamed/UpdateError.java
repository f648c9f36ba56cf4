/*
 * An unchecked exception that carries only a message.
 */
package unnamed;

/** An update download failed. */
public class UpdateError extends RuntimeException {
    public UpdateError(String message) {
        super(message);
    }
}
