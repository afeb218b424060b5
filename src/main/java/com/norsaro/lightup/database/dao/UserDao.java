/*
 * Treats the user table as holding one current user: save replaces all existing rows with the
 * given one, and get returns the first row or null.
 */
package com.norsaro.lightup.database.dao;

import com.norsaro.lightup.database.common.AbstractDao;
import com.norsaro.lightup.model.database.UserTable;
import com.j256.ormlite.dao.Dao;

import java.util.concurrent.Callable;

public class UserDao extends AbstractDao<UserTable> {

    public UserDao(Dao<UserTable, Integer> dao) {
        super(dao);
    }

    @Override
    public void save(UserTable userTable) {
        try {
            // With no where clause this deletes every row; if it throws, the inherited save is
            // skipped and nothing is reported.
            getDao().deleteBuilder().delete();
            super.save(userTable);
        } catch (Exception ignored) {

        }
    }

    public UserTable get() {
        UserTable userTable = null;
        try {
            userTable = getDao().callBatchTasks(new Callable<UserTable>() {
                @Override
                public UserTable call() throws Exception {
                    // queryForFirst gives null on an empty table, and any exception also leaves
                    // the result null.
                    return getDao().queryBuilder().queryForFirst();
                }
            });
        } catch (Exception ignored) {

        }

        return userTable;
    }
}
