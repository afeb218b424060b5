/*
 * Wraps a creation timestamp read from JSON in seconds, converting it to milliseconds and to a
 * Joda LocalDate in the device time zone. The date parts, formatted date and day count come from
 * that LocalDate, while the relative span string uses the milliseconds directly.
 */
package com.norsaro.lightup.model;

import android.text.format.DateUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Timestamp;

import lombok.EqualsAndHashCode;
import lombok.Setter;

import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

@EqualsAndHashCode
@Setter
public class CreateDate implements Serializable {

    @SerializedName("timestamp")
    private long mTimeStamp;

    public CharSequence getRelativeTimeSpanString() {
        return DateUtils.getRelativeTimeSpanString(getTimeMillis());
    }

    /**
     * The stored value is in seconds; the Timestamp round-trip leaves it unchanged, and
     * multiplying by 1000 gives milliseconds, so 1 becomes 1000.
     */
    public long getTimeMillis() {
        final Timestamp timeStamp = new Timestamp(mTimeStamp);
        return timeStamp.getTime() * 1000;
    }

    public int getYear() {
        return this.toLocalDate().getYear();
    }

    public int getMonthOfYear() {
        return this.toLocalDate().getMonthOfYear();
    }

    public int getDayOfMonth() {
        return this.toLocalDate().getDayOfMonth();
    }

    @Override
    public String toString() {
        return this.toLocalDate().toString(DateTimeFormat.mediumDate());
    }

    public int toDays() {
        final LocalDate fromDate = this.toLocalDate();
        final LocalDate toDate = LocalDate.now(DateTimeZone.getDefault());
        // Counts inclusively: a date of today gives 1 and yesterday gives 2.
        return Days.daysBetween(fromDate, toDate).getDays() + 1;
    }

    public LocalDate toLocalDate() {
        final long utcTimeMillis = this.getTimeMillis();
        return new LocalDate(utcTimeMillis, DateTimeZone.getDefault());
    }

}
