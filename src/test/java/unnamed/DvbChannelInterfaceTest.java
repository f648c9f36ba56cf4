/*
 * Tests the dvbManager JavaScript bridge on a started MainActivity: scan types, channel scans read
 * from a channel file, the channel list, and the EPG, tune and antenna calls. dvb() writes a
 * semicolon-separated channel file and points the channel_file setting at it, and only then starts
 * the activity, so the bridge is built over that file. run() drives the Robolectric main looper by
 * hand and records each stbEvent.onEvent call in page as "code payload". The scan tests compare
 * page with the expected sequence of events.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mvas.stbemu.App;
import com.mvas.stbemu.activities.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class DvbChannelInterfaceTest {
    /**
     * Captures the numeric event code and the JSON-quoted string argument of an evaluated script.
     * The payload is decoded back to raw text with Gson before it is stored.
     */
    static final Pattern EVENT = Pattern.compile(".*stbEvent.onEvent\\((\\d+), (\".*\")\\); }");
    static final String C1 = "{\"id\":7,\"name\":\"One\",\"channel_number\":\"101\",\"isRadio\":false,"
            + "\"frequency\":474,\"frontendIndex\":0,\"polarization\":\"H\",\"symbolRate\":6900,"
            + "\"scrambled\":true,\"provider\":\"P\"}";
    static final String C2 = "{\"id\":8,\"name\":\"Radio\",\"channel_number\":\"102\",\"isRadio\":true,"
            + "\"frequency\":482,\"frontendIndex\":1,\"polarization\":\"V\",\"symbolRate\":6875,"
            + "\"scrambled\":false,\"provider\":\"\"}";
    /**
     * Same as C2 but with name Dup and number 103. It keeps id 8, so two channels share one id.
     */
    static final String C3 = C2.replace("\"Radio", "\"Dup").replace("102", "103");
    /**
     * Left without its closing bracket so the T2 test can append a third entry before closing it.
     */
    static final String TYPES = "[{\"name\":\"DVB-C\",\"type\":1},{\"name\":\"DVB-T\",\"type\":2}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    MainActivity activity;
    final List<String> page = new ArrayList<>();

    static class T2Box extends Firmware implements Dvbt2Support {
        T2Box(DataStore dataStore) {
            super(dataStore);
        }
    }

    DvbChannelInterface dvb() throws Exception {
        var file = tmp.newFile();
        // A leading # line, then one channel per line in the field order of C1 to C3: id, name,
        // number, isRadio, frequency, frontend index, polarization, symbol rate, scrambled,
        // provider. The third line reuses id 8.
        Files.write(file.toPath(), ("#\n7;One;101;false;474;0;H;6900;true;P\n"
                + "8;Radio;102;true;482;1;V;6875;false;\n8;Dup;103;true;482;1;V;6875;false;\n").getBytes());
        ((App) RuntimeEnvironment.getApplication()).getComponent().dataStore.set("channel_file", file.getPath());
        activity = MainActivityStartTest.start("http://portal.test/c/");
        return (DvbChannelInterface) shadowOf(activity.webView).getJavascriptInterface("dvbManager");
    }

    /** Runs main-looper tasks one by one for up to millis, noting each event the page gets. */
    boolean run(long millis, BooleanSupplier done) throws InterruptedException {
        var looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + millis;
        // Compared by identity below, so a script is counted once, on the task that evaluated it,
        // and not again on later tasks that leave it unchanged.
        String last = shadowOf(activity.webView).getLastEvaluatedJavascript();
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // With nothing queued, sleep briefly so that tasks posted later can arrive, instead of
            // spinning until the deadline.
            if (looper.isIdle()) {
                Thread.sleep(1);
                continue;
            }
            looper.runOneTask();
            String js = shadowOf(activity.webView).getLastEvaluatedJavascript();
            var m = EVENT.matcher(js == null ? "" : js);
            if (js != last && m.matches()) {
                page.add(m.group(1) + " " + new Gson().fromJson(m.group(2), String.class));
            }
            last = js;
        }
        // Returns whether done held at the end, so a timeout shows as false instead of throwing.
        return done.getAsBoolean();
    }

    /**
     * Expected text of event 40. For example, progress(33, 482, "") gives 40
     * {"state":"","progress":33,"frequency":482}.
     */
    static String progress(int percent, int freq, String state) {
        return "40 {\"state\":\"" + state + "\",\"progress\":" + percent + ",\"frequency\":" + freq + "}";
    }

    @Test
    public void scanTypesAreCableAndTerrestrial() throws Exception {
        var dvb = dvb();
        // The no-argument getters and the JSON-argument form of GetCurrentScanTypes must all give
        // the same two-entry list.
        for (String types : new String[]{dvb.GetSupportedScanTypes(), dvb.GetCurrentScanTypes(),
                dvb.GetCurrentScanTypes("{}")}) {
            assertEquals(TYPES + "]", types);
        }
    }

    @Test
    public void scanTypesAddT2WhenTheDeviceSupportsIt() throws Exception {
        WebViewComponent app = ((App) RuntimeEnvironment.getApplication()).getComponent();
        // T2Box only adds the Dvbt2Support marker. Setting it before dvb() starts the activity is
        // what makes DVB-T2 appear as type 3.
        app.firmware = new T2Box(app.dataStore);
        assertEquals(TYPES + ",{\"name\":\"DVB-T2\",\"type\":3}]", dvb().GetSupportedScanTypes());
    }

    @Test
    public void startChannelScanInEachFormReportsToThePageAndListsChannels() throws Exception {
        var dvb = dvb();
        // With three channels, progress events come at 0, 33 and 66 percent, each before a
        // found-channel event 41, and a final 100 with state finished. Each progress event carries
        // the frequency of the channel being scanned.
        List<String> events = Arrays.asList(progress(0, 474, ""), "41 " + C1, progress(33, 482, ""),
                "41 " + C2, progress(66, 482, ""), "41 " + C3, progress(100, 482, "finished"));
        String list = "{\"channels\":[" + C1 + "," + C2 + "," + C3 + "]}";
        Runnable[] starts = {() -> dvb.StartChannelScan(1),
                () -> dvb.StartChannelScanManual(2, 6900, 64, "474", "1"),
                () -> dvb.StartChannelScanManual("{}")};
        // Each start form runs the full scan again and must leave the same three-entry list, so a
        // repeat scan replaces the list instead of adding to it.
        for (Runnable start : starts) {
            page.clear();
            start.run();
            assertTrue(run(5000, () -> page.size() == events.size()));
            assertEquals(events, page);
            assertEquals(list, dvb.GetChannelList());
        }
        // Stopping after the scan has finished still returns 0 and keeps the list.
        assertEquals(0, dvb.StopChannelScan());
        assertEquals(list, dvb.GetChannelList("{}"));
    }

    @Test
    public void stopChannelScanStopsARunningScan() throws Exception {
        var dvb = dvb();
        dvb.StartChannelScan(1);
        // After two starts and a stop there must be no channel events and an empty list. run(300,
        // () -> false) drains the looper for the whole 300 ms so that late events would still be
        // recorded.
        dvb.StartChannelScan(1); // a new scan stops the running one
        assertEquals(0, dvb.StopChannelScan());
        assertEquals(0, dvb.StopChannelScan("{}"));
        run(300, () -> false);
        assertEquals("{\"channels\":[]}", dvb.GetChannelList());
        assertTrue(page.stream().noneMatch(e -> e.startsWith("41")));
    }

    @Test
    public void removeChannelTakesTheFirstMatchAndClearEmptiesTheList() throws Exception {
        var dvb = dvb();
        dvb.StartChannelScan(1);
        assertTrue(run(5000, () -> page.size() == 7));
        // Only the first channel with id 8 (Radio, C2) goes, and Dup stays. An unknown id such as
        // 99 also returns 0.
        assertEquals(0, dvb.RemoveChannel(8));
        assertEquals(0, dvb.RemoveChannel(99));
        assertEquals("{\"channels\":[" + C1 + "," + C3 + "]}", dvb.GetChannelList());
        assertEquals(0, dvb.ClearChannelList());
        assertEquals("{\"channels\":[]}", dvb.GetChannelList());
    }

    @Test
    public void epgTuneAntennaAndScanParamsAnswerAsWritten() throws Exception {
        var dvb = dvb();
        for (String epg : new String[]{dvb.GetEPGBrief("474"), dvb.GetEPGSchedule("5"),
                dvb.GetEPGSchedule("x"), dvb.GetEPGSchedule("5", 0)}) {
            assertEquals("{\"events\":[]}", epg);
        }
        dvb.SetScanParams("{\"type\":2,\"symRate\":\"6900\",\"modulation\":\"QAM64\",\"frequency\":\"474\","
                + "\"scanMode\":1,\"networkId\":5}");
        // networkId must be numeric. A string there makes Gson throw JsonSyntaxException, and
        // SetScanParams lets it out.
        assertThrows(JsonSyntaxException.class, () -> dvb.SetScanParams("{\"networkId\":\"x\"}"));
        // Every tune, untune and antenna-power form returns 0, which comparing with a zero-filled
        // int[6] checks.
        assertArrayEquals(new int[6], new int[]{dvb.TuneChannel("1"), dvb.TuneChannel(1, 2), dvb.UnTuneChannel(),
                dvb.UnTuneChannel("{}"), dvb.SetAntennaPower(474), dvb.SetAntennaPower(474, 6900)});
        assertFalse(dvb.GetAntennaPower() || dvb.GetAntennaPower("{}"));
    }
}
