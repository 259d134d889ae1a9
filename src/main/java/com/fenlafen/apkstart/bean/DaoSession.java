/*
 * Builds one UserDao over the given database and registers it under User, so the session's generic
 * entity calls pass User objects to that DAO. getUserDao returns the same instance every time.
 */
package com.fenlafen.apkstart.bean;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO session over one database, holding the UserDao.
 */
public class DaoSession extends AbstractDaoSession {

    private final UserDao userDao;

    public DaoSession(Database db) {
        super(db);
        userDao = new UserDao(new DaoConfig(db, UserDao.class), this);
        registerDao(User.class, userDao);
    }

    public UserDao getUserDao() {
        return userDao;
    }
}
