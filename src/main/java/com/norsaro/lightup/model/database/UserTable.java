/*
 * Key/value rows of the "user" table with a generated id and Lombok accessors whose getKey()
 * serves Table; unlike the sibling tables, the value is stored as bytes through STRING_BYTES.
 */
package com.norsaro.lightup.model.database;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import lombok.Data;
import lombok.experimental.Accessors;

@DatabaseTable(tableName = "user")
@Data
@Accessors(prefix = "m")
public class UserTable implements com.norsaro.lightup.model.database.Table {

    @DatabaseField(columnName = "_id", generatedId = true)
    private int mId;

    @DatabaseField(columnName = "key")
    private String mKey;

    @DatabaseField(columnName = "value", dataType = DataType.STRING_BYTES)
    private String mValue;
}
