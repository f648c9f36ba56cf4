/*
 * Wraps one SQLiteDatabase and hands out a new DatabaseTransaction over it on every getTransaction
 * call.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

public final class QueryBuilder {
    private final SQLiteDatabase database;

    QueryBuilder(SQLiteDatabase database) {
        this.database = database;
    }

    public DatabaseTransaction getTransaction() {
        return new DatabaseTransaction(database);
    }
}
