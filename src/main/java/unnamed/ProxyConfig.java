/*
 * An immutable proxy host and port; applyProxy writes both into system properties.
 */
package unnamed;

public final class ProxyConfig {
    public final String host;
    public final int port;

    public ProxyConfig(String host, int port) {
        this.host = host;
        this.port = port;
    }
}
