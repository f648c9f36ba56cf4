/*
 * Describes the emulated box. The screen size stays 1280x720 until updateResolution reads the
 * resolution setting. The user agent is a fixed template, and getJsClasses names the handler class
 * for each JavaScript object.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/** The emulated set-top box: its screen, user agent and the JavaScript objects it offers. */
public class Firmware {
    private final DataStore dataStore;
    private int screenWidth = 1280;
    private int screenHeight = 720;

    public Firmware(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    /** Reads the resolution setting, "WxH". */
    public void updateResolution() {
        // For example, "1920 x 1080" splits into "1920 " and " 1080", which trim and parse to 1920
        // and 1080. Width is assigned first, so a height that fails to parse leaves the new width
        // with the old height.
        String[] size = dataStore.get("resolution", "1280x720").split("x");
        screenWidth = Integer.parseInt(size[0].trim());
        screenHeight = Integer.parseInt(size[1].trim());
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    /** %EMU_DETECTION% stands where the emulator tag goes. */
    public String getUserAgent() {
        return "Mozilla/5.0 (Linux; STB%EMU_DETECTION%) AppleWebKit/533.3 (KHTML, like Gecko) Safari/533.3";
    }

    /** JavaScript name to the class of its handler; a new map each time. */
    public Map<String, Class> getJsClasses() {
        Map<String, Class> classes = new HashMap<>();
        classes.put("dvbManager", DvbChannelInterface.class);
        return classes;
    }
}
