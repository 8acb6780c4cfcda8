// A small stand-in for the ActiveAndroid ORM, written for this app: the table of one model
// class, read from its @Table and @Column annotations, and the SQL that stores and loads rows.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TableInfo {
    private static final Map<Class<?>, TableInfo> sInfos = new HashMap<>();

    private final Class<? extends Model> mType;
    private final String mName;
    private final String mIdName;
    private final List<Field> mFields = new ArrayList<>();
    private volatile boolean mCreated;

    private TableInfo(Class<? extends Model> type) {
        Table table = type.getAnnotation(Table.class);
        if (table == null) {
            throw new IllegalArgumentException(type.getName() + " has no @Table");
        }
        mType = type;
        mName = table.name();
        mIdName = table.id();
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        for (Class<?> c : chain) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    mFields.add(field);
                }
            }
        }
    }

    static synchronized void reset() {
        sInfos.clear();
    }

    private static synchronized TableInfo info(Class<? extends Model> type) {
        TableInfo info = sInfos.get(type);
        if (info == null) {
            info = new TableInfo(type);
            sInfos.put(type, info);
        }
        return info;
    }

    /** The table of a model class; it is created in the database on first use. */
    public static TableInfo get(Class<? extends Model> type) {
        // ActiveAndroid itself does not create tables here on first use; it creates every model's
        // table when its database helper opens the database.
        TableInfo info = info(type);
        if (!info.mCreated) {
            info.create(ActiveAndroid.getDatabase(), new HashSet<Class<?>>());
        }
        return info;
    }

    public String getName() {
        return mName;
    }

    String getIdName() {
        return mIdName;
    }

    private void create(SQLiteDatabase db, Set<Class<?>> visiting) {
        if (!visiting.add(mType)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mName)
                .append(" (").append(mIdName).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : mFields) {
            Column column = field.getAnnotation(Column.class);
            sql.append(", ").append(column.name()).append(' ');
            Class<?> t = field.getType();
            if (Model.class.isAssignableFrom(t)) {
                TableInfo parent = info(t.asSubclass(Model.class));
                if (!parent.mCreated) {
                    parent.create(db, visiting);
                }
                sql.append("INTEGER REFERENCES ").append(parent.mName).append('(').append(parent.mIdName).append(')');
                if (column.onDelete() != Column.ForeignKeyAction.NO_ACTION) {
                    sql.append(" ON DELETE ").append(column.onDelete().name().replace('_', ' '));
                }
            } else if (t == String.class) {
                sql.append("TEXT");
            } else if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                    || t == boolean.class || t == Boolean.class) {
                sql.append("INTEGER");
            } else if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
                sql.append("REAL");
            } else {
                // ActiveAndroid also stores enums, byte arrays and types with a registered
                // TypeSerializer, but these are refused here.
                throw new IllegalArgumentException("Unsupported column type " + t.getName() + " in " + mType.getName());
            }
        }
        db.execSQL(sql.append(')').toString());
        // A table made inside a transaction is gone again if that transaction rolls back.
        mCreated = !db.inTransaction();
    }

    /** A value as SQLite stores it: Long, Double, String or null. A model is its id. */
    static Object toSql(Object value) {
        if (value instanceof Model) {
            return ((Model) value).getId();
        } else if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        } else if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        } else if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        return value == null ? null : value.toString();
    }

    private static void bind(SQLiteProgram program, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            Object value = toSql(args[i]);
            if (value == null) {
                program.bindNull(i + 1);
            } else if (value instanceof Long) {
                program.bindLong(i + 1, (Long) value);
            } else if (value instanceof Double) {
                program.bindDouble(i + 1, (Double) value);
            } else {
                program.bindString(i + 1, (String) value);
            }
        }
    }

    ContentValues values(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : mFields) {
                String name = field.getAnnotation(Column.class).name();
                Object value = toSql(field.get(model));
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Long) {
                    values.put(name, (Long) value);
                } else if (value instanceof Double) {
                    values.put(name, (Double) value);
                } else {
                    values.put(name, (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    /** Runs an UPDATE or DELETE with bound arguments. */
    public static void execute(String sql, Object[] args) {
        SQLiteStatement statement = ActiveAndroid.getDatabase().compileStatement(sql);
        try {
            bind(statement, args);
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    /**
     * Runs a SELECT over the table of type with bound arguments and builds its rows. Foreign keys
     * are loaded as their rows; known, if given, stands for its own row.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Model> List<T> query(Class<? extends Model> type, String sql, Object[] args, Model known) {
        Map<String, Model> loaded = new HashMap<>();
        if (known != null) {
            loaded.put(known.getClass().getName() + '#' + known.getId(), known);
        }
        return (List<T>) get(type).rows(ActiveAndroid.getDatabase(), sql, args, loaded);
    }

    private List<Model> rows(SQLiteDatabase db, String sql, final Object[] args, Map<String, Model> loaded) {
        Cursor cursor = db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver driver, String table, SQLiteQuery query) {
                bind(query, args);
                return new SQLiteCursor(driver, table, query);
            }
        }, sql, null, null);
        List<Model> rows = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                rows.add(load(db, cursor, loaded));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    private Model load(SQLiteDatabase db, Cursor cursor, Map<String, Model> loaded) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow(mIdName));
        String key = mType.getName() + '#' + id;
        // Within one query, a row already built is returned as it stands. ActiveAndroid instead
        // keeps models in a global cache across queries and refills them from each cursor.
        Model model = loaded.get(key);
        if (model != null) {
            return model;
        }
        try {
            Constructor<? extends Model> constructor = mType.getDeclaredConstructor();
            constructor.setAccessible(true);
            model = constructor.newInstance();
            model.setId(id);
            loaded.put(key, model);
            for (Field field : mFields) {
                int i = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
                Class<?> t = field.getType();
                if (cursor.isNull(i)) {
                    if (!t.isPrimitive()) {
                        field.set(model, null);
                    }
                } else if (t == String.class) {
                    field.set(model, cursor.getString(i));
                } else if (t == int.class || t == Integer.class) {
                    field.set(model, cursor.getInt(i));
                } else if (t == long.class || t == Long.class) {
                    field.set(model, cursor.getLong(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    field.set(model, cursor.getLong(i) != 0);
                } else if (t == double.class || t == Double.class) {
                    field.set(model, cursor.getDouble(i));
                } else if (t == float.class || t == Float.class) {
                    field.set(model, cursor.getFloat(i));
                } else {
                    field.set(model, info(t.asSubclass(Model.class)).byId(db, cursor.getLong(i), loaded));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return model;
    }

    private Model byId(SQLiteDatabase db, long id, Map<String, Model> loaded) {
        Model model = loaded.get(mType.getName() + '#' + id);
        if (model != null) {
            return model;
        }
        List<Model> rows = rows(db, "SELECT * FROM " + mName + " WHERE " + mIdName + " = ?", new Object[] {id}, loaded);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
