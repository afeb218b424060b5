/*
 * Binds the generic key-based AbstractDao operations to NotificationsTable rows, adding no
 * behavior of its own.
 */
package com.norsaro.lightup.database.dao;

import com.norsaro.lightup.database.common.AbstractDao;
import com.norsaro.lightup.model.database.NotificationsTable;
import com.j256.ormlite.dao.Dao;

public class NotificationDao extends AbstractDao<NotificationsTable> {

    public NotificationDao(Dao<NotificationsTable, Integer> dao) {
        super(dao);
    }
}
