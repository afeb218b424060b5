/*
 * Records which tutorial screens should still be shown, as key-value rows keyed by Keys constant
 * names with "true" or "false" as text. Each isShow getter parses its row and falls back to true
 * when the row is missing or the read fails. Each setter loads the stored row or a blank one,
 * overwrites key and value, saves it, and logs any error. get and put give raw string access to
 * the same table under any key. The preferences helper's clearTable leaves this table untouched.
 */
package com.norsaro.lightup.database.service;

import com.norsaro.lightup.database.DaoFactory;
import com.norsaro.lightup.database.common.AbstractService;
import com.norsaro.lightup.database.dao.TutorialDao;
import com.norsaro.lightup.model.database.TutorialTable;
import com.norsaro.lightup.util.Logger;

public class TutorialService extends AbstractService<TutorialTable> {

	public enum Keys {
		TUTORIAL, FEED, MENU, MISSION;
	}

	public TutorialService() {
		super(new TutorialDao(DaoFactory.getInstance().findDao(TutorialTable.class)));
	}

	public boolean isShowTutorial() {
		// Starts at true so that a missing row or any failure shows the tutorial.
		boolean b = true;
		try {
			TutorialTable table = this.getByKey(Keys.TUTORIAL.name());
			// A null table throws here and the catch keeps true; a stored value other than "true"
			// in any case parses to false.
			String value = table.getValue();
			b = Boolean.parseBoolean(value);
		} catch (Exception e) {
		}
		return b;
	}
	
	public void setShowTutorial(boolean tutorial) {
		try {
			String key = Keys.TUTORIAL.name();
			// Takes the stored row for this key, or a blank row when none exists, before key and
			// value are overwritten.
			TutorialTable table = this.getByKey_createNewIfNotExist(key);
			table.setKey(key);
			table.setValue(String.valueOf(tutorial));
			this.save(table);
		} catch (Exception e) {
			Logger.e(e.toString(), e);
		}
	}
	
	public boolean isShowFeed() {
		boolean b = true;
		try {
			TutorialTable table = this.getByKey(Keys.FEED.name());
			String value = table.getValue();
			b = Boolean.parseBoolean(value);
		} catch (Exception e) {
		}
		return b;
	}
	
	public void setShowFeed(boolean tutorial) {
		try {
			String key = Keys.FEED.name();
			TutorialTable table = this.getByKey_createNewIfNotExist(key);
			table.setKey(key);
			table.setValue(String.valueOf(tutorial));
			this.save(table);
		} catch (Exception e) {
			Logger.e(e.toString(), e);
		}
	}
	
	public boolean isShowMenu() {
		boolean b = true;
		try {
			TutorialTable table = this.getByKey(Keys.MENU.name());
			String value = table.getValue();
			b = Boolean.parseBoolean(value);
		} catch (Exception e) {
		}
		return b;
	}
	
	public void setShowMenu(boolean tutorial) {
		try {
			String key = Keys.MENU.name();
			TutorialTable table = this.getByKey_createNewIfNotExist(key);
			table.setKey(key);
			table.setValue(String.valueOf(tutorial));
			this.save(table);
		} catch (Exception e) {
			Logger.e(e.toString(), e);
		}
	}
	
	public boolean isShowMission() {
		boolean b = true;
		try {
			TutorialTable table = this.getByKey(Keys.MISSION.name());
			String value = table.getValue();
			b = Boolean.parseBoolean(value);
		} catch (Exception e) {
		}
		return b;
	}
	
	public void setShowMission(boolean tutorial) {
		try {
			String key = Keys.MISSION.name();
			TutorialTable table = this.getByKey_createNewIfNotExist(key);
			table.setKey(key);
			table.setValue(String.valueOf(tutorial));
			this.save(table);
		} catch (Exception e) {
			Logger.e(e.toString(), e);
		}
	}

	/**
	 * Retrieve by key
	 * 
	 * @param key
	 * @return The stored value. If there is no record found this method
	 *         will return an empty string.
	 */
	public String get(Keys key) {
		// Unlike the isShow getters, a missing row gives an empty string here rather than a
		// default flag.
		String result = "";
		try {
			TutorialTable table = this.getByKey(key.name());
			result = table.getValue();
		} catch (Exception e) {
		}
		return result;
	}
	
	public void put(String key, String value){
		try{
			// Builds a fresh row without looking up the stored one, and accepts any key string,
			// not only Keys names.
			TutorialTable table = new TutorialTable();
			table.setKey(key);
			table.setValue(value);
			this.save(table);
		}catch(Exception e){
			Logger.e(e.toString(), e);
		}
	}
	
	private TutorialTable getByKey_createNewIfNotExist(String key) {
		// super.getByKey is the inherited lookup; null means no row holds this key.
		TutorialTable item = super.getByKey(key);
		if (null == item) {
			item = new TutorialTable();
		}
		return item;
	}
	
	
}
