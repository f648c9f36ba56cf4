package tuner;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import unnamed.ChannelEvent;
import unnamed.DataStore;
import unnamed.ScanEvent;
import unnamed.ScanProgressEvent;
import unnamed.ScanService;

/**
 * Stand-in for the box's DVB tuner (a device): "scans" the channel file that the setting
 * channel_file names, one channel a line:
 * id;name;number;radio;frequency;frontend;polarization;symbolRate;scrambled;provider
 * (lines starting with # are skipped). Each channel takes TUNE_MILLIS: a progress event, then its
 * channel event; last comes a progress event with state 1 (finished).
 */
public final class FileTuner implements ScanService {
    static final long TUNE_MILLIS = 20;
    private final DataStore dataStore;

    public FileTuner(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    @Override
    public Observable<ScanEvent> scan() {
        return Observable.defer(() -> {
            List<ChannelEvent> channels = read(dataStore.get("channel_file", ""));
            List<ScanEvent> events = new ArrayList<>();
            int frequency = 0;
            for (int i = 0; i < channels.size(); i++) {
                frequency = channels.get(i).getFrequency();
                events.add(new ScanProgressEvent(frequency, i * 100 / channels.size(), 0));
                events.add(channels.get(i));
            }
            events.add(new ScanProgressEvent(frequency, 100, 1));
            return Observable.fromIterable(events)
                    .concatMap(event -> Observable.just(event).delay(TUNE_MILLIS, TimeUnit.MILLISECONDS));
        });
    }

    private static List<ChannelEvent> read(String path) throws IOException {
        List<ChannelEvent> channels = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split(";", -1);
                channels.add(new ChannelEvent(Integer.parseInt(f[0]), f[1], f[2], Boolean.parseBoolean(f[3]),
                        Integer.parseInt(f[4]), Integer.parseInt(f[5]), f[6], Integer.parseInt(f[7]),
                        Boolean.parseBoolean(f[8]), f[9]));
            }
        }
        return channels;
    }
}
