/*
 * Minimal entity store: save as an upsert that writes the key back, load by id, and deletion of a
 * list of entities.
 */
package unnamed;

import java.util.List;

/** The app's database of entities. */
public interface AppDatabase {
    /** Inserts or replaces the entity, which then holds its id. */
    void save(Object entity);

    /** The entity with the id, or null. */
    <T> T load(Class<T> type, Long id);

    void deleteAll(List entities);
}
