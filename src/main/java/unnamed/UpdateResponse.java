/*
 * Holds the server's versions; showUpdate picks the one with the highest version id.
 */
package unnamed;

import java.util.List;

/** The update server's list of versions. */
public final class UpdateResponse implements UpdateItem {
    public List<VersionInfo> data;
}
