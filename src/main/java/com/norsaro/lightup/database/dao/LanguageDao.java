/*
 * Binds the generic key-based AbstractDao operations to LanguageTable rows, adding no behavior of
 * its own.
 */
package com.norsaro.lightup.database.dao;

import com.norsaro.lightup.database.common.AbstractDao;
import com.norsaro.lightup.model.database.LanguageTable;
import com.j256.ormlite.dao.Dao;

public class LanguageDao extends AbstractDao<LanguageTable> {

    public LanguageDao(Dao<LanguageTable, Integer> dao) {
        super(dao);
    }
}
