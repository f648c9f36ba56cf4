package unnamed;

/** What hosts the portal's web view. */
public interface HostContext {
}
