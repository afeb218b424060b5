/*
 * Generic storage contract for entities addressed by a string key, implemented by both the DAOs
 * and the services.
 */
package com.norsaro.lightup.database.common;

import java.util.List;

public interface Operations<T> {

    void save(T t);

    T getByKey(String key);

    Integer delete(T t);

    Integer deleteByKey(String key);

    List<T> list();

    long count();

    void update(T t);

    List<T> queryRaw(String sql, String... arguments);
}
