/*
 * greenDAO session that owns one DAO for PostilDB and one for PostilDbDetail. The constructor
 * copies each DAO's config out of the shared map and gives the copy an identity scope of the
 * requested type. It then builds the DAO on that copy and registers it by entity class, so the
 * base session's generic operations reach it. clear() empties both scopes.
 */
package com.bravizo.lib.model.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig postilDBDaoConfig;
    private final DaoConfig postilDbDetailDaoConfig;

    private final PostilDBDao postilDBDao;
    private final PostilDbDetailDao postilDbDetailDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope from being shared; the map must hold an
        // entry for each DAO class, or get returns null and clone throws.
        postilDBDaoConfig = daoConfigMap.get(PostilDBDao.class).clone();
        postilDBDaoConfig.initIdentityScope(type);

        postilDbDetailDaoConfig = daoConfigMap.get(PostilDbDetailDao.class).clone();
        postilDbDetailDaoConfig.initIdentityScope(type);

        postilDBDao = new PostilDBDao(postilDBDaoConfig, this);
        postilDbDetailDao = new PostilDbDetailDao(postilDbDetailDaoConfig, this);

        registerDao(PostilDB.class, postilDBDao);
        registerDao(PostilDbDetail.class, postilDbDetailDao);
    }
    
    public void clear() {
        postilDBDaoConfig.clearIdentityScope();
        postilDbDetailDaoConfig.clearIdentityScope();
    }

    public PostilDBDao getPostilDBDao() {
        return postilDBDao;
    }

    public PostilDbDetailDao getPostilDbDetailDao() {
        return postilDbDetailDao;
    }

}
