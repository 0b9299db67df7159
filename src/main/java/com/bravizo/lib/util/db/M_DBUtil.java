/*
 * Lazily builds one shared greenDAO DaoSession over a writable database opened through
 * M_GreenDaoOpenHelper, and one AsyncSession started from that same session. Both getters use
 * double-checked locking on the class object, and the volatile fields keep other threads from
 * seeing a half-built session.
 */
package com.bravizo.lib.util.db;

import android.database.sqlite.SQLiteDatabase;

import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.DaoMaster;
import com.bravizo.lib.model.db.DaoSession;

import org.greenrobot.greendao.async.AsyncSession;

/**
 * 数据库的基本操作类
 */

public class M_DBUtil {

    private static volatile DaoSession m_daoSession = null;
    private static volatile AsyncSession m_asyncSession = null;
    private static String DB_NAME = "doc88readerlib-db";

    /**
     * 获取DaoSession实例
     * DaoSession的创建（跟单列设计模式一样的---DaoMaster==》数据库信息类）
     */
    public static DaoSession getSessionInstance(){
        if (M_DBUtil.m_daoSession==null){
            synchronized (M_DBUtil.class){
                if (M_DBUtil.m_daoSession == null){
                    // Asking for the writable database is what makes the helper create, upgrade or
                    // downgrade the schema, so any migration runs on the first session request.
                    DaoMaster.OpenHelper devOpenHelper = new M_GreenDaoOpenHelper(M_AppContext.getAppctx(),DB_NAME,null);
                    SQLiteDatabase db = devOpenHelper.getWritableDatabase();
                    DaoMaster daoMaster = new DaoMaster(db);
                    m_daoSession= daoMaster.newSession();
                }
            }
        }
        return m_daoSession;
    }

    /**
     * 获取AsyncSession实例
     * 由DaoSession创建（AsyncSession中提供异步查询）
     */
    public static AsyncSession getAsyncSessionInstance(){
        if (M_DBUtil.m_asyncSession==null){
            synchronized (M_DBUtil.class){
                if (M_DBUtil.m_asyncSession == null){
                    if (M_DBUtil.m_daoSession==null){
                        // getSessionInstance locks the same class monitor that this thread already
                        // holds, and Java locks are reentrant, so this nested call does not
                        // deadlock.
                        m_daoSession = getSessionInstance();
                    }
                    m_asyncSession = m_daoSession.startAsyncSession();
                }
            }
        }
        return m_asyncSession;
    }
}
