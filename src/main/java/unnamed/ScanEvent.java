package unnamed;

/** An event of a channel scan. */
public interface ScanEvent {
}
