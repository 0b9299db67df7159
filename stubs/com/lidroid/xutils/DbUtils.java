// REPLACEMENT for xUtils 2 (com.lidroid.xutils, not served): a small working version with the members the app calls.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.Table;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Replacement for xUtils 2's DbUtils (the library is not served): a small ORM over Android's
 * SQLite with the members this app calls. A model's table is created on its first save; reads of
 * a table that does not exist yet answer null, and deletes and updates of it do nothing, as in
 * xUtils. Values always go to SQLite as parameters. As in xUtils:
 * - save inserts and leaves the entity's id as it was; saveOrUpdate updates the row of an entity
 *   whose id is set (not 0) and otherwise inserts it and sets its id;
 * - update, delete work on the row with the entity's id (an unset id throws DbException);
 *   update with column names writes only those columns;
 * - findFirst/findAll return entities built from the rows (findAll: an empty list for no rows).
 * One instance per database file, shared by all callers (create).
 */
public class DbUtils {

    private static final Map<String, DbUtils> s_daoMap = new HashMap<String, DbUtils>();

    private final SQLiteDatabase m_database;
    private final Set<String> m_tables = Collections.synchronizedSet(new HashSet<String>());

    private DbUtils(SQLiteDatabase database) {
        m_database = database;
    }

    public static DbUtils create(Context context, String dbName) {
        String path = context.getDatabasePath(dbName).getPath();
        synchronized (s_daoMap) {
            DbUtils dao = s_daoMap.get(path);
            if (dao == null || !dao.m_database.isOpen()) {
                dao = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
                s_daoMap.put(path, dao);
            }
            return dao;
        }
    }

    // ---------------------------------------------------------------- queries

    public <T> T findFirst(Selector selector) throws DbException {
        if (!m_tableIsExist(selector.getEntityType())) return null;
        List<T> list = m_query(selector.limit(1));
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        if (!m_tableIsExist(selector.getEntityType())) return null;
        return m_query(selector);
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> m_query(Selector selector) throws DbException {
        Class<T> type = (Class<T>) selector.getEntityType();
        Table table = Table.get(type);
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = m_database.rawQuery(selector.toString(), selector.getBindArgs());
            while (cursor.moveToNext()) {
                result.add(table.readEntity(type, cursor));
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    // ---------------------------------------------------------------- writes

    public void save(Object entity) throws DbException {
        m_insert(entity);
    }

    /**
     * Unlike xUtils 2, whose DbUtils takes its write lock (or, when transactions are allowed, a
     * transaction) around saveAll and its other writes, this stub runs each insert on its own,
     * with no lock or transaction around the batch.
     */
    public void saveAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) return;
        for (Object entity : entities) {
            m_insert(entity);
        }
    }

    public void saveOrUpdate(Object entity) throws DbException {
        Table table = Table.get(entity.getClass());
        m_createTableIfNotExist(table);
        if (table.getIdValue(entity) != null) {
            m_update(table, entity);
        } else {
            table.setIdValue(entity, m_insert(entity));
        }
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) return;
        for (Object entity : entities) {
            saveOrUpdate(entity);
        }
    }

    public void update(Object entity, String... updateColumnNames) throws DbException {
        if (!m_tableIsExist(entity.getClass())) return;
        m_update(Table.get(entity.getClass()), entity, updateColumnNames);
    }

    public void updateAll(List<?> entities, String... updateColumnNames) throws DbException {
        if (entities == null || entities.isEmpty() || !m_tableIsExist(entities.get(0).getClass())) return;
        for (Object entity : entities) {
            m_update(Table.get(entity.getClass()), entity, updateColumnNames);
        }
    }

    public void delete(Object entity) throws DbException {
        if (!m_tableIsExist(entity.getClass())) return;
        Table table = Table.get(entity.getClass());
        m_exec("DELETE FROM \"" + table.tableName + "\" WHERE \"" + table.idColumn + "\" = ?",
                new Object[]{m_requireId(table, entity)});
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        if (!m_tableIsExist(entityType)) return;
        String sql = "DELETE FROM \"" + Table.getTableName(entityType) + "\"";
        Object[] args = new Object[0];
        if (whereBuilder != null && whereBuilder.toString().length() > 0) {
            sql += " WHERE " + whereBuilder;
            args = whereBuilder.getBindArgs().toArray();
        }
        m_exec(sql, args);
    }

    public void deleteAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty() || !m_tableIsExist(entities.get(0).getClass())) return;
        for (Object entity : entities) {
            delete(entity);
        }
    }

    public void execNonQuery(String sql) throws DbException {
        try {
            m_database.execSQL(sql);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Inserts every column (not the AUTOINCREMENT key) and returns the new row id. */
    private long m_insert(Object entity) throws DbException {
        Table table = Table.get(entity.getClass());
        m_createTableIfNotExist(table);
        StringBuilder cols = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        for (String column : table.columns.keySet()) {
            if (args.size() > 0) {
                cols.append(",");
                marks.append(",");
            }
            cols.append("\"").append(column).append("\"");
            marks.append("?");
            args.add(table.getColumnValue(entity, column));
        }
        String sql = args.isEmpty()
                ? "INSERT INTO \"" + table.tableName + "\" DEFAULT VALUES"
                : "INSERT INTO \"" + table.tableName + "\" (" + cols + ") VALUES (" + marks + ")";
        SQLiteStatement statement = null;
        try {
            statement = m_database.compileStatement(sql);
            for (int i = 0; i < args.size(); i++) {
                DatabaseUtils.bindObjectToProgram(statement, i + 1, args.get(i));
            }
            return statement.executeInsert();
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            if (statement != null) statement.close();
        }
    }

    private void m_update(Table table, Object entity, String... updateColumnNames) throws DbException {
        Set<String> only = updateColumnNames == null || updateColumnNames.length == 0
                ? null : new HashSet<String>(java.util.Arrays.asList(updateColumnNames));
        StringBuilder sql = new StringBuilder("UPDATE \"").append(table.tableName).append("\" SET ");
        List<Object> args = new ArrayList<Object>();
        for (String column : table.columns.keySet()) {
            if (only != null && !only.contains(column)) continue;
            sql.append(args.isEmpty() ? "" : ",").append("\"").append(column).append("\" = ?");
            args.add(table.getColumnValue(entity, column));
        }
        if (args.isEmpty()) return;
        sql.append(" WHERE \"").append(table.idColumn).append("\" = ?");
        args.add(m_requireId(table, entity));
        m_exec(sql.toString(), args.toArray());
    }

    private static Long m_requireId(Table table, Object entity) throws DbException {
        Long id = table.getIdValue(entity);
        if (id == null) {
            throw new DbException("this entity[" + entity.getClass() + "]'s id value is null");
        }
        return id;
    }

    private void m_exec(String sql, Object[] args) throws DbException {
        try {
            m_database.execSQL(sql, args);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private boolean m_tableIsExist(Class<?> entityType) throws DbException {
        String name = Table.getTableName(entityType);
        if (m_tables.contains(name)) return true;
        Cursor cursor = null;
        try {
            cursor = m_database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{name});
            if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                m_tables.add(name);
                return true;
            }
            return false;
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    private void m_createTableIfNotExist(Table table) throws DbException {
        if (m_tables.contains(table.tableName)) return;
        execNonQuery(table.createTableSql());
        m_tables.add(table.tableName);
    }
}
