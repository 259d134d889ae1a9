/*
 * Runs UserDao through a full round trip on an in-memory SQLite database: create the table, insert
 * with a generated id, load, update, delete by key, count and drop. After the drop, any query must
 * fail with a runtime exception.
 */
package com.fenlafen.apkstart;

import android.database.sqlite.SQLiteDatabase;

import com.fenlafen.apkstart.bean.DaoSession;
import com.fenlafen.apkstart.bean.User;
import com.fenlafen.apkstart.bean.UserDao;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class UserDaoTest {

    @Test
    public void usersAreStoredLoadedUpdatedAndDeleted() {
        Database db = new StandardDatabase(SQLiteDatabase.create(null));
        UserDao.createTable(db, false);
        // The second createTable and dropTable calls pass true for the if-not-exists and if-exists
        // checks, so repeating them on an existing or missing table must not fail.
        UserDao.createTable(db, true);
        UserDao dao = new DaoSession(db).getUserDao();

        User user = new User(null, "王师傅");
        long id = dao.insert(user);
        assertEquals(Long.valueOf(id), user.getId());
        dao.insert(new User(null, null));
        assertNull(dao.load(id + 1).getName());

        // detachAll empties the session's identity scope, so the next load reads the row from the
        // database instead of handing back the cached object.
        dao.detachAll();
        assertEquals("王师傅", dao.load(id).getName());
        user.setName("李师傅");
        dao.update(user);
        dao.detachAll();
        assertEquals("李师傅", dao.load(id).getName());
        dao.deleteByKey(id);
        assertNull(dao.load(id));
        assertEquals(1, dao.count());

        UserDao.dropTable(db, false);
        UserDao.dropTable(db, true);
        try {
            dao.count();
            fail("table dropped");
        } catch (RuntimeException expected) {
        }
    }
}
