/*
 * Describes what a player opens: options in a sorted map where the empty key holds the URL, and a
 * mutable header map handed out as is.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** What a player opens: its options (the URL under the key "") and the request headers. */
public class DataSource {
    private final Options options = new Options();
    private final Map<String, String> headers = new HashMap<>();

    public Options getOptions() {
        return options;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setUrl(String url) {
        options.values.put("", url);
    }

    public static final class Options {
        /**
         * TreeMap keeps keys sorted, so toDebugString lists the URL entry first, e.g. {=<url>,
         * lang=en}.
         */
        final Map<String, String> values = new TreeMap<>();

        /** The value of key, or "" when unset. */
        public String getString(String key) {
            String value = values.get(key);
            // A missing key reads as empty text, never null.
            return value != null ? value : "";
        }

        public String toDebugString() {
            return values.toString();
        }
    }
}
