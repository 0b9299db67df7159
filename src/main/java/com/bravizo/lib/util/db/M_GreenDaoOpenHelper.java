/*
 * Opens the named database through greenDAO's OpenHelper and decides what happens when the stored
 * schema version differs from the code's. An upgrade hands M_MigrationHelper the two annotation
 * DAO classes plus callbacks that drop and recreate every table DaoMaster knows. A downgrade
 * instead discards all data by dropping and recreating every table.
 */
package com.bravizo.lib.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bravizo.lib.model.db.DaoMaster;
import com.bravizo.lib.model.db.PostilDBDao;
import com.bravizo.lib.model.db.PostilDbDetailDao;
import com.bravizo.lib.util.M_ZLog;

import org.greenrobot.greendao.database.Database;

public class M_GreenDaoOpenHelper extends DaoMaster.OpenHelper {

    public M_GreenDaoOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * 重写数据库更新的方法
     */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Logs both versions first, so a failing migration can be matched to the version pair that
        // triggered it.
        M_ZLog.i("greendao","oldVersion:"+oldVersion+",newVersion"+newVersion);
        // A migration failure is printed and rethrown, so the open fails and the version stays at
        // oldVersion.
        try {
            //迁移批注相关的两张表，保留其中的数据
            M_MigrationHelper.migrate(db, new M_MigrationHelper.ReCreateAllTableListener(){
                @Override
                public void onDropAllTables(Database db, boolean ifExists) {
                    DaoMaster.dropAllTables(db, ifExists);
                }

                @Override
                public void onCreateAllTables(Database db, boolean ifNotExists) {
                    DaoMaster.createAllTables(db, ifNotExists);
                }
            },PostilDBDao.class, PostilDbDetailDao.class);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * 重写数据库降级更新的方法：删除并重建所有表
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // wrap adapts the raw SQLiteDatabase to the greenDAO Database type that DaoMaster expects.
        // Passing true makes the drop tolerate absent tables and the create tolerate existing
        // ones.
        DaoMaster.dropAllTables(this.wrap(db),true);
        DaoMaster.createAllTables(this.wrap(db),true);
    }

}
