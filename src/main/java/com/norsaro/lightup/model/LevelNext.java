/*
 * Holds the lights required for the next level and those still missing, and turns them into a
 * percentage.
 */
package com.norsaro.lightup.model;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public class LevelNext {
    @SerializedName("required")   @Getter @Setter private int mRequired;
    @SerializedName("remaining")  @Getter @Setter private int mRemaining;

    /**
     * Returns the share already gained, truncated: required 200 and remaining 50 give 150/200 =
     * 0.75, so 75. Required 0 with remaining 0 gives NaN, which casts to 0.
     */
    public int toPercent() {
        return (int) (((double)(mRequired - mRemaining) / (double)mRequired) * 100d);
    }
}
