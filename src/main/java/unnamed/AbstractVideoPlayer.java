/*
 * Plays video into a SurfaceView under a parent view and sizes that view. setupSurface looks up
 * the surface, registers surfaceCallback and seeds videoParams from the parent size. open passes a
 * source URL through prepareUrl and then calls play or stop. layoutVideo and updateAspectLayout
 * turn the video and container sizes into FrameLayout margins and sizes. Both layout passes read
 * and write the one shared videoParams object, and they post their view updates to mainHandler so
 * the views change on the main thread.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.annimon.stream.Optional;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import io.reactivex.subjects.PublishSubject;

/**
 * Base for players that draw into a SurfaceView found under parentView. Video geometry lives in
 * videoParams, and every state change goes out through stateEvents. Call setParentView and then
 * setupSurface before any layout or open call, since most methods read parentView or surfaceView.
 */
public abstract class AbstractVideoPlayer implements PlayerType {

  protected DataRepository host;
  protected PlayerController playerController;
  protected DataSource dataSource;
  protected VideoParams videoParams;
  protected FileInputStream inputStream;
  protected long position;
  protected boolean urlChanged = false;
  protected String defaultUrl;
  /**
   * Integer state code published through stateEvents: open sets 0, pause emits 2 and stop uses 5
   * both as the stopped mark and as its run-once guard.
   */
  protected int state = 0;
  protected LayoutManager layoutManager;
  /**
   * Created lazily by the first setupSurface call and reused after that; nothing in this class
   * acquires or releases it.
   */
  protected PowerManager.WakeLock wakeLock = null;
  /**
   * Bound to the main looper, so the layout results computed by computeVideoLayout and
   * updateAspectLayout are applied to views on the UI thread whatever thread produced them.
   */
  protected Handler mainHandler;
  protected PlayerOptions playerOptions;
  protected PublishSubject<ChannelMapper> stateEvents = PublishSubject.create();
  protected PublishSubject<TrackEvent> trackEvents = PublishSubject.create();
  protected NetworkConfig networkConfig;
  protected boolean fullscreen = false;
  protected SurfaceView surfaceView;
  protected SurfaceHolder surfaceHolder;
  protected View parentView;
  /**
   * Installed by attachHolder: when a surface is created it hands the Surface to attachSurface and
   * then reruns updateVideoSize, so a size that is already known gets laid out as soon as a
   * surface exists.
   */
  private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      onSurfaceChanged(holder, format, width, height);
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
      attachSurface(holder.getSurface());
      updateVideoSize();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
      releaseSurface();
    }
  };
  private final SurfaceHolder.Callback surfaceCallbackEmpty = new SurfaceHolder.Callback() {
    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      resetCallbackState();
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
    }
  };
  /**
   * Last bounds given to setVideoSize, which setFullscreen(false) restores; it starts as all
   * zeros, which layoutVideo rejects with a log entry.
   */
  protected VideoBounds videoFrame;
  private boolean playWhenReady;

  public AbstractVideoPlayer(DataRepository dataRepository) {
    EventBus.instance.register(this);
    this.host = dataRepository;
    this.videoParams = new DefaultVideoParams();
    this.mainHandler = new Handler(Looper.getMainLooper());
    this.defaultUrl = "Lavf53.32.100";
    this.videoFrame = new VideoBounds(0, 0, 0, 0);
  }

  @Override
  public void stop() {
    // A second stop while already in state 5 returns early, so release and the stop event happen
    // at most once until the state changes again.
    if (this.state == 5) {
      return;
    }
    this.state = 5;
    this.playerController.release();
    stateEvents.onNext(new StateChange(5));
    // onStopped runs on the main thread after the controller has been released and the event sent.
    this.mainHandler.post(() -> onStopped());
  }

  public final void refreshSurfaceFormat() {
    // Passing through a different format first means the final OPAQUE call is a format change
    // whatever format the holder had before.
    this.surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
    this.surfaceHolder.setFormat(PixelFormat.OPAQUE);
  }

  @Override
  public void pause() {
    stopPlayback();
    stateEvents.onNext(new StateChange(2));
  }

  @Override
  public void setAspectMode(int aspect_mode) {
    applyAspectMode(aspect_mode);
  }

  /**
   * Stores the mode, recomputes the surface layout from the current videoParams, then runs the
   * onStateReset hook; setupSurface also uses this path for the default aspect.
   */
  private void applyAspectMode(int aspectMode) {
    this.videoParams.setAspectMode(aspectMode);
    updateAspectLayout();
    onStateReset();
  }

  @Override
  public final int getAspectMode() {
    return this.videoParams.getAspectMode();
  }

  @Override
  public void setupSurface() {
    // Precondition: setParentView must come first, because everything below reads parentView.
    if (this.parentView == null) {
      throw new IllegalStateException("Parent view not found. Have you forgot to call setParentView(View)?");
    }
    // The parent view must contain a SurfaceView with the id video_surface; otherwise the next
    // line fails.
    this.surfaceView = this.parentView.findViewById(R.id.video_surface);
    this.surfaceHolder = this.surfaceView.getHolder();
    this.surfaceHolder.setFormat(PixelFormat.RGBX_8888);
    attachHolder(this.surfaceHolder);
    this.dataSource = new DefaultDataSource();
    // The container size starts as the parent's current size; if the parent has not been laid out
    // yet, both values are 0 and updateAspectLayout returns early until a real size arrives.
    this.videoParams.setWidth(this.parentView.getWidth());
    this.videoParams.setHeight(this.parentView.getHeight());
    // playerOptions is read here, so it has to be assigned before setupSurface is called.
    applyAspectMode(this.playerOptions.getDefaultAspect());
    if (this.wakeLock == null) {
      this.wakeLock = ((PowerManager) this.parentView.getContext().getApplicationContext()
              .getSystemService(Context.POWER_SERVICE)).newWakeLock(
              PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
              AbstractVideoPlayer.class.getSimpleName());
    }
  }

  @Override
  public void detach() {
    detachSurface();
  }

  protected final void detachSurface() {
    detachHolder(this.surfaceHolder);
  }

  private void removeSurfaceCallback(SurfaceHolder surfaceHolder) {
    surfaceHolder.removeCallback(this.surfaceCallback);
  }

  protected void detachHolder(SurfaceHolder surfaceHolder) {
    // A null holder is ignored, so detaching before setupSurface does nothing.
    Optional.ofNullable(surfaceHolder)
            .ifPresent(holder -> removeSurfaceCallback(holder));
  }

  private void addSurfaceCallback(SurfaceHolder surfaceHolder) {
    surfaceHolder.addCallback(this.surfaceCallback);
  }

  protected void attachHolder(SurfaceHolder surfaceHolder) {
    Optional.ofNullable(surfaceHolder)
            .ifPresent(holder -> addSurfaceCallback(holder));
  }

  @Override
  public DataSource getDataSource() {
    return this.dataSource;
  }

  @Override
  public void setDataSource(DataSource dataSource) {
    this.dataSource = dataSource;
  }

  @Override
  public SurfaceView getSurfaceView() {
    return this.surfaceView;
  }

  @Override
  public String getDataSourceUrl() {
    // The current URL is stored in the source options under the empty key; open reads new sources
    // under the same key.
    return this.dataSource.getOptions().getString("");
  }

  @SuppressLint({"SwitchIntDef"})
  public final void setState(int currentState) {
    // Emits only on a real change, so setting the same state twice produces a single event.
    if (this.state != currentState) {
      this.state = currentState;
      stateEvents.onNext(new StateChange(currentState));
    }
  }

  /**
   * Scans MediaPlayer's public static final fields named MEDIA_ERROR* and returns the name of the
   * first one whose int value equals error. The mediaPlayer argument is ignored for static fields.
   * A null error throws when unboxed inside the try, which is caught, so the result is "no error".
   */
  public static String getMediaErrorName(Object mediaPlayer, Integer error) {
    for (Field field : MediaPlayer.class.getDeclaredFields()) {
      field.setAccessible(true);
      int mod = field.getModifiers();
      if (Modifier.isStatic(mod) && Modifier.isPublic(mod) && Modifier.isFinal(mod)) {
        if (field.getName().startsWith("MEDIA_ERROR")) {
          try {
            if (field.getInt(mediaPlayer) == error) {
              return field.getName();
            }
          } catch (Exception ignored) {
          }
        }
      }
    }
    return "no error";
  }

  @Override
  public void open(DataSource dataSource) {
    String url = dataSource.getOptions().getString("");
    if (url.isEmpty()) {
      Logger.log("URL is empty", new Object[0]);
    } else if ("http://blocked".equals(url)) {
    } else {
      // Reopens only when the URL differs from the current one or the player is not active; the
      // same URL on an active player is a no-op.
      if (!url.equals(getDataSourceUrl()) || !isActive()) {
        String prepareUrl = "http://".equals(url) ? this.getDataSourceUrl() : url;
        // The new source must be installed before prepareUrl, because prepareUrl writes its result
        // into this.dataSource.
        this.dataSource = dataSource;
        setState(0);
        // The UDP proxy option is passed as the newSession flag and the proxy address as
        // newSessionUrl.
        boolean prepared = this.prepareUrl(
                prepareUrl,
                this.playerOptions.isUdpProxy(),
                this.playerOptions.getUdpProxyAddress()
        );

        // Failures from play or stop are logged and not rethrown to the caller of open.
        try {
          if (!prepared) {
            stop();
          } else {
            play();
          }
        } catch (Exception e) {
          Logger.logException(e);
        }
      }
    }
  }

  @Override
  public boolean prepareUrl(String url, boolean newSession, String newSessionUrl) {
    String preparedUrl;
    if (url.isEmpty()) {
      Logger.log("Url is empty", new Object[0]);
      return false;
    }
    if (url.startsWith("/")) {
      preparedUrl = "file://" + url.replace("//", "/").replace("/media/USB-pseudo-1", Environment.getExternalStorageDirectory().getAbsolutePath());
      this.urlChanged = false;
    } else {
      this.urlChanged = false;
      int urlSplitterPosition = url.indexOf("://");
      // With no "://" in the URL, the scheme is empty and is treated like any non-udp, non-rtp
      // scheme.
      String urlScheme = urlSplitterPosition >= 0 ? url.substring(0, urlSplitterPosition) : "";
      preparedUrl = null;
      // Taken in proxy mode or for any scheme other than udp and rtp; direct udp or rtp without
      // proxy goes to the else branch.
      if (newSession || (!"udp".equals(urlScheme) && !"rtp".equals(urlScheme))) {
        String proxyPrefix = this.playerOptions.getUdpProxyPrefix();
        // A prefix of "0" or empty disables this rewrite. For udp and rtp URLs the result is
        // overwritten just below, so it stays only for other schemes.
        if (!("0".equals(proxyPrefix) || proxyPrefix.isEmpty())) {
          preparedUrl = url.replaceAll("(udp|rtp)://", proxyPrefix + "://");
        }
        if ("udp".equals(urlScheme)) {
          preparedUrl = url.replace("udp://", newSessionUrl + "/udp/");
        } else if ("rtp".equals(urlScheme)) {
          preparedUrl = url.replace("rtp://", newSessionUrl + "/rtp/");
        }
      } else {
        UdpHelper.prepareUdp(this.parentView.getContext());
        if (url.charAt(url.indexOf("//") + 2) != '@') {
          preparedUrl = url.replace("//", "//@");
        }
      }
    }
    // URLs that no branch rewrote are passed through unchanged.
    if (preparedUrl == null) {
      preparedUrl = url;
    }
    this.dataSource.setUrl(preparedUrl);
    this.videoParams.setUdpProxy(newSession);
    this.videoParams.setUdpAddress(newSessionUrl);
    // Any non-empty URL reports success; only the empty case returns false.
    return true;
  }

  @Override
  public boolean isVideoSizeKnown() {
    // Answers with the fill-parent flag of videoParams, which setFullscreen and updateVideoSize
    // use as their switch.
    return this.videoParams.isFillParent();
  }


  @Override
  public void setVideoSize(int w, int h, int x, int y) {
    // Unmutes, lays out the box and then remembers it, so setFullscreen(false) can restore exactly
    // these bounds later.
    setMuted(false);
    layoutVideo(w, h, x, y);
    VideoBounds localSize = new VideoBounds(x, y, w, h);
    videoFrame = localSize;
  }

  @Override
  public void setMuted(boolean muted) {
    this.videoParams.setMuted(muted);
  }

  @Override
  public final void updateVideoSize() {
    // Only in fill-parent mode: re-lays out the stored video size at the origin.
    if (isVideoSizeKnown()) {
      layoutVideo(this.videoParams.getVideoWidth(), this.videoParams.getVideoHeight(), 0, 0);
    }
  }

  @Override
  public void layoutVideo(int w, int h, int x, int y) {
    // A zero width or height is rejected with a log entry; negative values are not filtered here.
    if (w * h == 0) {
      Logger.log("Incorrect video size(" + w + ", " + h + ")", new Object[0]);
      return;
    }
    // The arguments are reordered to match computeVideoLayout's (height, width, top, left) order.
    layoutManager.getView().withView(layoutInfo -> computeVideoLayout(h, w, y, x, layoutInfo));
  }

  private void computeVideoLayout(int videoHeight, int videoWidth, int videoTop, int videoLeft, ScanContext layoutInfo) {
    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layoutInfo.getLayoutParams();
    // Stored video dimensions are swapped so that width is at least height; for example, 1080x1920
    // becomes 1920x1080.
    if (this.videoParams.getVideoWidth() < this.videoParams.getVideoHeight()) {
      int oldVideoWidth = this.videoParams.getVideoWidth();
      this.videoParams.setVideoWidth(this.videoParams.getVideoHeight());
      this.videoParams.setVideoHeight(oldVideoWidth);
    }
    // Missing or non-positive stored dimensions fall back to the requested box size.
    if (this.videoParams.getVideoHeight() <= 0) {
      this.videoParams.setVideoHeight(videoHeight);
    }
    if (this.videoParams.getVideoWidth() <= 0) {
      this.videoParams.setVideoWidth(videoWidth);
    }
    int parentWidth = this.parentView.getWidth();
    int parentHeight = this.parentView.getHeight();
    if (this.videoParams.isFillParent()) {
      this.videoParams.setWidth(this.parentView.getWidth());
      this.videoParams.setHeight(this.parentView.getHeight());
      this.videoParams.setMarginLeft(0);
      this.videoParams.setMarginTop(0);
    } else {
      // Layout coordinates are given for a 1920x1080 screen
      double widthRatio = ((double) parentWidth) / 1920.0d;
      double heightRatio = ((double) parentHeight) / 1080.0d;
      // One scale factor, the smaller of the two ratios, keeps the box's proportions. For example,
      // a 1280x720 parent gives 0.667, so a 960x540 box at (480,270) becomes 640x360 at (320,180),
      // plus the existing margins.
      if (heightRatio < widthRatio) {
        widthRatio = heightRatio;
      }
      VideoParams videoParams = this.videoParams;
      // The margins already present on the layout target's params are added to the scaled offsets.
      int i = lp.topMargin;
      double d2 = (double) videoTop;
      videoParams.setMarginTop(((int) (d2 * widthRatio)) + i);
      videoParams = this.videoParams;
      i = lp.leftMargin;
      d2 = (double) videoLeft;
      videoParams.setMarginLeft(i + ((int) (d2 * widthRatio)));
      videoParams = this.videoParams;
      d2 = (double) videoWidth;
      videoParams.setWidth((int) (d2 * widthRatio));
      videoParams = this.videoParams;
      d2 = (double) videoHeight;
      videoParams.setHeight((int) (d2 * widthRatio));
    }
    this.mainHandler.post(() -> refreshLayout(layoutInfo));
  }

  private void refreshLayout(ScanContext layoutInfo) {
    // The order matters: the surface's aspect layout is computed from the new container size
    // before the container params are applied and the view is invalidated.
    updateAspectLayout();
    applyLayoutParams();
    layoutInfo.invalidate();
  }

  @Override
  public void applyLayoutParams() {
    // The surface's parent must be a FrameLayout with FrameLayout params, since both casts below
    // depend on that.
    if (this.surfaceView != null) {
      FrameLayout videoViewContainer = (FrameLayout) this.surfaceView.getParent();
      FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoViewContainer.getLayoutParams();
      params.leftMargin = this.videoParams.getMarginLeft();
      params.topMargin = this.videoParams.getMarginTop();
      params.width = this.videoParams.getWidth();
      params.height = this.videoParams.getHeight();
      videoViewContainer.setLayoutParams(params);
    }
  }

  @Override
  @SuppressLint({"SwitchIntDef"})
  public void updateAspectLayout() {
    if (this.surfaceView != null) {
      double containerWidth = (double) this.videoParams.getWidth();
      double containerHeight = (double) this.videoParams.getHeight();
      // Returns without changes while either the container area or the video area is zero.
      if (((int) (containerWidth * containerHeight)) == 0 || (this.videoParams.getVideoWidth() * this.videoParams.getVideoHeight()) == 0) {
        return;
      }
      // When no sample size is known, it defaults to the video size.
      if (this.videoParams.getSampleWidth() == 0 || this.videoParams.getSampleHeight() == 0) {
        this.videoParams.setSampleWidth(this.videoParams.getVideoWidth());
        this.videoParams.setSampleHeight(this.videoParams.getVideoHeight());
      }
      if (this.videoParams.getSarNum() == 0 || this.videoParams.getSarDen() == 0) {
        this.videoParams.resetSarNum();
        this.videoParams.resetSarDen();
      }
      double d3 = (double) this.videoParams.getSarNum();
      double d4 = (double) this.videoParams.getSarDen();
      double pixelArRatio = d3 / d4;
      // Pixels within 1% of square use sample width over height; otherwise the width is stretched
      // by the SAR. For example, 720x576 with a SAR of 16/15 gives 768/576 = 1.333.
      if (Math.abs(pixelArRatio - 1.0d) < 0.01d) {
        d3 = (double) this.videoParams.getSampleWidth();
        d4 = (double) this.videoParams.getSampleHeight();
        pixelArRatio = d3 / d4;
      } else {
        d3 = (double) this.videoParams.getSampleWidth();
        d3 *= pixelArRatio;
        d4 = (double) this.videoParams.getSampleHeight();
        pixelArRatio = d3 / d4;
      }
      double screenAspectRatio = containerWidth / containerHeight;
      int aspect = this.videoParams.getAspectMode();
      // Mode 0 fits the picture inside the container; for example, a 1.333 picture in 1920x1080
      // (1.778) gets a width of 1440. Modes 301 and 302 fit the width or the height, and 303
      // leaves the container size as it is.
      if (aspect != 0) {
        switch (aspect) {
          case 301:
            containerHeight = containerWidth / pixelArRatio;
            break;
          case 302:
            containerWidth = containerHeight * pixelArRatio;
            break;
          case 303:
            break;
          default: {
            // Fixed aspect ratio presets; a negative value means none
            double targetAR = 1.0d;
            switch (aspect) {
              case 11:
                targetAR = 1.7777777777777777d;
                break;
              case 12:
                targetAR = 1.6d;
                break;
              case 13:
                targetAR = 1.3333333333333333d;
                break;
              case 14:
                targetAR = 2.1d;
                break;
              case 15:
                targetAR = 2.3333333333333335d;
                break;
              case 101:
                break;
              case 102:
                targetAR = 1.25d;
                break;
              case 103:
                targetAR = 1.375d;
                break;
              case 104:
                targetAR = 1.4d;
                break;
              case 105:
                targetAR = 1.5d;
                break;
              case 106:
                targetAR = 1.5555555555555556d;
                break;
              case 201:
                targetAR = 2.35d;
                break;
              case 202:
                targetAR = 2.39d;
                break;
              case 203:
                targetAR = 2.414d;
                break;
              case 204:
                targetAR = 2.76d;
                break;
              default:
                targetAR = -1.0d;
                break;
            }
            // For example, preset 13 (1.333) in 1920x1080: the screen's 1.778 is not below 1.333,
            // so the width becomes 1080*1.333 = 1440.
            if (targetAR > 0) {
              if (screenAspectRatio < targetAR) {
                containerHeight = containerWidth / targetAR;
              } else {
                containerWidth = containerHeight * targetAR;
              }
            }
            break;
          }
        }
      } else if (screenAspectRatio < pixelArRatio) {
        containerHeight = containerWidth / pixelArRatio;
      } else {
        containerWidth = containerHeight * pixelArRatio;
      }

      final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.surfaceView.getLayoutParams();

      double d = this.videoParams.getVideoWidth();
      double d2 = this.videoParams.getSampleWidth();
      final double wScale = d / d2;
      d = this.videoParams.getVideoHeight();
      d2 = this.videoParams.getSampleHeight();
      final double hScale = d / d2;

      d = (double) this.videoParams.getWidth();
      // Centers the box in the container; the margins go negative when a 301 or 302 fit overflows,
      // for example a height of 1440 in 1080 gives a top of -180.
      double margin_lleft = (d - containerWidth) / 2.0d;
      d = (double) this.videoParams.getHeight();
      double margin_top = (d - containerHeight) / 2.0d;
      d = (double) this.videoParams.getVideoWidth();
      d2 = (double) this.videoParams.getSampleWidth();
      // wScale equals video/sample, so the factors cancel and the width equals containerWidth up
      // to rounding; the same holds for the height.
      layoutParams.width = (int) (containerWidth * d / d2 / wScale);
      d = (double) this.videoParams.getVideoHeight();
      d2 = (double) this.videoParams.getSampleHeight();
      layoutParams.height = (int) (containerHeight * d / d2 / hScale);
      layoutParams.leftMargin = (int) margin_lleft;
      layoutParams.topMargin = (int) margin_top;
      if (this.surfaceHolder.getSurface() != null) {
        // The buffer size follows the sample dimensions, independent of the on-screen size of the
        // view.
        this.surfaceHolder.setFixedSize(this.videoParams.getSampleWidth(), this.videoParams.getSampleHeight());
      }
      this.mainHandler.post(() -> setSurfaceLayoutParams(layoutParams));
      return;
    }
  }

  private void setSurfaceLayoutParams(FrameLayout.LayoutParams layoutParams) {
    this.surfaceView.setLayoutParams(layoutParams);
  }

  @Override
  public final void setLooping(boolean looping) {
  }

  @Override
  public boolean isPlaybackFlag() {
    return this.playWhenReady;
  }

  @Override
  public void setPlaybackFlag(boolean playWhenReady) {
    this.playWhenReady = playWhenReady;
  }

  /**
   * Steps through the audio tracks by skip from the current one. An index past either end jumps to
   * the other end instead of wrapping by the remainder: with 3 tracks at index 0 and skip -2, it
   * selects index 2. If the current track is not in the list, nothing happens, and failures are
   * only logged.
   */
  @Override
  public void selectPreviousTrack(int skip) {
    try {
      TrackItem previousAudioTrack = getCurrentAudioTrack();
      List<TrackItem> audioTracks = getAudioTracks();
      for (int i = 0; i < audioTracks.size(); i++) {
        if (audioTracks.get(i).getId() == previousAudioTrack.getId()) {
          int newTrackIndex = i + skip;
          if (newTrackIndex < 0) {
            newTrackIndex = audioTracks.size() - 1;
          }
          if (newTrackIndex >= audioTracks.size()) {
            newTrackIndex = 0;
          }
          selectAudioTrack(audioTracks.get(newTrackIndex).getId());
          return;
        }
      }
    } catch (Exception ex) {
      Logger.logException(ex);
    }
  }

  /**
   * Same stepping over the subtitle tracks, but without a try block, so exceptions such as a null
   * current track reach the caller.
   */
  @Override
  public void selectNextTrack(int skip) {
    TrackItem currentTrack = getCurrentSubtitleTrack();
    List<TrackItem> subtitles = getSubtitleTracks();
    for (int i = 0; i < subtitles.size(); i++) {
      if (subtitles.get(i).getId() == currentTrack.getId()) {
        int newTrackIndex = i + skip;
        if (newTrackIndex < 0) {
          newTrackIndex = subtitles.size() - 1;
        }
        if (newTrackIndex >= subtitles.size()) {
          newTrackIndex = 0;
        }
        selectSubtitleTrack(subtitles.get(newTrackIndex).getId());
        return;
      }
    }
  }

  @Override
  public final VideoParams getVideoParams() {
    return this.videoParams;
  }

  @Override
  public final void setVideoParams(VideoParams videoParams) {
    this.videoParams = videoParams;
  }

  @Override
  public final void notifyHost() {
    this.host.attachPlayer(this);
  }

  @Override
  public final PublishSubject<ChannelMapper> getStateEvents() {
    return this.stateEvents;
  }

  @Override
  public final PublishSubject<TrackEvent> getTrackEvents() {
    return this.trackEvents;
  }

  private void setSourceInfo(String sourceUrl, String sourceHeaders) {
    this.videoParams.setSourceUrl(sourceUrl);
    this.videoParams.setSourceHeaders(sourceHeaders);
  }

  /**
   * Enabling writes the current source url and headers back unchanged, and disabling clears both
   * to null.
   */
  @Override
  public final void setSubtitleEnabled(boolean subtitleEnabled) {
    if (subtitleEnabled) {
      setSourceInfo(this.videoParams.getSourceUrl(), this.videoParams.getSourceHeaders());
    }else{
      setSourceInfo(null, null);
    }
  }

  @Override
  public int getVideoWidth() {
    return this.videoParams.getVideoWidth();
  }

  @Override
  public int getVideoHeight() {
    return this.videoParams.getVideoHeight();
  }

  /**
   * Acts only on a real change and only when fill-parent is off. Entering covers the parent at the
   * origin (as far as a 16:9 box fits it), and leaving restores the last setVideoSize bounds, which
   * also unmutes.
   */
  @Override
  public void setFullscreen(boolean fullscreen) {
    if (fullscreen != this.fullscreen) {
      this.fullscreen = fullscreen;
      // The flag is still stored when fill-parent is on, so later calls compare against it even
      // though no layout happens here.
      if (!isVideoSizeKnown()) {
        if (fullscreen) {
          // stretch to full screen: the whole 1920x1080 box that layoutVideo scales to the parent
          layoutVideo(1920, 1080, 0, 0);
          return;
        } else {
          // restore the saved bounds
          setVideoSize(this.videoFrame.width, this.videoFrame.height, this.videoFrame.x, this.videoFrame.y);
          return;
        }
      }
    }
  }

  @Override
  public final void setParentView(View parentView) {
    this.parentView = parentView;
  }

  protected final Context getContext() {
    return this.parentView.getContext();
  }

  protected final Activity getActivity() {
    // Requires the parent view's context to be an Activity; otherwise the cast throws.
    return (Activity) this.parentView.getContext();
  }

  static void resetCallbackState() {
  }

  private void onStopped() {
  }

  protected void onStateReset() {
  }

  /**
   * Called by surfaceCallback on every surface format or size change; it does nothing here, so
   * subclasses override it to react.
   */
  public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }
}
