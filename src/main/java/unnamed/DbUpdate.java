/*
 * DaoSession uses the field names as column names; the field order matches DBUpdateDao's ordinals.
 */
package unnamed;

/** A version that the update server offered, saved. */
public class DbUpdate {
    Long id;
    int version_id;
    String version_name;
    String flavor;
    String platforms;
    long update_size;
    String hash;
    Boolean is_ignored;

    public Long getId() {
        return id;
    }
}
