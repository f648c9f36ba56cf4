/*
 * Checked, so every caller of installUpdate must handle it; MenuHandler shows its message as a
 * toast.
 */
package unnamed;

/** An update can't be installed: there is no download directory. */
public class UpdateException extends Exception {
    public UpdateException() {
        super("No download directory");
    }
}
