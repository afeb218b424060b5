/*
 * Binds the generic key-based AbstractDao operations to TutorialTable rows, adding no behavior of
 * its own.
 */
package com.norsaro.lightup.database.dao;

import com.norsaro.lightup.database.common.AbstractDao;
import com.norsaro.lightup.model.database.TutorialTable;
import com.j256.ormlite.dao.Dao;

public class TutorialDao extends AbstractDao<TutorialTable> {

    public TutorialDao(Dao<TutorialTable, Integer> dao) {
        super(dao);
    }
}
