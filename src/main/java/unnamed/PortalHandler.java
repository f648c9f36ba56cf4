package unnamed;

/** Portal-specific behaviour of the web view. */
public interface PortalHandler {
}
