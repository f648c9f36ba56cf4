/*
 * An immutable progress report of a channel scan: the frequency being scanned, how far the scan
 * has come, and its state.
 */
package unnamed;

public final class ScanProgressEvent implements ScanEvent {
    private final int frequency;
    private final int progress;
    private final int state;

    /** state 1: the scan has finished. */
    public ScanProgressEvent(int frequency, int progress, int state) {
        this.frequency = frequency;
        this.progress = progress;
        this.state = state;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getProgress() {
        return progress;
    }

    public int getState() {
        return state;
    }
}
