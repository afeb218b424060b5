/*
 * A lazily created singleton that, once given a Context, builds a chain of open helpers, with a
 * NoneOpenHelper at the head followed by a PreferencesOpenHelper and then a UserOpenHelper. DAO
 * lookups and table clearing are forwarded to the head of that chain. initializer must run before
 * findDao or clearTable, because the chain head stays null until then. find here always answers
 * false.
 */
package com.norsaro.lightup.database;

import android.content.Context;

import com.norsaro.lightup.database.common.DaoOperation;
import com.norsaro.lightup.database.common.FindDao;
import com.norsaro.lightup.database.helper.NoneOpenHelper;
import com.norsaro.lightup.database.helper.PreferencesOpenHelper;
import com.norsaro.lightup.database.helper.UserOpenHelper;
import com.j256.ormlite.dao.Dao;

public class DaoFactory implements DaoOperation, FindDao {

    private static volatile DaoFactory sInstance;

    private NoneOpenHelper mNoneOpenHelper;

    private Context mContext;

    public static DaoFactory getInstance() {
        if (sInstance == null) {
            sInstance = new DaoFactory();
        }
        return sInstance;
    }

    private DaoFactory() {

    }

    public void initializer(Context context) {
        setContext(context);
    }

    private void setContext(Context context) {
        // A second initialization of the same instance throws, so the chain is built once per
        // instance.
        if (mContext != null) {
            throw new NullPointerException("Context is null");
        }

        mContext = context;
        mNoneOpenHelper = new NoneOpenHelper();
        // setNext returns the helper it was given, so the chained call links the preferences
        // helper to the user helper.
        mNoneOpenHelper.setNext(new PreferencesOpenHelper(context))
                .setNext(new UserOpenHelper(context));
    }

    @Override
    public <D extends Dao<T, Integer>, T> D findDao(Class<T> clz) {
        return mNoneOpenHelper.findDao(clz);
    }

    @Override
    public <T> boolean find(Class<T> clz) {
        return false;
    }

    @Override
    public void clearTable() {
        mNoneOpenHelper.clearTable();
    }
}
