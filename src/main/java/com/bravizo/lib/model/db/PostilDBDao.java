/*
 * Maps PostilDB objects to and from the SQLite table t_postil through greenDAO's AbstractDao.
 * Properties gives each field an ordinal and a column name, and createTable builds the columns in
 * that same order. On write, bindValues puts property n at statement index n+1. On read,
 * readEntity takes property n from cursor column offset+n. After an insert, updateKeyAfterInsert
 * copies the generated row id back into the entity, and from then on getKey and hasKey see it as a
 * stored row that can be updated.
 */
package com.bravizo.lib.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "t_postil".
 */
public class PostilDBDao extends AbstractDao<PostilDB, Long> {

    /**
     * This is the same table name that is hard-coded in the quoted SQL of createTable and
     * dropTable, so a rename has to change all three.
     */
    public static final String TABLENAME = "t_postil";

    /**
     * Properties of entity PostilDB.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property carries its ordinal, its Java field name and its SQL column name. Some
         * column names differ from the field names, for example m_token is stored in "token",
         * m_wholeJson in "whole_json" and m_version in "version". This ordinal is the primary key,
         * the only property flagged true.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property M_token = new Property(1, String.class, "m_token", false, "token");
        public final static Property P_code = new Property(2, String.class, "p_code", false, "p_code");
        public final static Property M_wholeJson = new Property(3, String.class, "m_wholeJson", false, "whole_json");
        public final static Property Page = new Property(4, String.class, "page", false, "page");
        public final static Property M_version = new Property(5, String.class, "m_version", false, "version");
    }


    public PostilDBDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * This constructor also links the DAO to the DaoSession, whose class lives in this package.
     */
    public PostilDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The trailing space keeps the table name apart from the keyword. When ifNotExists is true
        // the statement starts with CREATE TABLE IF NOT EXISTS "t_postil", and when it is false it
        // starts with CREATE TABLE "t_postil", which fails if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is an INTEGER PRIMARY KEY AUTOINCREMENT, so inserting a NULL id lets SQLite assign
        // the next key. Every other column is nullable TEXT.
        db.execSQL("CREATE TABLE " + constraint + "\"t_postil\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"token\" TEXT," + // 1: m_token
                "\"p_code\" TEXT," + // 2: p_code
                "\"whole_json\" TEXT," + // 3: m_wholeJson
                "\"page\" TEXT," + // 4: page
                "\"version\" TEXT);"); // 5: m_version
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false the statement is DROP TABLE "t_postil", which raises an error when
        // the table is absent. With true, an absent table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"t_postil\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PostilDB entity) {
        // Statements are reused across entities, and null fields below are skipped rather than
        // bound. Without this clear, a skipped index would keep the previous entity's value
        // instead of becoming NULL.
        stmt.clearBindings();
 
        // A null id leaves index 1 unbound, so it is NULL and the AUTOINCREMENT column receives a
        // generated key on insert.
        Long id = entity.getM_id();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String m_token = entity.getM_token();
        if (m_token != null) {
            stmt.bindString(2, m_token);
        }
 
        // Index 3 is the p_code column. This getter reads the same field as getPcode and
        // getM_p_code.
        String p_code = entity.getP_code();
        if (p_code != null) {
            stmt.bindString(3, p_code);
        }
 
        String m_wholeJson = entity.getM_wholeJson();
        if (m_wholeJson != null) {
            stmt.bindString(4, m_wholeJson);
        }
 
        // getM_page returns the same page field as getPage and fills index 5, the "page" column.
        String page = entity.getM_page();
        if (page != null) {
            stmt.bindString(5, page);
        }
 
        String m_version = entity.getM_version();
        if (m_version != null) {
            stmt.bindString(6, m_version);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PostilDB entity) {
        // This is the same binding for Android's own SQLiteStatement. Any column change must be
        // made in both bindValues overloads, or the two write paths will disagree.
        stmt.clearBindings();
 
        Long id = entity.getM_id();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String m_token = entity.getM_token();
        if (m_token != null) {
            stmt.bindString(2, m_token);
        }
 
        String p_code = entity.getP_code();
        if (p_code != null) {
            stmt.bindString(3, p_code);
        }
 
        String m_wholeJson = entity.getM_wholeJson();
        if (m_wholeJson != null) {
            stmt.bindString(4, m_wholeJson);
        }
 
        String page = entity.getM_page();
        if (page != null) {
            stmt.bindString(5, page);
        }
 
        String m_version = entity.getM_version();
        if (m_version != null) {
            stmt.bindString(6, m_version);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, at offset+0, and a NULL key is returned
        // as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PostilDB readEntity(Cursor cursor, int offset) {
        // The offset lets the entity's six columns start partway into a wider row. For example,
        // with offset 6 the id is read from column 6 and the version from column 11.
        PostilDB entity = new PostilDB( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // m_token
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // p_code
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // m_wholeJson
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // page
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // m_version
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PostilDB entity, int offset) {
        // This overload refills an existing object in place. Only the six column fields are
        // overwritten, so a details list already set on the entity is kept.
        entity.setM_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setM_token(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setP_code(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setM_wholeJson(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setM_page(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setM_version(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(PostilDB entity, long rowId) {
        // Writing the SQLite row id back is what makes hasKey true afterwards, so later update or
        // delete calls can address this row.
        entity.setM_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PostilDB entity) {
        // Unlike hasKey, this method accepts a null entity and returns null for it.
        if(entity != null) {
            return entity.getM_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(PostilDB entity) {
        // The entity must be non-null here, because it is dereferenced directly.
        return entity.getM_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows greenDAO to run update operations on these entities by their key.
        return true;
    }
    
}
