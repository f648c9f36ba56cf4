package unnamed;

/** A portal with no specific behaviour. */
public class DefaultPortalHandler implements PortalHandler {
}
