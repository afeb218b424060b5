/*
 * Acts as a head link for a chain of open helpers and owns no tables of its own. find always
 * reports false, while findDao and clearTable pass on to the helper given to setNext, returning
 * null or doing nothing when no helper is set.
 */
package com.norsaro.lightup.database.helper;

import com.norsaro.lightup.database.common.AbstractOpenHelper;
import com.norsaro.lightup.database.common.DaoOperation;
import com.norsaro.lightup.database.common.FindDao;
import com.j256.ormlite.dao.Dao;

public class NoneOpenHelper implements DaoOperation, FindDao {

	private AbstractOpenHelper mNextHelper;
	
	/**
	 * Stores the next helper and returns that same argument.
	 */
	public AbstractOpenHelper setNext(AbstractOpenHelper next) {
		this.mNextHelper = next;
		return this.mNextHelper;
	}

	@Override
	public <T> boolean find(Class<T> clazz) {
		return false;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <D extends Dao<T, Integer>, T> D findDao(Class<T> clazz) {
		return null != this.mNextHelper ? this.mNextHelper.findDao(clazz) : null;
	}

	@Override
	public void clearTable() {
		if (null != mNextHelper) {
			mNextHelper.clearTable();
		}
	}
}
