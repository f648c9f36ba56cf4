/*
 * Drives one android.media.MediaPlayer at a time. play releases the old one, builds a new one on
 * the last attached surface, prepares the data source synchronously and starts it, or stops the
 * player when that fails. Surface, mute and track calls act on the live MediaPlayer when there is
 * one, and the surface and mute state are kept so the next play applies them.
 */
package unnamed;

import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The app's player, on android.media.MediaPlayer. States: 0 opening, 1 playing, 2 paused, 5 stopped. */
public final class MediaVideoPlayer extends AbstractVideoPlayer {
    static final int STATE_PLAYING = 1;
    private MediaPlayer mediaPlayer;
    private Surface surface;

    public MediaVideoPlayer(DataRepository dataRepository, LayoutManager layoutManager, PlayerOptions playerOptions) {
        super(dataRepository);
        this.layoutManager = layoutManager;
        this.playerOptions = playerOptions;
        this.playerController = this::releasePlayer;
        // Stopped until the first open, so that open reports 0 (opening) as it does later.
        this.state = 5;
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /** Plays the data source's URL on a new MediaPlayer; a URL that fails to prepare stops the player. */
    @Override
    public void play() {
        // The old player goes first, so only one MediaPlayer holds the stream and surface at a
        // time.
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        // May be null when no surface is attached; MediaPlayer then plays the audio without video.
        mediaPlayer.setSurface(surface);
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> onVideoSize(width, height));
        applyVolume();
        try {
            mediaPlayer.setDataSource(getContext(), android.net.Uri.parse(getDataSourceUrl()), dataSource.getHeaders());
            // prepare blocks the calling thread until the stream is ready or fails.
            mediaPlayer.prepare();
        } catch (IOException | RuntimeException e) {
            Logger.logException(e);
            stop();
            return;
        }
        mediaPlayer.start();
        setState(STATE_PLAYING);
    }

    private void onVideoSize(int width, int height) {
        // Video and sample sizes both take the decoded size before the aspect layout is redone.
        videoParams.setVideoWidth(width);
        videoParams.setVideoHeight(height);
        videoParams.setSampleWidth(width);
        videoParams.setSampleHeight(height);
        updateAspectLayout();
    }

    @Override
    public void stopPlayback() {
        // Pauses rather than releases, keeping the MediaPlayer; when it is not playing nothing
        // happens.
        if (isActive()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public boolean isActive() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public void setMuted(boolean muted) {
        super.setMuted(muted);
        applyVolume();
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            // Mute is all or nothing: volume 0 when muted, else full 1, on both channels.
            float volume = videoParams.isMuted() ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public void attachSurface(Surface surface) {
        // Kept so the next play uses it even when no player exists yet.
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void releaseSurface() {
        attachSurface(null);
    }

    @Override
    public TrackItem getCurrentAudioTrack() {
        return selected(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
    }

    @Override
    public List<TrackItem> getAudioTracks() {
        return tracks(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
    }

    @Override
    public void selectAudioTrack(int id) {
        select(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, id);
    }

    @Override
    public TrackItem getCurrentSubtitleTrack() {
        return selected(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE);
    }

    @Override
    public List<TrackItem> getSubtitleTracks() {
        return tracks(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE);
    }

    @Override
    public void selectSubtitleTrack(int id) {
        select(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE, id);
    }

    /** The tracks of a type; a track's id is its index among all of the stream's tracks. */
    private List<TrackItem> tracks(int type) {
        List<TrackItem> items = new ArrayList<>();
        // Requires a live MediaPlayer; called with none, it throws NullPointerException.
        MediaPlayer.TrackInfo[] infos = mediaPlayer.getTrackInfo();
        for (int i = 0; i < infos.length; i++) {
            if (infos[i].getTrackType() == type) {
                // Ids are indexes over all tracks, e.g. video, audio en, audio de give audio ids 1
                // and 2, which is what selectTrack expects.
                items.add(new TrackItem(i, infos[i].getLanguage()));
            }
        }
        return items;
    }

    private TrackItem selected(int type) {
        int index = mediaPlayer.getSelectedTrack(type);
        // getSelectedTrack gives -1 when no track of the type is selected, which becomes a
        // TrackItem with id -1 and empty language text.
        return new TrackItem(index, index >= 0 ? mediaPlayer.getTrackInfo()[index].getLanguage() : "");
    }

    private void select(int type, int id) {
        mediaPlayer.selectTrack(id);
        trackEvents.onNext(new TrackEvent(type, id));
    }
}
