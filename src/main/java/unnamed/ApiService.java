/*
 * Builds the update server's two GET calls as ApiResult objects that have not run yet; the caller
 * runs execute. Every URL is the base from the update_server setting, read when the call is built,
 * plus one path segment and query parameters, and all calls share one HttpClient.
 */
package unnamed;

import okhttp3.HttpUrl;

/** The update server's API; its base URL is the setting update_server. */
public class ApiService {
    private final DataStore dataStore;
    private final HttpClient client = new HttpClient();

    public ApiService(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    /** GET updates: the versions that the server offers to this version of the app. */
    public ApiResult<UpdateResponse> checkForUpdates(int versionCode, String packageName, String screenSize, String flavor) {
        // For example, version 42 gives
        // <base>/updates?version=42&package=...&screen=...&flavor=..., in that order.
        return new ApiResult<>(client, url("updates").addQueryParameter("version", String.valueOf(versionCode))
                .addQueryParameter("package", packageName).addQueryParameter("screen", screenSize)
                .addQueryParameter("flavor", flavor).build(), UpdateResponse.class);
    }

    /** GET url: the download URL of the version with the hash. */
    public ApiResult<UpdateUrlResponse> getUpdateUrl(String hash) {
        return new ApiResult<>(client, url("url").addQueryParameter("hash", hash).build(), UpdateUrlResponse.class);
    }

    private HttpUrl.Builder url(String path) {
        // HttpUrl.get throws IllegalArgumentException when the setting is unset or is not an http
        // or https URL.
        return HttpUrl.get(dataStore.get("update_server", "")).newBuilder().addPathSegment(path);
    }
}
