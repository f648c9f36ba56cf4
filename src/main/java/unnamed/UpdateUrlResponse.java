/*
 * Holds the download URL one level down, at data.url.
 */
package unnamed;

/** The update server's download URL of a version. */
public final class UpdateUrlResponse {
    public UpdateUrl data;

    public static final class UpdateUrl {
        public String url;
    }
}
