/*
 * Reflection-based SQLite store for AppDatabase. onCreate makes a table per entity class. save
 * upserts a row built from the entity's fields and writes the row id back. The queries select
 * under alias T and rebuild entities field by field. One column list drives both writing and
 * reading, so an entity's fields and its table must stay in step.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.query.WhereCondition;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's database, on Android's SQLite: a table an entity class, named after it, with a column
 * for each field that is neither static nor transient; "id" is the key.
 */
public class DaoSession extends SQLiteOpenHelper implements AppDatabase {
    /**
     * Only these classes get tables, and onCreate runs only when stb.db is first made.
     */
    private static final Class<?>[] ENTITIES = {DbUpdate.class, DbUpdateNews.class, UpdateSettings.class};

    public DaoSession(Context context) {
        super(context, "stb.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class<?> entity : ENTITIES) {
            // For example, DbUpdate gives CREATE TABLE DbUpdate (id INTEGER PRIMARY KEY,
            // version_id INTEGER, version_name TEXT, flavor TEXT, ...).
            StringBuilder sql = new StringBuilder("CREATE TABLE ").append(entity.getSimpleName()).append(" (id INTEGER PRIMARY KEY");
            for (Field field : columns(entity)) {
                if (!"id".equals(field.getName())) {
                    // String fields become TEXT and every other type INTEGER, Boolean and long
                    // included.
                    sql.append(", ").append(field.getName()).append(field.getType() == String.class ? " TEXT" : " INTEGER");
                }
            }
            db.execSQL(sql.append(')').toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            // Drops static, transient and synthetic fields, so the transient link fields of
            // DbUpdateNews get no column.
            if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    @Override
    public void save(Object entity) {
        try {
            ContentValues values = new ContentValues();
            Field idField = null;
            for (Field field : columns(entity.getClass())) {
                // Every column field is read, id included, so a null id lets SQLite choose a new
                // key while a set id targets the row with that key.
                Object value = field.get(entity);
                String name = field.getName();
                if ("id".equals(name)) {
                    idField = field;
                }
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    // A Boolean is bound as 1 or 0; other numbers widen to long, so int 42 is
                    // stored as 42.
                    values.put(name, (Boolean) value);
                } else if (value instanceof Number) {
                    values.put(name, ((Number) value).longValue());
                } else {
                    values.put(name, value.toString());
                }
            }
            // CONFLICT_REPLACE deletes a row with the same id before inserting, which gives the
            // upsert; the returned row id is the key.
            long id = getWritableDatabase().insertWithOnConflict(entity.getClass().getSimpleName(), null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
            // Writing the key back means a later save of the same object replaces its row instead
            // of adding one.
            idField.set(entity, id);
        } catch (ReflectiveOperationException e) {
            throw new DaoException(e);
        }
    }

    @Override
    public <T> T load(Class<T> type, Long id) {
        List<T> found = query(type, "id = ?", new String[]{String.valueOf(id)});
        return found.isEmpty() ? null : found.get(0);
    }

    @Override
    public void deleteAll(List entities) {
        for (Object entity : entities) {
            try {
                Field idField = entity.getClass().getDeclaredField("id");
                idField.setAccessible(true);
                // The table and id come from the entity's class and its id field; a class with no
                // field named id throws DaoException.
                getWritableDatabase().delete(entity.getClass().getSimpleName(), "id = ?",
                        new String[]{String.valueOf(idField.get(entity))});
            } catch (ReflectiveOperationException e) {
                throw new DaoException(e);
            }
        }
    }

    /** The first entity that meets all conditions, or null. */
    public <T> T querySingle(Class<T> type, WhereCondition... conditions) {
        List<T> found = queryList(type, conditions);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The entities that meet all conditions. */
    public <T> List<T> queryList(Class<T> type, WhereCondition... conditions) {
        StringBuilder where = new StringBuilder();
        List<Object> values = new ArrayList<>();
        for (WhereCondition condition : conditions) {
            // Conditions are joined with AND; with none, where stays empty and query reads every
            // row.
            if (where.length() > 0) {
                where.append(" AND ");
            }
            // Alias T matches the " T" that query puts after the table name, so the column
            // prefixes that greenDAO writes resolve.
            condition.appendTo(where, "T");
            condition.appendValuesTo(values);
        }
        String[] args = new String[values.size()];
        for (int i = 0; i < args.length; i++) {
            // Every bind value becomes text, so an Integer 3 is bound as "3".
            args[i] = String.valueOf(values.get(i));
        }
        return query(type, where.toString(), args);
    }

    private <T> List<T> query(Class<T> type, String where, String[] args) {
        List<T> found = new ArrayList<>();
        String sql = "SELECT * FROM " + type.getSimpleName() + " T" + (where.isEmpty() ? "" : " WHERE " + where);
        List<Field> columns = columns(type);
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                T entity = type.getDeclaredConstructor().newInstance();
                for (Field field : columns) {
                    // getColumnIndexOrThrow throws IllegalArgumentException for a field that has
                    // no column.
                    int index = cursor.getColumnIndexOrThrow(field.getName());
                    // A NULL column leaves the field at its default, null for Long and 0 for int.
                    if (!cursor.isNull(index)) {
                        field.set(entity, read(cursor, index, field.getType()));
                    }
                }
                found.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new DaoException(e);
        }
        return found;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        return cursor.getLong(index);
    }

    public QueryBuilder getQueryBuilder() {
        return new QueryBuilder(getWritableDatabase());
    }
}
