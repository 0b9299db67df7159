// REPLACEMENT for xUtils 2 (com.lidroid.xutils, not served): a small working version with the members the app calls.
package com.lidroid.xutils.db.table;

import android.database.Cursor;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replacement for xUtils 2's table mapping (the library is not served), used by DbUtils and
 * Selector. It maps a model class to its table the way xUtils did:
 * - table name from @Table(name), else the class name with '.' turned into '_';
 * - key: the field with @Id, else a field named "id" or "_id"; an int/long key is AUTOINCREMENT
 *   and 0 means "not saved yet";
 * - columns: every non-static field of the class and its superclasses that is neither @Transient
 *   nor java-transient and has a storable type (numbers, boolean, char, String, Date, byte[]),
 *   named by @Column(column), else by the field name. Fields of other types are not stored.
 * Booleans are stored as 1/0 and dates as milliseconds (INTEGER), as xUtils did.
 */
public final class Table {

    private static final Map<Class<?>, Table> s_tables = new ConcurrentHashMap<Class<?>, Table>();

    public final String tableName;
    public final Field id;
    public final String idColumn;
    /** Column name to field, without the key. */
    public final LinkedHashMap<String, Field> columns = new LinkedHashMap<String, Field>();

    private Table(Class<?> entityType) throws DbException {
        tableName = getTableName(entityType);
        Field idField = null;
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getAnnotation(Id.class) != null) {
                    idField = f;
                    break;
                }
            }
            if (idField != null) break;
        }
        for (Class<?> c = entityType; idField == null && c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if ("id".equals(f.getName()) || "_id".equals(f.getName())) {
                    idField = f;
                    break;
                }
            }
        }
        if (idField == null) {
            throw new DbException("the class[" + entityType + "] has no id field");
        }
        Class<?> idType = idField.getType();
        if (idType != int.class && idType != Integer.class && idType != long.class && idType != Long.class) {
            throw new DbException("the id of class[" + entityType + "] must be int or long");
        }
        idField.setAccessible(true);
        id = idField;
        idColumn = columnName(idField);

        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (f.equals(idField) || Modifier.isStatic(mod) || Modifier.isTransient(mod)
                        || f.getAnnotation(Transient.class) != null || dbType(f.getType()) == null) {
                    continue;
                }
                String name = columnName(f);
                if (!columns.containsKey(name) && !name.equals(idColumn)) {
                    f.setAccessible(true);
                    columns.put(name, f);
                }
            }
        }
    }

    public static Table get(Class<?> entityType) throws DbException {
        Table table = s_tables.get(entityType);
        if (table == null) {
            table = new Table(entityType);
            s_tables.put(entityType, table);
        }
        return table;
    }

    public static String getTableName(Class<?> entityType) {
        com.lidroid.xutils.db.annotation.Table t = entityType.getAnnotation(com.lidroid.xutils.db.annotation.Table.class);
        if (t == null || t.name().length() == 0) {
            return entityType.getName().replace('.', '_');
        }
        return t.name();
    }

    private static String columnName(Field f) {
        Column c = f.getAnnotation(Column.class);
        return c == null || c.column().length() == 0 ? f.getName() : c.column();
    }

    /** SQLite column type of a field type, or null if the type is not stored. */
    static String dbType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class || t == char.class || t == Character.class
                || Date.class.isAssignableFrom(t)) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == String.class) {
            return "TEXT";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    /** The value as it is stored: booleans as 1/0, dates as milliseconds, chars as their code. */
    public static Object toDbValue(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Character) {
            return (int) (Character) value;
        }
        return value;
    }

    public String createTableSql() {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName).append("\" ( \"")
                .append(idColumn).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            sb.append(", \"").append(e.getKey()).append("\" ").append(dbType(e.getValue().getType()));
        }
        return sb.append(" )").toString();
    }

    /** The key of a saved entity, or null when it is 0 (not saved yet). */
    public Long getIdValue(Object entity) throws DbException {
        Object v = get(id, entity);
        if (v == null || ((Number) v).longValue() == 0) {
            return null;
        }
        return ((Number) v).longValue();
    }

    public void setIdValue(Object entity, long value) throws DbException {
        try {
            if (id.getType() == int.class || id.getType() == Integer.class) {
                id.set(entity, (int) value);
            } else {
                id.set(entity, value);
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public Object getColumnValue(Object entity, String column) throws DbException {
        return toDbValue(get(columns.get(column), entity));
    }

    private static Object get(Field f, Object entity) throws DbException {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /** Builds an entity from the cursor's current row. */
    public <T> T readEntity(Class<T> entityType, Cursor cursor) throws DbException {
        try {
            java.lang.reflect.Constructor<T> ctor = entityType.getDeclaredConstructor();
            ctor.setAccessible(true);
            T entity = ctor.newInstance();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                String name = cursor.getColumnName(i);
                Field f = name.equals(idColumn) ? id : columns.get(name);
                if (f == null) continue;
                Object v = readValue(cursor, i, f.getType());
                if (v != null || !f.getType().isPrimitive()) {
                    f.set(entity, v);
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    private static Object readValue(Cursor c, int i, Class<?> t) {
        if (c.isNull(i)) return null;
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == byte.class || t == Byte.class) return (byte) c.getInt(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) == 1;
        if (t == char.class || t == Character.class) return (char) c.getInt(i);
        if (t == float.class || t == Float.class) return c.getFloat(i);
        if (t == double.class || t == Double.class) return c.getDouble(i);
        if (t == String.class) return c.getString(i);
        if (t == byte[].class) return c.getBlob(i);
        if (t == java.sql.Date.class) return new java.sql.Date(c.getLong(i));
        if (Date.class.isAssignableFrom(t)) return new Date(c.getLong(i));
        return null;
    }
}
