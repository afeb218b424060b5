/*
 * Reads and writes string settings as key-value rows keyed by Keys names. get returns the stored
 * text, or an empty string when the row is missing or the read fails. put builds a new row and
 * saves it, logging any error.
 */
package com.norsaro.lightup.database.service;

import com.norsaro.lightup.database.DaoFactory;
import com.norsaro.lightup.database.common.AbstractService;
import com.norsaro.lightup.database.dao.PreferencesDao;
import com.norsaro.lightup.model.database.PreferencesTable;
import com.norsaro.lightup.util.Logger;

public class PreferencesService extends AbstractService<PreferencesTable> {

	public enum Keys {
		EMAIL, REGISTER, INSTALLATION;
	}

	public PreferencesService() {
		super(new PreferencesDao(DaoFactory.getInstance().findDao(PreferencesTable.class)));
	}

	public String get(Keys key) {
		String result = "";
		try {
			PreferencesTable table = this.getByKey(key.name());
			// If getByKey gives null, this call throws and the catch leaves the empty string in
			// place.
			result = table.getValue();
		} catch (Exception e) {
		}
		return result;
	}
	
	public void put(String key, String value){
		try{
			// A fresh row is built each time rather than loading the stored one first.
			PreferencesTable table = new PreferencesTable();
			table.setKey(key);
			table.setValue(value);
			this.save(table);
		}catch(Exception e){
			Logger.e(e.toString(), e);
		}
	}
}
