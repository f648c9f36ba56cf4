package unnamed;

/** What an update check finds. */
public interface UpdateItem {
}
