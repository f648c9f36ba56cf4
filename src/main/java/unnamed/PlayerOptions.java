/*
 * Reads a player's settings from the DataStore by key. The default aspect mode is 0 when unset.
 * The UDP proxy flag is read as a boolean, and the proxy's address and prefix are empty strings
 * when unset.
 */
package unnamed;

public class PlayerOptions {
    private final DataStore dataStore;

    public PlayerOptions(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    public int getDefaultAspect() {
        return dataStore.getInt("default_aspect", 0);
    }

    public boolean isUdpProxy() {
        return dataStore.getBoolean("udp_proxy");
    }

    public String getUdpProxyAddress() {
        return dataStore.get("udp_proxy_address", "");
    }

    public String getUdpProxyPrefix() {
        return dataStore.get("udp_proxy_prefix", "");
    }
}
