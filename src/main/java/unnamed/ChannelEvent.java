/*
 * Immutable record of one channel that a scan found, bundling its identity, its tuning parameters
 * and its scrambling and provider data. Every field is final and set once in the constructor, and
 * the getters return them unchanged.
 */
package unnamed;

/** A channel that a scan found. */
public final class ChannelEvent implements ScanEvent {
    private final int id;
    private final String name;
    /**
     * Kept as text, unlike the int id, so it is stored exactly as the scan gave it.
     */
    private final String channelNumber;
    private final boolean radio;
    /**
     * Units are not fixed here, so producers and readers of frequency and symbolRate must agree on
     * them.
     */
    private final int frequency;
    private final int frontendIndex;
    private final String polarization;
    private final int symbolRate;
    private final boolean scrambled;
    private final String provider;

    /**
     * Stores every argument as given with no checks; null strings stay null and come back null
     * from the getters.
     */
    public ChannelEvent(int id, String name, String channelNumber, boolean radio, int frequency, int frontendIndex,
                        String polarization, int symbolRate, boolean scrambled, String provider) {
        this.id = id;
        this.name = name;
        this.channelNumber = channelNumber;
        this.radio = radio;
        this.frequency = frequency;
        this.frontendIndex = frontendIndex;
        this.polarization = polarization;
        this.symbolRate = symbolRate;
        this.scrambled = scrambled;
        this.provider = provider;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getChannelNumber() {
        return channelNumber;
    }

    public boolean isRadio() {
        return radio;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getFrontendIndex() {
        return frontendIndex;
    }

    public String getPolarization() {
        return polarization;
    }

    public int getSymbolRate() {
        return symbolRate;
    }

    public boolean isScrambled() {
        return scrambled;
    }

    public String getProvider() {
        return provider;
    }
}
