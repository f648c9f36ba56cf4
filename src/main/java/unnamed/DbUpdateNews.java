/*
 * Only the four non-transient fields get columns in DaoSession.
 */
package unnamed;

/** The news of a saved version, in one language. */
public class DbUpdateNews {
    Long id;
    Long updateId;
    String lang;
    String text;
    transient DbUpdate dbUpdate;
    transient Long dbUpdate__resolvedKey;
}
