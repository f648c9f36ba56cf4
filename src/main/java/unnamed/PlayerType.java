/*
 * Declares everything the app drives a video player through: playback control, attaching a parent
 * view and a surface, video size and aspect layout, audio and subtitle tracks, and the settings
 * held in VideoParams. Results flow back to listeners through two subjects. State events carry
 * ChannelMapper values, such as StateChange, and track events carry a TrackEvent for each track
 * change.
 */
package unnamed;

import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;

import java.util.List;

import io.reactivex.subjects.PublishSubject;

/** A video player that draws into the app's video surface. */
public interface PlayerType {
    void stop();

    void pause();

    void play();

    void open(DataSource dataSource);

    boolean prepareUrl(String url, boolean newSession, String newSessionUrl);

    boolean isActive();

    void stopPlayback();

    void setAspectMode(int aspectMode);

    int getAspectMode();

    void setParentView(View parentView);

    void setupSurface();

    void attachSurface(Surface surface);

    void releaseSurface();

    void detach();

    DataSource getDataSource();

    void setDataSource(DataSource dataSource);

    SurfaceView getSurfaceView();

    String getDataSourceUrl();

    boolean isVideoSizeKnown();

    void setVideoSize(int w, int h, int x, int y);

    void setMuted(boolean muted);

    void updateVideoSize();

    void layoutVideo(int w, int h, int x, int y);

    void applyLayoutParams();

    void updateAspectLayout();

    void setLooping(boolean looping);

    boolean isPlaybackFlag();

    void setPlaybackFlag(boolean playWhenReady);

    void setFullscreen(boolean fullscreen);

    TrackItem getCurrentAudioTrack();

    List<TrackItem> getAudioTracks();

    void selectAudioTrack(int id);

    TrackItem getCurrentSubtitleTrack();

    List<TrackItem> getSubtitleTracks();

    void selectSubtitleTrack(int id);

    /** Steps the audio track by skip. */
    void selectPreviousTrack(int skip);

    /** Steps the subtitle track by skip. */
    void selectNextTrack(int skip);

    void setSubtitleEnabled(boolean subtitleEnabled);

    VideoParams getVideoParams();

    void setVideoParams(VideoParams videoParams);

    int getVideoWidth();

    int getVideoHeight();

    void notifyHost();

    /**
     * Emits ChannelMapper values; for a StateChange, toChannelId gives the new state number.
     */
    PublishSubject<ChannelMapper> getStateEvents();

    /**
     * Emits the type and id of each track the player selects.
     */
    PublishSubject<TrackEvent> getTrackEvents();
}
