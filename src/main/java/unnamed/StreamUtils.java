/*
 * A single helper that closes a Closeable and sends an IOException to the log instead of throwing
 * it.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;

public final class StreamUtils {
    private StreamUtils() {
    }

    /** Closes a stream that may be null, logging what fails. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // The failure is swallowed after logging, so the caller goes on as if the close
                // worked.
                Logger.logException(e);
            }
        }
    }
}
