/*
 * Key/value row stored in the table named "preference" (singular, unlike the class name); ORMLite
 * assigns mId on insert, and Lombok's generated getKey() meets the Table contract.
 */
package com.norsaro.lightup.model.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import lombok.Data;
import lombok.experimental.Accessors;

@DatabaseTable(tableName = "preference")
@Data
@Accessors(prefix = "m")
public class PreferencesTable implements com.norsaro.lightup.model.database.Table {

    @DatabaseField(columnName = "_id", generatedId = true)
    private int mId;

    @DatabaseField(columnName = "key")
    private String mKey;

    @DatabaseField(columnName = "value")
    private String mValue;
}
