/*
 * Exposes DVB channel scanning to a WebView page through JavascriptInterface methods that return
 * JSON text or integer status codes. Starting a scan clears channelList and subscribes to
 * scanService.scan(). Each scan event either pushes a progress record with code 40, or stores a
 * ChannelInfo and pushes it with code 41, to the page's event target through JsEventDispatcher.
 * The page reads the collected channels with GetChannelList and edits them with RemoveChannel and
 * ClearChannelList. Every access to channelList.channels is synchronized on that list, because
 * bridge calls and scan events may arrive on different threads. The nested classes fix the JSON
 * field names through Gson's SerializedName.
 */
package unnamed;

import android.webkit.JavascriptInterface;

import com.annimon.stream.Stream;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

public class DvbChannelInterface extends BaseScanInterface {
    /**
     * Set by the inject call in the constructor; startScan needs it to be set.
     */
    protected ScanService scanService;
    private final List<ScanType> scanTypes = new ArrayList<>();
    private final ChannelList channelList = new ChannelList();
    /**
     * Handle of the running scan. It is null before the first scan and is replaced by each
     * startScan.
     */
    private Disposable scanSubscription = null;

    public DvbChannelInterface(final ScanContext context) {
        super(context);

        // Inject dependencies
        ((ScanRegistry) ((ActivityHost) context.getHostContext()).getComponent()).inject(this);

        // Create list of supported tuner types
        this.scanTypes.add(new ScanType("DVB-C", 1));
        this.scanTypes.add(new ScanType("DVB-T", 2));
        // DVB-T2 (type 3) is offered only when the device from the base class implements
        // Dvbt2Support, so GetSupportedScanTypes returns two or three entries.
        if (this.getDevice() instanceof Dvbt2Support) {
            this.scanTypes.add(new ScanType("DVB-T2", 3));
        }
    }

    @JavascriptInterface
    public String GetEPGBrief(String frequency) {
        // Returns a response with an empty events list whatever the frequency.
        final String json = JsonProvider.get().toJson(new EpgResponse());
        return json;
    }

    @JavascriptInterface
    public String GetSupportedScanTypes() {
        final String json = JsonProvider.get().toJson(scanTypes);
        return json;
    }

    /**
     * Returns the same list as GetSupportedScanTypes.
     */
    @JavascriptInterface
    public String GetCurrentScanTypes(String json) {
        final String response = JsonProvider.get().toJson(scanTypes);
        return response;
    }

    @JavascriptInterface
    public String GetCurrentScanTypes() {
        return GetCurrentScanTypes("");
    }

    /**
     * Each start variant restarts the scan through startScan, which clears earlier results, and
     * then returns 0.
     */
    @JavascriptInterface
    public int StartChannelScan(int type) {
        startScan();
        return 0;
    }

    @JavascriptInterface
    public int StartChannelScanManual(int type, int symbolRate, int modulation, String frequency, String networkId) {
        startScan();
        return 0;
    }

    @JavascriptInterface
    public int StartChannelScanManual(String scanParams) {
        startScan();
        return 0;
    }

    private void cancelScan() {
        // Does nothing when no scan was started or the handle is already disposed, so repeated
        // stop calls have no further effect.
        if (scanSubscription != null && !scanSubscription.isDisposed()) {
            scanSubscription.dispose();
        }
    }

    @JavascriptInterface
    public int StopChannelScan() {
        cancelScan();
        return 0;
    }

    @JavascriptInterface
    public int StopChannelScan(String json) {
        cancelScan();
        return 0;
    }

    @JavascriptInterface
    public int TuneChannel(String networkId) {
        Integer ret = 0;
        return ret;
    }

    @JavascriptInterface
    public int TuneChannel(int channelId, int streamId) {
        Integer ret = 0;
        return ret;
    }


    @JavascriptInterface
    public int UnTuneChannel() {
        Integer ret = 0;
        return ret;
    }

    @JavascriptInterface
    public int UnTuneChannel(String json) {
        Integer ret = 0;
        return ret;
    }

    @JavascriptInterface
    public String GetChannelList(String json) {
        // Holding the lock while Gson walks the list keeps a concurrent add or remove from
        // changing it mid-serialization.
        synchronized (channelList.channels) {
            final String response = JsonProvider.get().toJson(channelList);
            return response;
        }
    }

    @JavascriptInterface
    public String GetChannelList() {
        synchronized (channelList.channels) {
            final String response = JsonProvider.get().toJson(channelList);
            return response;
        }
    }

    @JavascriptInterface
    public int ClearChannelList() {
        // clear takes the same lock itself.
        channelList.clear();
        return 0;
    }

    @JavascriptInterface
    public String GetEPGSchedule(String networkId) {
        // networkId is parsed only to check that it is numeric. A non-numeric id returns an empty
        // EPG response at once, and a numeric one is passed on with fromMillis -1, which also
        // yields empty events.
        try {
            Integer.parseInt(networkId);
        } catch (NumberFormatException  e) {
            final String ret = JsonProvider.get().toJson(new EpgResponse());
            return ret;
        }
        return GetEPGSchedule(networkId, -1);
    }

    @JavascriptInterface
    public String GetEPGSchedule(String networkId, int fromMillis) {
        final String ret = JsonProvider.get().toJson(new EpgResponse());
        return ret;
    }

    @JavascriptInterface
    public int SetAntennaPower(int frequency) {
        Integer ret = 0;
        return ret;
    }

    @JavascriptInterface
    public int SetAntennaPower(int frequency, int symbolRate) {
        Integer ret = 0;
        return ret;
    }

    @JavascriptInterface
    public void SetScanParams(String json) {
        JsonProvider.get().fromJson(json, ScanParams.class);
    }

    @JavascriptInterface
    public boolean GetAntennaPower() {
        return false;
    }

    @JavascriptInterface
    public boolean GetAntennaPower(String json) {
        Boolean ret = false;
        return ret;
    }

    @JavascriptInterface
    public int RemoveChannel(int channelId) {
        synchronized (channelList.channels) {
            // Removes only the first channel whose id matches. If none matches, nothing changes,
            // and 0 is returned either way.
            final Stream<ChannelInfo> stream = Stream.of(channelList.channels);
            stream.filter(value -> matchesChannelId(channelId, value)).findFirst()
                    .ifPresent(channelList.channels::remove);
        }
        Integer ret = 0;
        return ret;
    }

    private static boolean matchesChannelId(final int channelId, final ChannelInfo value) {
        return value.channelId == channelId;
    }

    /**
     * A running scan is stopped and the list is cleared before subscribing so that channels from
     * an earlier scan do not mix with new results. The new handle replaces the one held in
     * scanSubscription.
     */
    private void startScan() {
        cancelScan();
        channelList.clear();
        // On completion, onScanStopped disposes this handle. On error, the stream ends after
        // logging and onScanStopped is not called.
        scanSubscription = scanService.scan().subscribe(this::onScanEvent, Logger::error, this::onScanStopped);
    }

    private void onScanEvent(final ScanEvent event) throws Exception {
        final String json;
        int responseCode;
        // Events of any other type are ignored and nothing is dispatched.
        if (event instanceof ScanProgressEvent) {
            json = JsonProvider.get().toJson(new ScanProgress((ScanProgressEvent) event));
            responseCode = 40;
        } else if (event instanceof ChannelEvent) {
            final ChannelInfo channel = new ChannelInfo((ChannelEvent) event);
            synchronized (channelList.channels) {
                // The channel is stored before it is sent, so a GetChannelList made in response to
                // the code 41 event already contains it.
                channelList.channels.add(channel);
            }
            responseCode = 41;
            json = JsonProvider.get().toJson(channel);
        } else {
            return;
        }
        JsEventDispatcher.dispatch(getEventTarget(), responseCode, json);
    }

    private void onScanStopped() throws Exception {
        cancelScan();
    }

    /**
     * Serialized by GetSupportedScanTypes as objects with name and type keys. The type is 1, 2 or
     * 3, as set in the constructor.
     */
    final class ScanType {
        @SerializedName(value = "name")
        String name;

        @SerializedName(value = "type")
        int type;

        ScanType(String name, int type) {
            this.name = name;
            this.type = type;
        }
    }

    final class ScanProgress {
        @SerializedName(value = "state")
        String state;

        @SerializedName(value = "progress")
        int progress;

        @SerializedName(value = "frequency")
        int frequency;

        ScanProgress(ScanProgressEvent event) {
            this.frequency = event.getFrequency();
            this.progress = event.getProgress();
            // Only state 1 maps to a name, "finished"; every other state is sent as an empty
            // string.
            switch (event.getState()) {
                case 1:
                    this.state = "finished";
                    break;
                default:
                    this.state = "";
                    break;
            }
        }
    }

    final class ChannelList {
        @SerializedName(value = "channels")
        final List<ChannelInfo> channels;

        /**
         * channels is final and created once, so it serves as the lock object for the life of the
         * interface.
         */
        private ChannelList() {
            this.channels = new ArrayList<>();
        }

        final void clear() {
            synchronized (this.channels) {
                this.channels.clear();
            }
        }
    }

    /**
     * Built from one ChannelEvent. channelId is the value RemoveChannel matches on.
     */
    static final class ChannelInfo {
        @SerializedName(value = "id")
        int channelId;

        @SerializedName(value = "name")
        String channelName;

        @SerializedName(value = "channel_number")
        String channelNumber;

        @SerializedName(value = "isRadio")
        boolean radio = false;

        @SerializedName(value = "frequency")
        int frequency;

        @SerializedName(value = "frontendIndex")
        int frontendIndex;

        @SerializedName(value = "polarization")
        String polarization;

        @SerializedName(value = "symbolRate")
        int symbolRate;

        @SerializedName(value = "scrambled")
        boolean scrambled = false;

        @SerializedName(value = "provider")
        String provider;

        ChannelInfo(ChannelEvent event) {
            this.channelId = event.getId();
            this.channelName = event.getName();
            this.channelNumber = event.getChannelNumber();
            this.radio = event.isRadio();
            this.frequency = event.getFrequency();
            this.frontendIndex = event.getFrontendIndex();
            this.polarization = event.getPolarization();
            this.symbolRate = event.getSymbolRate();
            this.scrambled = event.isScrambled();
            this.provider = event.getProvider();
        }
    }

    /**
     * Serialized with an empty events list, as nothing here adds to it.
     */
    static final class EpgResponse {
        @SerializedName(value = "events")
        List<Object> events = new ArrayList<>();
    }

    /**
     * Gson maps the page's JSON keys onto these fields in SetScanParams, and keys not listed here
     * are ignored.
     */
    class ScanParams {
        @SerializedName(value = "type")
        int type;

        @SerializedName(value = "symRate")
        String symRate;

        @SerializedName(value = "modulation")
        String modulation;

        @SerializedName(value = "frequency")
        String frequency;

        @SerializedName(value = "scanMode")
        int scanMode;

        @SerializedName(value = "networkId")
        int networkId;
    }
}
