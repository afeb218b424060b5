/*
 * Base ORMLite SQLite open helper that can be linked to one next helper, forming a chain for DAO
 * lookup and table clearing. findDao first asks this helper's find, then only the immediate next
 * helper's find. It creates the DAO on the connection source of whichever helper claims the class,
 * and this implementation never consults a helper beyond the next one. clearTable here only
 * forwards to the next helper.
 */
package com.norsaro.lightup.database.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.sql.SQLException;

public abstract class AbstractOpenHelper extends OrmLiteSqliteOpenHelper implements FindDao,
        DaoOperation {

    private AbstractOpenHelper mNextHelper;

    protected AbstractOpenHelper(Context context, String databaseName,
            SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
    }

    public AbstractOpenHelper setNext(AbstractOpenHelper helper) {
        mNextHelper = helper;
        // Returns the argument rather than this, so calls like a.setNext(b).setNext(c) build a ->
        // b -> c.
        return mNextHelper;
    }

    @Override
    public <D extends Dao<T, Integer>, T> D findDao(Class<T> clz) {
        D d = null;
        try {
            if (clz != null) {
                if (find(clz)) {
                    d = DaoManager.createDao(getConnectionSource(), clz);
                } else if (mNextHelper != null && mNextHelper.find(clz)) {
                    d = DaoManager.createDao(mNextHelper.getConnectionSource(), clz);
                } else {
                    // An unclaimed class is logged and returns null, just as a null clz returns
                    // null without any lookup.
                    throw new SQLException("NotFound class " + clz);
                }
            }
        } catch (SQLException e) {
            Log.e("DB", e.getMessage(), e);
        }

        return d;
    }

    @Override
    public void clearTable() {
        if (mNextHelper != null) {
            mNextHelper.clearTable();
        }
    }
}
