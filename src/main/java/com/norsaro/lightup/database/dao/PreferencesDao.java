/*
 * Binds the generic key-based AbstractDao operations to PreferencesTable rows, adding no behavior
 * of its own.
 */
package com.norsaro.lightup.database.dao;

import com.norsaro.lightup.database.common.AbstractDao;
import com.norsaro.lightup.model.database.PreferencesTable;
import com.j256.ormlite.dao.Dao;

public class PreferencesDao extends AbstractDao<PreferencesTable> {

    public PreferencesDao(Dao<PreferencesTable, Integer> dao) {
        super(dao);
    }
}
