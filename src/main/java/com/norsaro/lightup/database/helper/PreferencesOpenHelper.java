/*
 * Creates and upgrades the SQLite file preferences.db through ORMLite for four table classes. A
 * single class list drives table creation, drop-and-recreate on upgrade, membership checks and
 * clearing. onUpgrade drops every listed table and reruns onCreate, so stored rows do not survive
 * an upgrade. clearTable empties every table except the tutorial one and then calls the superclass
 * clearTable.
 */
package com.norsaro.lightup.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norsaro.lightup.database.common.AbstractOpenHelper;
import com.norsaro.lightup.model.database.LanguageTable;
import com.norsaro.lightup.model.database.NotificationsTable;
import com.norsaro.lightup.model.database.PreferencesTable;
import com.norsaro.lightup.model.database.TutorialTable;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PreferencesOpenHelper extends AbstractOpenHelper {

	private static final String DB_NAME = "preferences.db";
	/**
	 * Version handed to the superclass; onUpgrade below drops and recreates all four tables.
	 */
	private static final int DB_VERSION = 11;
	
	/**
	 * The order of this list is the order in which tables are created, dropped and cleared.
	 */
	private List<Class<? extends Object>> mClasses;
	
    public PreferencesOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.mClasses = new ArrayList<Class<? extends Object>>();
        this.mClasses.add(PreferencesTable.class);
        this.mClasses.add(NotificationsTable.class);
        this.mClasses.add(LanguageTable.class);
        this.mClasses.add(TutorialTable.class);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // An SQLException on one table is logged and ends the loop, so tables later in the list
        // are not created.
        try {
            for (Class<? extends Object> clazz : mClasses) {
            	TableUtils.createTable(connectionSource, clazz);
			}
        } catch (SQLException e) {
            Log.e("DB", e.getMessage(), e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVer,
                          int newVer) {
        try {
            for (Class<? extends Object> clazz : mClasses) {
            	// The true argument makes ORMLite ignore errors, so a table absent from the old
            	// file does not stop the drop loop.
            	TableUtils.dropTable(connectionSource, clazz, true);
			}
            onCreate(sqliteDatabase, connectionSource);
        } catch (SQLException e) {
            Log.e("DB", e.getMessage(), e);
        }
    }

	@Override
	public <T> boolean find(Class<T> clazz) {
		boolean result = false;
		for (Class<? extends Object> cls : this.mClasses) {
			// Compares simple names ignoring case, so a same-named class from another package also
			// matches; the loop keeps going after a hit.
			if (cls.getSimpleName().equalsIgnoreCase(clazz.getSimpleName())) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public void clearTable() {
		try {
            for (Class<? extends Object> clazz : mClasses) {
            	// Tutorial rows are skipped, so tutorial flags outlive a clear of the other
            	// tables.
            	if (!clazz.equals(TutorialTable.class))
            		TableUtils.clearTable(getConnectionSource(), clazz);
			}
        } catch (SQLException e) {
            Log.e("DB", e.getMessage(), e);
        }
		// Runs after the local tables, even when clearing one of them failed and was only logged.
		super.clearTable();
	}
}
