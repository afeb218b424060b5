/*
 * Stores languages as JSON text in a key-value language table and reads them back. addAll first
 * saves a synthetic All Languages entry, then saves one row per language keyed by its name.
 * getLanguages parses each row's value back into a Language. All storage goes through the
 * inherited save and list over a DAO taken from DaoFactory.
 */
package com.norsaro.lightup.database.service;

import com.norsaro.lightup.database.DaoFactory;
import com.norsaro.lightup.database.common.AbstractService;
import com.norsaro.lightup.database.dao.LanguageDao;
import com.norsaro.lightup.model.Language;
import com.norsaro.lightup.model.database.LanguageTable;
import com.norsaro.lightup.util.JsonUtils;
import com.google.common.collect.Lists;

import java.util.List;

public class LanguageService extends AbstractService<LanguageTable> {

	public LanguageService() {
		super(new LanguageDao(DaoFactory.getInstance().findDao(LanguageTable.class)));
	}
	
	/**
	 * Method: addAll 
	 * Describe: Add all Languages 
	 * @param list Languages list
	 * @throws Exception
	 */
	public void addAll(List<Language> list) throws Exception {
		// The All Languages row is written before the list, so it is saved even when the list is
		// empty.
		this.addReadingAllLanguages();
		
		for (Language language : list) {
			LanguageTable table = new LanguageTable();
			// The key is the language name, and the value is the whole Language serialized as
			// JSON.
			table.setKey(language.getName());
			table.setValue(JsonUtils.toJson(language));
			this.save(table);
		}
	}
	
	/**
	 * Method: getLanguages 
	 * Describe: Get all languages 
	 * @return List<Language> List of Language.
	 * @throws Exception
	 */
	public List<Language> getLanguages() throws Exception {
		List<LanguageTable> tables = this.list();
		List<Language> list = Lists.newArrayList();
		
		for(LanguageTable table : tables) {
			// Rows are returned in the order list gives them, and each JSON value becomes a new
			// Language.
			Language item = JsonUtils.fromJson(table.getValue(), Language.class);
			list.add(item);
		}
		
		return list;
	}

	/**
	 * Adds the "All Languages" entry
	 * @throws Exception
	 */
	public void addReadingAllLanguages() throws Exception {
		this.save(this.getAllLanguages());
	}

	private LanguageTable getAllLanguages() {
		Language language = new Language();
		// Id 0 and the lower-case key "all languages" mark this synthetic entry; the key differs
		// in case from its display name.
		language.setId(0);
		language.setName("All Languages");

		LanguageTable table = new LanguageTable();
		table.setKey("all languages");
		table.setValue(JsonUtils.toJson(language));
		return table;
	}
}
