/*
 * Holds one Wi-Fi multicast lock for the whole process, created on first use under the class lock.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiManager;

public final class UdpHelper {
    private static WifiManager.MulticastLock lock;

    private UdpHelper() {
    }

    /** Lets multicast packets in over Wi-Fi, for direct UDP streams. */
    public static synchronized void prepareUdp(Context context) {
        if (lock == null) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            lock = wifi.createMulticastLock("udp");
            // Not reference-counted, so repeated acquire calls hold the lock only once and a
            // single release would free it.
            lock.setReferenceCounted(false);
        }
        lock.acquire();
    }
}
