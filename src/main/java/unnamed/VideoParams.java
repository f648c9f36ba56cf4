/*
 * A mutable holder of a player's video state. It holds the aspect mode, two width/height pairs,
 * the sample size and the sarNum/sarDen pair. It also holds the left and top margins, the fill,
 * mute and UDP proxy flags, the UDP address, and the source URL and headers. Most fields have a
 * getter and a setter. sarNum and sarDen can only be reset to 1. fillParent has only a getter, and
 * udpProxy and udpAddress have only setters. A new instance starts with every int at 0, every flag
 * false and every string null.
 */
package unnamed;

/** The video's geometry and the player's settings for it. */
public class VideoParams {
    private int aspectMode;
    private int width;
    private int height;
    private int videoWidth;
    private int videoHeight;
    private int sampleWidth;
    private int sampleHeight;
    /**
     * sarNum and sarDen both start at 0 and only become 1 through resetSarNum and resetSarDen, so
     * both resets must run before the pair is used as a ratio.
     */
    private int sarNum;
    private int sarDen;
    private int marginLeft;
    private int marginTop;
    private boolean fillParent;
    private boolean muted;
    private boolean udpProxy;
    private String udpAddress;
    private String sourceUrl;
    /**
     * The header text is kept as one string and is not parsed here.
     */
    private String sourceHeaders;

    public int getAspectMode() {
        return aspectMode;
    }

    public void setAspectMode(int aspectMode) {
        this.aspectMode = aspectMode;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getSampleWidth() {
        return sampleWidth;
    }

    public void setSampleWidth(int sampleWidth) {
        this.sampleWidth = sampleWidth;
    }

    public int getSampleHeight() {
        return sampleHeight;
    }

    public void setSampleHeight(int sampleHeight) {
        this.sampleHeight = sampleHeight;
    }

    public int getSarNum() {
        return sarNum;
    }

    public void resetSarNum() {
        // Both this and resetSarDen must run before the ratio reads 1:1.
        this.sarNum = 1;
    }

    public int getSarDen() {
        return sarDen;
    }

    public void resetSarDen() {
        this.sarDen = 1;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    /** The video covers the whole parent. */
    public boolean isFillParent() {
        return fillParent;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setUdpProxy(boolean udpProxy) {
        this.udpProxy = udpProxy;
    }

    public void setUdpAddress(String udpAddress) {
        this.udpAddress = udpAddress;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getSourceHeaders() {
        return sourceHeaders;
    }

    public void setSourceHeaders(String sourceHeaders) {
        this.sourceHeaders = sourceHeaders;
    }
}
