/*
 * Keeps on/off notification switches as key-value rows, one for each Keys constant, using the
 * constant name as the key and "true" or "false" as text. Each getter reads its row and parses it,
 * and a missing row counts as on. Each setter loads the stored row or a blank one, overwrites key
 * and value, and saves it. All six getter and setter pairs share the same three private helpers.
 */
package com.norsaro.lightup.database.service;

import com.norsaro.lightup.database.DaoFactory;
import com.norsaro.lightup.database.common.AbstractService;
import com.norsaro.lightup.database.dao.NotificationDao;
import com.norsaro.lightup.model.database.NotificationsTable;

public class NotificationService extends AbstractService<NotificationsTable> {

	public enum Keys {
		COMMENTS, LIGHTS, SUPPORTERS, BADGES_AND_ITEMS, LEVEL_AND_RANKING, GENERAL 
	}
	
	public NotificationService() {
		super(new NotificationDao(DaoFactory.getInstance().findDao(NotificationsTable.class)));
	}
	
	public boolean isComments() {
		// getValue yields "true" for a missing row, so a switch stays on until it is set.
		return valueOf(getValue(Keys.COMMENTS.name()));
	}
	
	public void setComments(boolean value) {
		String key = Keys.COMMENTS.name();
		// Takes the stored row for this key, or a blank row when none exists, before key and value
		// are overwritten.
		NotificationsTable table = getByKey_createNewIfNotExist(key);
		table.setKey(key);
		table.setValue(String.valueOf(value));
		this.save(table);
	}
	
	public boolean isLights() {
		return valueOf(getValue(Keys.LIGHTS.name()));
	}
	
	public void setLights(boolean value) {
		String key = Keys.LIGHTS.name();
		NotificationsTable table = getByKey_createNewIfNotExist(key);
		table.setKey(key);
		table.setValue(String.valueOf(value));
		this.save(table);
	}
	
	public boolean isNewSupporters() {
		return valueOf(getValue(Keys.SUPPORTERS.name()));
	}
	
	public void setNewSupporters(boolean value) {
		String key = Keys.SUPPORTERS.name();
		NotificationsTable table = getByKey_createNewIfNotExist(key);
		table.setKey(key);
		table.setValue(String.valueOf(value));
		this.save(table);
	}
	
	public boolean isNewBadgesAndItems() {
		return valueOf(getValue(Keys.BADGES_AND_ITEMS.name()));
	}
	
	public void setNewBadgesAndItems(boolean value) {
		String key = Keys.BADGES_AND_ITEMS.name();
		NotificationsTable table = getByKey_createNewIfNotExist(key);
		table.setKey(key);
		table.setValue(String.valueOf(value));
		this.save(table);
	}
	
	public boolean isNewLevelAndRanking() {
		return valueOf(getValue(Keys.LEVEL_AND_RANKING.name()));
	}
	
	public void setNewLevelAndRanking(boolean value) {
		String key = Keys.LEVEL_AND_RANKING.name();
		NotificationsTable table = getByKey_createNewIfNotExist(key);
		table.setKey(key);
		table.setValue(String.valueOf(value));
		this.save(table);
	}
	
	public boolean isGeneral() {
		return valueOf(getValue(Keys.GENERAL.name()));
	}
	
	public void setGeneral(boolean value) {
		String key = Keys.GENERAL.name();
		NotificationsTable table = getByKey_createNewIfNotExist(key);
		table.setKey(key);
		table.setValue(String.valueOf(value));
		this.save(table);
	}
	
	private String getValue(String key) {
		NotificationsTable table = this.getByKey(key);
		// An absent row reads as "true", which is the default for every switch.
		return null != table ? table.getValue() : "true";
	}
	
	private NotificationsTable getByKey_createNewIfNotExist(String key) {
		// super.getByKey is the inherited lookup; null means no row holds this key.
		NotificationsTable item = super.getByKey(key);
		if (null == item) {
			item = new NotificationsTable();
		}
		return item;
	}
	
	private boolean valueOf(String val) {
		boolean b = true;
		try {
			// Boolean.valueOf gives true only for "true" in any case; a stored null or any other
			// text, such as "yes", reads as false.
			b = Boolean.valueOf(val);
		} catch (Exception e) {
		}
		return b;
	}
}
