/*
 * A search keyword that Gson fills from JSON, ORMLite stores in table "tb_keyword", and Android
 * can pass in a Parcel. The id is the table's primary key. The creation date travels in JSON and
 * Parcels but has no database column, so it stays null on rows loaded from the table.
 */
package com.norsaro.lightup.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@DatabaseTable(tableName = "tb_keyword")
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class Keyword implements Parcelable {
    @SerializedName("id")       @DatabaseField(columnName = "id", id = true)            @Getter @Setter private long mId;
    @SerializedName("keyword")  @DatabaseField(columnName = "keyword")                  @Getter @Setter private String mKeyword;
    @SerializedName("create_date")                                                      @Getter @Setter private CreateDate mDate;

    private Keyword(Parcel in) {
        mId = in.readLong();
        mKeyword = in.readString();
        // The date goes through Java serialization, so CreateDate must be Serializable. Fields are
        // read in the order writeToParcel wrote them.
        mDate = (CreateDate) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mKeyword);
        dest.writeSerializable(mDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static Parcelable.Creator<Keyword> CREATOR = new Parcelable.Creator<Keyword>() {
        public Keyword createFromParcel(Parcel source) {
            return new Keyword(source);
        }

        public Keyword[] newArray(int size) {
            return new Keyword[size];
        }
    };
}
