/*
 * Sets or clears the process-wide Java proxy system properties for both the http and https schemes
 * at once.
 */
package unnamed;

import android.webkit.WebView;

public final class ProxyUtils {
    private static final String[] SCHEMES = {"http", "https"};

    private ProxyUtils() {
    }

    /**
     * Sets the process's HTTP proxy, with the hosts of excludeList (comma-separated) going direct;
     * a null config removes it.
     */
    public static void applyProxy(WebView view, ProxyConfig config, String excludeList) {
        // Both schemes get the same values. For example, host "proxy", port 8080 and excludeList
        // "a.com,b.com" set http.proxyHost=proxy, http.proxyPort=8080 and
        // http.nonProxyHosts=a.com|b.com, and the same keys for https.
        for (String scheme : SCHEMES) {
            if (config == null) {
                System.clearProperty(scheme + ".proxyHost");
                System.clearProperty(scheme + ".proxyPort");
                System.clearProperty(scheme + ".nonProxyHosts");
            } else {
                System.setProperty(scheme + ".proxyHost", config.host);
                System.setProperty(scheme + ".proxyPort", String.valueOf(config.port));
                // A null excludeList clears any earlier exclusions rather than keeping them.
                if (excludeList != null) {
                    // The nonProxyHosts property separates hosts with |, so the commas are
                    // replaced.
                    System.setProperty(scheme + ".nonProxyHosts", excludeList.replace(",", "|"));
                } else {
                    System.clearProperty(scheme + ".nonProxyHosts");
                }
            }
        }
    }
}
