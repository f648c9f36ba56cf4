/*
 * Base of the objects offered to the portal's JavaScript; subclasses reach the web view through
 * the shared context, and init and stop are empty hooks to override.
 */
package unnamed;

/** A native object offered to the portal's JavaScript; made with the web view as its ScanContext. */
public abstract class JsHandler {
    protected final ScanContext context;

    protected JsHandler(ScanContext context) {
        this.context = context;
    }

    /** Runs once the handler is registered. */
    public void init() {
    }

    /** Runs before the handler is removed. */
    public void stop() {
    }
}
