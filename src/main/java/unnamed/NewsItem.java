/*
 * One line of a version's news; showUpdate keeps only the items whose lang matches the checker's
 * language.
 */
package unnamed;

/** What a version brings, in one language. */
public final class NewsItem {
    private String lang;
    private String text;

    public String getLang() {
        return lang;
    }

    public String getText() {
        return text;
    }
}
