package unnamed;

import io.reactivex.Observable;

/** A DVB tuner. */
public interface ScanService {
    /** Scans for channels: progress and channel events, then completes. */
    Observable<ScanEvent> scan();
}
