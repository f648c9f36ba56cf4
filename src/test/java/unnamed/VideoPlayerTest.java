package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;

import com.mvas.stbemu.App;
import com.mvas.stbemu.activities.MainActivity;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    static final String A = "http://127.0.0.1/a.ts";
    static final String PROXY = "http://127.0.0.1:4022";

    static DataStore settings() {
        return ((App) RuntimeEnvironment.getApplication()).getComponent().dataStore;
    }

    static MainActivity start() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(A), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return MainActivityStartTest.start("http://127.0.0.1/portal/");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String box(View v) {
        FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) v.getLayoutParams();
        return l.width + "x" + l.height + "+" + l.leftMargin + "+" + l.topMargin;
    }

    /** Fixed tracks 3, 5, 7 (Robolectric's MediaPlayer has none). */
    static class Tracks extends AbstractVideoPlayer {
        int audio, sub;
        List<TrackItem> list = Arrays.asList(new TrackItem(3, ""), new TrackItem(5, ""), new TrackItem(7, ""));

        Tracks() {
            super(new DataRepository());
        }

        public void play() {}
        public boolean isActive() { return false; }
        public void stopPlayback() {}
        public void attachSurface(Surface s) {}
        public void releaseSurface() {}
        public TrackItem getCurrentAudioTrack() { return new TrackItem(audio, ""); }
        public List<TrackItem> getAudioTracks() { return list; }
        public void selectAudioTrack(int id) { audio = id; }
        public TrackItem getCurrentSubtitleTrack() { return new TrackItem(sub, ""); }
        public List<TrackItem> getSubtitleTracks() { return list; }
        public void selectSubtitleTrack(int id) { sub = id; }
    }

    @Test
    public void opensStreamsAndReportsStates() {
        settings().set("udp_proxy", "true");
        settings().set("udp_proxy_address", PROXY);
        MediaVideoPlayer p = start().player;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PROXY + "/udp/mcast.test:1234"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        TestObserver<Integer> states = p.getStateEvents().map(ChannelMapper::toChannelId).test();
        p.open(new DefaultDataSource(A));
        assertTrue(p.isActive());
        p.open(new DefaultDataSource(""));
        p.open(new DefaultDataSource("http://blocked"));
        assertEquals(A, p.getDataSourceUrl());
        p.open(new DefaultDataSource("udp://mcast.test:1234"));
        assertTrue(p.isActive());
        p.open(new DefaultDataSource("http://"));
        assertEquals(PROXY + "/udp/mcast.test:1234", p.getDataSourceUrl());
        assertTrue(p.isActive());
        p.pause();
        assertFalse(p.isActive());
        p.stop();
        p.stop();
        p.open(new DefaultDataSource("http://127.0.0.1/unknown.ts"));
        assertFalse(p.isActive());
        states.assertValues(0, 1, 0, 1, 0, 1, 2, 5, 0, 5);
    }

    @Test
    public void prepareUrlRewritesBySchemeProxyAndPrefix() {
        MediaVideoPlayer p = start().player;
        String ext = Environment.getExternalStorageDirectory().getAbsolutePath();
        String q = "http://127.0.0.1/p?u=udp://g:1";
        // url, proxy address (or prefix), prepared url
        String[] cases = {
            "udp://g:1", "", "udp://@g:1",
            "udp://@g:1", "", "udp://@g:1",
            "rtp://g:1", "", "rtp://@g:1",
            "udp://g:1", PROXY, PROXY + "/udp/g:1",
            "rtp://g:1", PROXY, PROXY + "/rtp/g:1",
            "/media/USB-pseudo-1//a.ts", "", "file://" + ext + "/a.ts",
            q, "", q,
            q, "0", q,
            q, "px", "http://127.0.0.1/p?u=px://g:1"};
        for (int i = 0; i < cases.length; i += 3) {
            boolean proxy = cases[i + 1].startsWith("http");
            settings().set("udp_proxy_prefix", proxy ? "" : cases[i + 1]);
            assertTrue(p.prepareUrl(cases[i], proxy, cases[i + 1]));
            assertEquals(cases[i + 2], p.getDataSource().getOptions().getString(""));
        }
        assertFalse(p.prepareUrl("", false, ""));
    }

    @Test
    public void laysOutFullscreensAndMutesInPortalCoordinates() {
        MainActivity a = start();
        MediaVideoPlayer p = a.player;
        ShadowMediaPlayer[] media = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((m, s) -> media[0] = s);
        p.open(new DefaultDataSource(A));
        View surface = p.getSurfaceView();
        View frame = (View) surface.getParent();
        FrameLayout.LayoutParams web = (FrameLayout.LayoutParams) a.webView.getLayoutParams();
        web.leftMargin = 10;
        web.topMargin = 20;
        p.setMuted(true);
        assertEquals(0f, media[0].getLeftVolume(), 0);
        // 320x470 parent: 1920x1080 scales by 1/6
        p.setVideoSize(960, 540, 480, 270);
        idle();
        assertEquals(1f, media[0].getLeftVolume(), 0);
        assertEquals("160x90+90+65", box(frame));
        assertEquals("160x90+0+0", box(surface));
        p.setFullscreen(true);
        idle();
        assertEquals("320x180+10+20", box(frame));
        p.setFullscreen(false);
        idle();
        assertEquals("160x90+90+65", box(frame));
        p.setVideoSize(0, 1080, 0, 0);
        idle();
        VideoParams v = p.getVideoParams();
        assertEquals("160x90+90+65", v.getWidth() + "x" + v.getHeight() + "+" + v.getMarginLeft() + "+" + v.getMarginTop());
    }

    @Test
    public void aspectModesShapeTheSurfaceInItsBox() {
        settings().set("default_aspect", "13");
        MediaVideoPlayer p = start().player;
        assertEquals(13, p.getAspectMode());
        p.getVideoParams().setVideoWidth(720);
        p.getVideoParams().setVideoHeight(576);
        p.setVideoSize(960, 540, 0, 0);
        String got = "";
        for (int mode : new int[] {0, 301, 302, 303, 13, 14, 101, 999}) {
            p.setAspectMode(mode);
            idle();
            got += mode + ":" + box(p.getSurfaceView()) + " ";
        }
        // box 160x90 (1.78), video 1.25
        assertEquals("0:112x90+23+0 301:160x128+0+-19 302:112x90+23+0 303:160x90+0+0 "
                + "13:120x90+20+0 14:160x76+0+6 101:90x90+35+0 999:160x90+0+0 ", got);
    }

    @Test
    public void tracksAndSubtitlesOfThePlayingPlayer() {
        MediaVideoPlayer p = start().player;
        p.open(new DefaultDataSource(A));
        // Robolectric's MediaPlayer lists no tracks: stepping keeps none selected
        p.selectPreviousTrack(1);
        p.selectNextTrack(1);
        assertEquals(-1, p.getCurrentAudioTrack().getId());
        VideoParams v = p.getVideoParams();
        v.setSourceUrl("http://127.0.0.1/s.srt");
        v.setSourceHeaders("h");
        p.setSubtitleEnabled(true);
        assertEquals("http://127.0.0.1/s.srt", v.getSourceUrl());
        p.setSubtitleEnabled(false);
        assertNull(v.getSourceUrl());
        assertNull(v.getSourceHeaders());
    }

    @Test
    public void trackSteppingClampsToTheOtherEnd() {
        Tracks t = new Tracks();
        t.audio = 3;
        t.selectPreviousTrack(1);
        assertEquals(5, t.audio);
        t.selectPreviousTrack(4);
        assertEquals(3, t.audio);
        t.selectPreviousTrack(-2);
        assertEquals(7, t.audio);
        t.audio = 4;
        t.selectPreviousTrack(1);
        assertEquals(4, t.audio);
        t.sub = 3;
        t.selectNextTrack(-1);
        assertEquals(7, t.sub);
        t.selectNextTrack(1);
        assertEquals(3, t.sub);
        t.list = null;
        t.selectPreviousTrack(1);
        assertThrows(NullPointerException.class, () -> t.selectNextTrack(1));
    }
}
