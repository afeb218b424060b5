/*
 * find reports whether an implementer handles an entity class; findDao returns an Integer-keyed
 * DAO for it.
 */
package com.norsaro.lightup.database.common;

import com.j256.ormlite.dao.Dao;

public interface FindDao {

    <D extends Dao<T, Integer>, T> D findDao(Class<T> clz);

    <T> boolean find(Class<T> clz);
}
