/*
 * Links an image id to its story and owner ids, which Gson maps to snake_case JSON names.
 */
package com.norsaro.lightup.model.form;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class StoryImageForm {
    @SerializedName("id")
    private int id;
    @SerializedName("story_id")
    private int storyId;
    @SerializedName("owner_id")
    private int ownerId;

}
