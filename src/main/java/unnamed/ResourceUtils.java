/*
 * Two stateless helpers: one posts work to the main thread, and one reads a whole stream into a
 * string.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class ResourceUtils {
    private ResourceUtils() {
    }

    public static void runOnUiThread(Context context, Runnable action) {
        // The action is queued on the main looper, so it runs later even when this is called from
        // the main thread.
        new Handler(context.getMainLooper()).post(action);
    }

    /** Reads the stream to its end as UTF-8 text and closes it. */
    public static String readStream(InputStream stream) throws IOException {
        // try-with-resources closes the stream even when a read throws.
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Decoding waits until every byte is read, so a multibyte character split across two
            // 4096-byte reads stays whole.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
