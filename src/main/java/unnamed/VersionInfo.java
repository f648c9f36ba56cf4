/*
 * One version's server data, read through getters: id, name, flavor, platforms, size, hash and
 * news by language. The fields use snake_case names while the getters use camelCase. showUpdate
 * compares getVersionId to find the newest version.
 */
package unnamed;

import java.util.List;

/** A version that the update server offers. */
public final class VersionInfo {
    private int version_id;
    private String version_name;
    private String flavor;
    private List<String> platforms;
    private long update_size;
    private String hash;
    private List<NewsItem> news;

    public int getVersionId() {
        return version_id;
    }

    public String getVersionName() {
        return version_name;
    }

    public String getFlavor() {
        return flavor;
    }

    public List<String> getPlatforms() {
        return platforms;
    }

    public long getUpdateSize() {
        return update_size;
    }

    public String getHash() {
        return hash;
    }

    public List<NewsItem> getNews() {
        return news;
    }
}
