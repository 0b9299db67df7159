/*
 * Each DAO class becomes a DaoConfig that supplies its table name and column names. The backup of
 * table T is the temporary table T_TEMP, which lives in the temp schema and so is looked up in
 * sqlite_temp_master. The steps of migrate must run in order: backups have to exist before the
 * listener drops the tables, and the new tables have to exist before rows are copied back.
 */
package com.bravizo.lib.util.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.bravizo.lib.util.M_ZLog;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the rows of the given tables across a schema upgrade: each table is copied into a
 * temporary table, all tables are dropped and created again through the listener, and the
 * columns that still exist are copied back.
 */
public final class M_MigrationHelper {

    /**
     * The caller implements this to drop and create every table of the schema.
     */
    public interface ReCreateAllTableListener {
        void onCreateAllTables(Database db, boolean ifNotExists);

        void onDropAllTables(Database db, boolean ifExists);
    }

    private static final String SQLITE_MASTER = "sqlite_master";
    private static final String SQLITE_TEMP_MASTER = "sqlite_temp_master";

    @SafeVarargs
    public static void migrate(Database db, ReCreateAllTableListener listener, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        M_ZLog.log("M_MigrationHelper migrate start");
        m_generateTempTables(db, daoClasses);
        // Drops with ifExists true and then creates with ifNotExists false, so the create call
        // runs on a schema the drop call has just emptied.
        listener.onDropAllTables(db, true);
        listener.onCreateAllTables(db, false);
        m_restoreData(db, daoClasses);
        M_ZLog.log("M_MigrationHelper migrate end");
    }

    private static void m_generateTempTables(Database db, Class<? extends AbstractDao<?, ?>>[] daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            String tableName = new DaoConfig(db, daoClass).tablename;
            // A table absent from the old database, such as one for a new entity, has nothing to
            // back up.
            if (!m_isTableExists(db, false, tableName)) {
                continue;
            }
            String tempTableName = tableName + "_TEMP";
            // A leftover temp table of the same name is dropped first so that CREATE does not
            // fail.
            db.execSQL("DROP TABLE IF EXISTS \"" + tempTableName + "\";");
            // CREATE TABLE ... AS SELECT copies the rows and column names, but SQLite does not
            // carry over keys or constraints.
            db.execSQL("CREATE TEMPORARY TABLE \"" + tempTableName + "\" AS SELECT * FROM \"" + tableName + "\";");
        }
    }

    private static void m_restoreData(Database db, Class<? extends AbstractDao<?, ?>>[] daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig daoConfig = new DaoConfig(db, daoClass);
            String tableName = daoConfig.tablename;
            String tempTableName = tableName + "_TEMP";
            // No backup means the table is new, so there is nothing to restore.
            if (!m_isTableExists(db, true, tempTableName)) {
                continue;
            }
            // Only the columns both in the old table and in the new schema are copied back.
            List<String> oldColumns = m_getColumns(db, tempTableName);
            List<String> columns = new ArrayList<>();
            // Only columns in both the backup and the new properties are copied. For example, old
            // columns A, B, C and new properties A, C, D copy A and C. B is dropped, and D takes
            // whatever the new schema gives it.
            for (int j = 0; j < daoConfig.properties.length; j++) {
                String columnName = daoConfig.properties[j].columnName;
                if (oldColumns.contains(columnName)) {
                    columns.add("\"" + columnName + "\"");
                }
            }
            if (columns.size() > 0) {
                String columnSQL = TextUtils.join(",", columns);
                // REPLACE INTO overwrites a row that conflicts on a unique key instead of
                // aborting.
                db.execSQL("REPLACE INTO \"" + tableName + "\" (" + columnSQL + ") SELECT " + columnSQL + " FROM \"" + tempTableName + "\";");
            }
            // The backup is dropped even when no column matched; in that case the table's rows are
            // not restored.
            db.execSQL("DROP TABLE \"" + tempTableName + "\"");
        }
    }

    private static boolean m_isTableExists(Database db, boolean isTemp, String tableName) {
        // The type and name are bound parameters; only the master table name is concatenated.
        String sql = "SELECT COUNT(*) FROM " + (isTemp ? SQLITE_TEMP_MASTER : SQLITE_MASTER) + " WHERE type = ? AND name = ?";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{"table", tableName});
            return cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static List<String> m_getColumns(Database db, String tableName) {
        List<String> columns = new ArrayList<>();
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows but still exposes the column names.
            cursor = db.rawQuery("SELECT * FROM \"" + tableName + "\" LIMIT 0", null);
            if (cursor != null) {
                for (String name : cursor.getColumnNames()) {
                    columns.add(name);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return columns;
    }
}
