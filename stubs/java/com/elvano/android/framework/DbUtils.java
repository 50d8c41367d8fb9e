/*
 * Stand-in for the maker's framework (com.elvano.android.framework): entities stored in Android's
 * SQLite. One table per class, one column per field, named as the field; the key is the field
 * marked @Id, else the field named "id". A numeric key of 0 is given by the database on insert.
 * Values are bound as parameters.
 */
package com.elvano.android.framework;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvano.android.framework.db.annotation.Id;
import com.elvano.android.framework.db.sqlite.Selector;
import com.elvano.android.framework.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {

    private final SQLiteDatabase db;
    private final Set<Class<?>> created = new HashSet<Class<?>>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    public synchronized <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query(selector, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, 0);
    }

    public synchronized void saveOrUpdate(Object entity) throws DbException {
        try {
            Class<?> type = entity.getClass();
            Field key = table(type);
            ContentValues values = new ContentValues();
            for (Field f : columns(type)) {
                Object v = f.get(entity);
                if (v == null) {
                    values.putNull(f.getName());
                } else if (v instanceof Boolean) {
                    values.put(f.getName(), (Boolean) v ? 1 : 0);
                } else if (v instanceof Integer || v instanceof Long) {
                    values.put(f.getName(), ((Number) v).longValue());
                } else if (v instanceof Number) {
                    values.put(f.getName(), ((Number) v).doubleValue());
                } else {
                    values.put(f.getName(), v.toString());
                }
            }
            if (isAutoKey(key) && ((Number) key.get(entity)).longValue() == 0) {
                values.remove(key.getName());
                long row = db.insertOrThrow(name(type), null, values);
                if (key.getType() == int.class) {
                    key.setInt(entity, (int) row);
                } else {
                    key.setLong(entity, row);
                }
            } else {
                db.insertWithOnConflict(name(type), null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public synchronized void saveOrUpdateAll(List<?> entities) throws DbException {
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                saveOrUpdate(entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void delete(Object entity) throws DbException {
        try {
            Field key = table(entity.getClass());
            db.delete(name(entity.getClass()), key.getName() + " = ?",
                    new String[]{String.valueOf(key.get(entity))});
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, int limit) throws DbException {
        Class<?> type = selector.getEntityType();
        List<T> list = new ArrayList<T>();
        Cursor cursor = null;
        try {
            table(type);
            cursor = db.rawQuery("SELECT * FROM " + name(type) + selector.toSql(limit), selector.getArgs());
            while (cursor.moveToNext()) {
                Object entity = type.getDeclaredConstructor().newInstance();
                for (Field f : columns(type)) {
                    int i = cursor.getColumnIndex(f.getName());
                    if (i < 0 || cursor.isNull(i)) {
                        continue;
                    }
                    Class<?> c = f.getType();
                    if (c == int.class || c == Integer.class) {
                        f.set(entity, cursor.getInt(i));
                    } else if (c == long.class || c == Long.class) {
                        f.set(entity, cursor.getLong(i));
                    } else if (c == boolean.class || c == Boolean.class) {
                        f.set(entity, cursor.getInt(i) != 0);
                    } else if (c == double.class || c == Double.class) {
                        f.set(entity, cursor.getDouble(i));
                    } else if (c == float.class || c == Float.class) {
                        f.set(entity, cursor.getFloat(i));
                    } else {
                        f.set(entity, cursor.getString(i));
                    }
                }
                list.add((T) entity);
            }
            return list;
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Creates the class's table once and returns its key field. */
    private Field table(Class<?> type) throws DbException {
        Field key = null;
        StringBuilder sql = new StringBuilder();
        for (Field f : columns(type)) {
            if (f.isAnnotationPresent(Id.class) || (key == null && "id".equals(f.getName()))) {
                key = f;
            }
        }
        if (key == null) {
            throw new DbException(new IllegalArgumentException("no key in " + type.getName()));
        }
        if (created.add(type)) {
            for (Field f : columns(type)) {
                sql.append(sql.length() == 0 ? "" : ", ").append(f.getName()).append(' ').append(sqlType(f.getType()));
                if (f.equals(key)) {
                    sql.append(isAutoKey(key) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                }
            }
            db.execSQL("CREATE TABLE IF NOT EXISTS " + name(type) + " (" + sql + ")");
        }
        return key;
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> list = new ArrayList<Field>();
        for (Field f : type.getDeclaredFields()) {
            int m = f.getModifiers();
            if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static boolean isAutoKey(Field key) {
        return key.getType() == int.class || key.getType() == long.class;
    }

    private static String sqlType(Class<?> c) {
        if (c == int.class || c == long.class || c == boolean.class
                || c == Integer.class || c == Long.class || c == Boolean.class) {
            return "INTEGER";
        }
        if (c == double.class || c == float.class || c == Double.class || c == Float.class) {
            return "REAL";
        }
        return "TEXT";
    }

    private static String name(Class<?> type) {
        return type.getName().replace('.', '_');
    }
}
