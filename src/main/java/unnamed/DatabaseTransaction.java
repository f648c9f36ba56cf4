/*
 * Pass-through to SQLiteDatabase transactions: call begin, mark successful once the work is done,
 * then always end; ending without the mark rolls the work back.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

/** A transaction on the app's database. */
public final class DatabaseTransaction {
    private final SQLiteDatabase database;

    DatabaseTransaction(SQLiteDatabase database) {
        this.database = database;
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }
}
