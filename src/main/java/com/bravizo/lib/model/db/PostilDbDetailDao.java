/*
 * Maps PostilDbDetail objects to and from the SQLite table t_postil_detail through greenDAO's
 * AbstractDao. The ordinals in Properties fix the column order. createTable declares the columns
 * in that order, bindValues writes property n to statement index n+1, and readEntity reads
 * property n from cursor column offset+n. Nullable fields are skipped when null so that they stay
 * SQL NULL. The primitive local state is always bound and is read without a null check. After an
 * insert, the generated row id is copied into m_id, which makes the entity updatable by key.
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
 * DAO for table "t_postil_detail".
 */
public class PostilDbDetailDao extends AbstractDao<PostilDbDetail, Long> {

    /**
     * This name is repeated inside the quoted SQL of createTable and dropTable, so a rename has to
     * change all three.
     */
    public static final String TABLENAME = "t_postil_detail";

    /**
     * Properties of entity PostilDbDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Several columns are named differently from their fields. For example, m_token is stored
         * in "token", m_UpdataTime in "updataTime" and m_createTime in "createTime", so raw SQL
         * has to use the column names.
         */
        public final static Property M_id = new Property(0, Long.class, "m_id", true, "_id");
        public final static Property M_token = new Property(1, String.class, "m_token", false, "token");
        public final static Property P_code = new Property(2, String.class, "p_code", false, "p_code");
        public final static Property Db_id = new Property(3, String.class, "db_id", false, "db_id");
        public final static Property Page = new Property(4, String.class, "page", false, "page");
        public final static Property M_color = new Property(5, String.class, "m_color", false, "color");
        public final static Property M_opacity = new Property(6, String.class, "m_opacity", false, "opacity");
        public final static Property M_type = new Property(7, String.class, "m_type", false, "type");
        public final static Property M_rect = new Property(8, String.class, "m_rect", false, "rect");
        /**
         * This is the only property typed int rather than a nullable wrapper, which is why its
         * column is declared NOT NULL and is bound without a null check.
         */
        public final static Property M_local_state = new Property(9, int.class, "m_local_state", false, "local_state");
        public final static Property M_UpdataTime = new Property(10, String.class, "m_UpdataTime", false, "updataTime");
        public final static Property M_createTime = new Property(11, String.class, "m_createTime", false, "createTime");
        /**
         * sw is an Integer stored in an INTEGER column, so it is bound with bindLong and read back
         * with getInt.
         */
        public final static Property Sw = new Property(12, Integer.class, "sw", false, "sw");
    }


    public PostilDbDetailDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * This constructor also links the DAO to the DaoSession of this package.
     */
    public PostilDbDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The trailing space keeps the keyword apart from the quoted table name. When ifNotExists
        // is false, creating the table a second time raises an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NULL bound to the AUTOINCREMENT _id makes SQLite assign a key. local_state is NOT NULL,
        // which the always-bound primitive satisfies, and every other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"t_postil_detail\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: m_id
                "\"token\" TEXT," + // 1: m_token
                "\"p_code\" TEXT," + // 2: p_code
                "\"db_id\" TEXT," + // 3: db_id
                "\"page\" TEXT," + // 4: page
                "\"color\" TEXT," + // 5: m_color
                "\"opacity\" TEXT," + // 6: m_opacity
                "\"type\" TEXT," + // 7: m_type
                "\"rect\" TEXT," + // 8: m_rect
                "\"local_state\" INTEGER NOT NULL ," + // 9: m_local_state
                "\"updataTime\" TEXT," + // 10: m_UpdataTime
                "\"createTime\" TEXT," + // 11: m_createTime
                "\"sw\" INTEGER);"); // 12: sw
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false the statement is DROP TABLE "t_postil_detail", which errors when the
        // table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"t_postil_detail\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PostilDbDetail entity) {
        // The statement is reused between entities, and null fields below are left unbound.
        // Clearing first makes each skipped index NULL instead of a value left over from the
        // previous entity.
        stmt.clearBindings();
 
        // A null m_id leaves index 1 as NULL, so the insert receives a generated key.
        Long m_id = entity.getM_id();
        if (m_id != null) {
            stmt.bindLong(1, m_id);
        }
 
        String m_token = entity.getM_token();
        if (m_token != null) {
            stmt.bindString(2, m_token);
        }
 
        String p_code = entity.getP_code();
        if (p_code != null) {
            stmt.bindString(3, p_code);
        }
 
        String db_id = entity.getDb_id();
        if (db_id != null) {
            stmt.bindString(4, db_id);
        }
 
        String page = entity.getPage();
        if (page != null) {
            stmt.bindString(5, page);
        }
 
        String m_color = entity.getM_color();
        if (m_color != null) {
            stmt.bindString(6, m_color);
        }
 
        String m_opacity = entity.getM_opacity();
        if (m_opacity != null) {
            stmt.bindString(7, m_opacity);
        }
 
        String m_type = entity.getM_type();
        if (m_type != null) {
            stmt.bindString(8, m_type);
        }
 
        String m_rect = entity.getM_rect();
        if (m_rect != null) {
            stmt.bindString(9, m_rect);
        }
        // There is no null check because the field is a primitive int. Index 10 is always written,
        // with 0 for a fresh object, which keeps the NOT NULL constraint satisfied.
        stmt.bindLong(10, entity.getM_local_state());
 
        String m_UpdataTime = entity.getM_UpdataTime();
        if (m_UpdataTime != null) {
            stmt.bindString(11, m_UpdataTime);
        }
 
        String m_createTime = entity.getM_createTime();
        if (m_createTime != null) {
            stmt.bindString(12, m_createTime);
        }
 
        // A null sw is skipped and stored as NULL. A non-null sw is widened to long for bindLong,
        // so a value of 5 is bound as 5L.
        Integer sw = entity.getSw();
        if (sw != null) {
            stmt.bindLong(13, sw);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PostilDbDetail entity) {
        // This is the same binding for Android's SQLiteStatement, and the index layout must stay
        // identical to the DatabaseStatement overload above.
        stmt.clearBindings();
 
        Long m_id = entity.getM_id();
        if (m_id != null) {
            stmt.bindLong(1, m_id);
        }
 
        String m_token = entity.getM_token();
        if (m_token != null) {
            stmt.bindString(2, m_token);
        }
 
        String p_code = entity.getP_code();
        if (p_code != null) {
            stmt.bindString(3, p_code);
        }
 
        String db_id = entity.getDb_id();
        if (db_id != null) {
            stmt.bindString(4, db_id);
        }
 
        String page = entity.getPage();
        if (page != null) {
            stmt.bindString(5, page);
        }
 
        String m_color = entity.getM_color();
        if (m_color != null) {
            stmt.bindString(6, m_color);
        }
 
        String m_opacity = entity.getM_opacity();
        if (m_opacity != null) {
            stmt.bindString(7, m_opacity);
        }
 
        String m_type = entity.getM_type();
        if (m_type != null) {
            stmt.bindString(8, m_type);
        }
 
        String m_rect = entity.getM_rect();
        if (m_rect != null) {
            stmt.bindString(9, m_rect);
        }
        // This mirrors the other overload: local_state is always bound at index 10.
        stmt.bindLong(10, entity.getM_local_state());
 
        String m_UpdataTime = entity.getM_UpdataTime();
        if (m_UpdataTime != null) {
            stmt.bindString(11, m_UpdataTime);
        }
 
        String m_createTime = entity.getM_createTime();
        if (m_createTime != null) {
            stmt.bindString(12, m_createTime);
        }
 
        Integer sw = entity.getSw();
        if (sw != null) {
            stmt.bindLong(13, sw);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset+0, and a NULL key is returned as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PostilDbDetail readEntity(Cursor cursor, int offset) {
        // The arguments follow the constructor's parameter order. The offset shifts every column,
        // so with offset 13 m_id comes from column 13 and sw from column 25.
        PostilDbDetail entity = new PostilDbDetail( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // m_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // m_token
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // p_code
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // db_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // page
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // m_color
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // m_opacity
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // m_type
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // m_rect
            cursor.getInt(offset + 9), // m_local_state
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // m_UpdataTime
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // m_createTime
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12) // sw
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PostilDbDetail entity, int offset) {
        // This refills an existing entity in place. m_areas is not touched, so a list already
        // attached to the entity survives the refresh.
        entity.setM_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setM_token(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setP_code(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDb_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setM_color(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setM_opacity(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setM_type(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setM_rect(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // local_state is read with getInt and no isNull guard, because the column is declared NOT
        // NULL.
        entity.setM_local_state(cursor.getInt(offset + 9));
        entity.setM_UpdataTime(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setM_createTime(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSw(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(PostilDbDetail entity, long rowId) {
        // Storing the row id here makes hasKey return true afterwards, so the entity can then be
        // updated or deleted by key.
        entity.setM_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PostilDbDetail entity) {
        // This method returns null for a null entity instead of dereferencing it.
        if(entity != null) {
            return entity.getM_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(PostilDbDetail entity) {
        // The entity must be non-null here, because the method dereferences it without a check.
        return entity.getM_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows greenDAO's update operations to rewrite rows by their _id.
        return true;
    }
    
}
