/*
 * Only the one-argument constructor stores a URL, under the options' empty key.
 */
package unnamed;

/** A data source with no URL yet, or the given one. */
public class DefaultDataSource extends DataSource {

    public DefaultDataSource() {
    }

    public DefaultDataSource(String url) {
        setUrl(url);
    }
}
