/*
 * Base for services that meet the Operations contract by passing each call unchanged to an
 * AbstractDao given at construction. Return values and failure fallbacks (null, -1, 0) come
 * straight from that DAO. getDao is final, so subclasses reach the same DAO but cannot override
 * the accessor.
 */
package com.norsaro.lightup.database.common;

import com.norsaro.lightup.model.database.Table;

import java.util.List;

public abstract class AbstractService<T extends Table> implements Operations<T> {

    private AbstractDao<T> mDao;

    protected AbstractService(AbstractDao<T> dao) {
        mDao = dao;
    }

    protected final AbstractDao<T> getDao() {
        return mDao;
    }

    @Override
    public void save(T t) {
        getDao().save(t);
    }

    @Override
    public T getByKey(String key) {
        return getDao().getByKey(key);
    }

    @Override
    public Integer delete(T t) {
        return getDao().delete(t);
    }

    @Override
    public Integer deleteByKey(String key) {
        return getDao().deleteByKey(key);
    }

    @Override
    public List<T> list() {
        return getDao().list();
    }

    @Override
    public long count() {
        return getDao().count();
    }

    @Override
    public void update(T t) {
        getDao().update(t);
    }

    @Override
    public List<T> queryRaw(String query, String... arguments) {
        return getDao().queryRaw(query, arguments);
    }
}
