/*
 * Wraps an ORMLite Dao with Integer ids to implement the Operations contract, matching rows on a
 * column named "key". Each operation runs inside callBatchTasks and catches every exception. The
 * exception is logged under the "DB" tag, and the method returns a fallback value: null for
 * lookups and lists, -1 for deletes, and 0 for count. save builds on getByKey and update: it looks
 * the entity up by key and then either inserts it or updates it.
 */
package com.norsaro.lightup.database.common;

import android.util.Log;

import com.norsaro.lightup.model.database.Table;
import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;
import java.util.concurrent.Callable;

public class AbstractDao<T extends Table> implements Operations<T> {

    private Dao<T, Integer> mDao;

    public AbstractDao(Dao<T, Integer> dao) {
        mDao = dao;
    }

    protected Dao<T, Integer> getDao() {
        return mDao;
    }

    @Override
    public void save(final T t) {
        try {
            // Existence is decided by the key column, not the id; if the lookup fails, getByKey
            // returns null and this falls through to an insert.
            final T existing = getByKey(t.getKey());
            if (existing == null) {
                mDao.callBatchTasks(new Callable<T>() {
                    @Override
                    public T call() throws Exception {
                        // createIfNotExists inserts only when no row with the same id is already
                        // stored.
                        return mDao.createIfNotExists(t);
                    }
                });
            } else {
                // ORMLite updates by id, so the row changed is the one whose id t carries.
                update(t);
            }
        } catch (Exception e) {
            Log.e("DB", e.toString(), e);
        }
    }

    @Override
    public T getByKey(final String key) {
        T t = null;
        try {
            t = getDao().callBatchTasks(new Callable<T>() {
                @Override
                public T call() throws Exception {
                    T t = null;
                    QueryBuilder<T, Integer> queryBuilder = mDao.queryBuilder();
                    // Every Table subclass used here needs a column literally named "key".
                    queryBuilder.where().eq("key", key);
                    // Only the first matching row is mapped; if two rows share a key, the second
                    // is ignored.
                    AndroidDatabaseResults results = (AndroidDatabaseResults) mDao
                            .iterator(queryBuilder.prepare()).getRawResults();
                    if (results.first()) {
                        t = mDao.getSelectStarRowMapper().mapRow(results);
                    }
                    // The cursor is closed before returning so the underlying results are
                    // released.
                    results.close();
                    return t;
                }
            });
        } catch (Exception e) {
            Log.e("DB", e.toString(), e);
        }

        return t;
    }

    @Override
    public Integer delete(final T t) {
        // -1 marks a failure, which keeps it distinct from 0, meaning no rows matched.
        Integer res = -1;
        try {
            res = mDao.callBatchTasks(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    // Deletes by id and returns the number of rows removed.
                    return mDao.delete(t);
                }
            });
        } catch (Exception e) {
            Log.e("DB", e.toString(), e);
        }

        return res;
    }

    @Override
    public Integer deleteByKey(final String key) {
        Integer res = -1;
        try {
            res = mDao.callBatchTasks(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    DeleteBuilder<T, Integer> integerDeleteBuilder = mDao.deleteBuilder();
                    // Removes every row with this key; for example, two rows sharing the key give
                    // a result of 2.
                    integerDeleteBuilder.where().eq("key", key);
                    return mDao.delete(integerDeleteBuilder.prepare());
                }
            });
        } catch (Exception e) {
            Log.e("DB", e.toString(), e);
        }

        return res;
    }

    @Override
    public List<T> list() {
        // Stays null on failure rather than becoming an empty list, so callers must check for
        // null.
        List<T> list = null;

        try {
            list = mDao.callBatchTasks(new Callable<List<T>>() {
                @Override
                public List<T> call() throws Exception {
                    return mDao.queryBuilder().query();
                }
            });
        } catch (Exception e) {
            Log.e("DB", e.toString(), e);
        }

        return list;
    }

    @Override
    public long count() {
        // A failure also yields 0, which cannot be told apart from an empty table.
        long count = 0;
        try {
            count = mDao.callBatchTasks(new Callable<Long>() {
                @Override
                public Long call() throws Exception {
                    return mDao.countOf();
                }
            });
        } catch (Exception e) {
            Log.e("DB", e.toString(), e);
        }

        return count;
    }

    @Override
    public void update(final T t) {
        try {
            mDao.callBatchTasks(new Callable<T>() {
                @Override
                public T call() throws Exception {
                    mDao.update(t);
                    // Callable requires a return value; this null is discarded by the caller.
                    return null;
                }
            });
        } catch (Exception e) {
            Log.e("DB", e.toString(), e);
        }
    }

    @Override
    public List<T> queryRaw(final String query, final String... arguments) {
        List<T> list = null;
        try {
            list = mDao.callBatchTasks(new Callable<List<T>>() {
                @Override
                public List<T> call() throws Exception {
                    // The arguments bind in order to the ? placeholders in the query, and the raw
                    // row mapper builds T from the returned columns by name.
                    GenericRawResults<T> results = mDao.queryRaw(query, mDao.getRawRowMapper(),
                            arguments);
                    // All rows are read into the list before the results are closed, so the
                    // returned list stays usable.
                    List<T> list = results.getResults();
                    results.close();
                    return list;
                }
            });
        } catch (Exception e) {
            Log.e("DB", e.toString(), e);
        }

        return list;
    }
}
