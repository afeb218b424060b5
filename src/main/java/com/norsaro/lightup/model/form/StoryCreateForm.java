/*
 * Describes a new story, each field tagged with the MapUtil key it is sent under. The title and
 * content are fixed by of(). Keywords, hashtags, image ids and the share flags are set afterwards
 * through the Lombok setters.
 */
package com.norsaro.lightup.model.form;

import com.norsaro.lightup.util.MapUtil;

import lombok.Data;

@Data
public class StoryCreateForm {
    @MapUtil.MapKey(value = "title", emptyOrNull = false)
    private final String mTitle;
    @MapUtil.MapKey("content")
    private final String mContent;
    @MapUtil.MapKey(value = "keywords", emptyOrNull = false)
    private String mKeywords;
    @MapUtil.MapKey(value = "hashtags", emptyOrNull = false)
    private String mHashTags;
    @MapUtil.MapKey(value = "image_ids", emptyOrNull = false)
    private String mImageIds;
    /**
     * Sharing to Twitter and Facebook stays off unless a caller turns it on.
     */
    @MapUtil.MapKey("share_twitter")
    private boolean mShareTwitter = false;
    @MapUtil.MapKey("share_facebook")
    private boolean mShareFacebook = false;

    private StoryCreateForm(String title, String content) {
        mTitle = title;
        mContent = content;
    }

    public static StoryCreateForm of(String title, String content) {
        return new StoryCreateForm(title, content);
    }
}
