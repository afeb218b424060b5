/*
 * Turns keyword forms, hashtag strings and image forms into comma-joined strings for a story. Each
 * public static method returns "" for a null or empty collection. Otherwise it hands the
 * collection to a private builder on a new helper instance, which appends each value and a comma
 * and then deletes the last character. The builders need at least one element, because on an empty
 * builder deleteCharAt would throw, so the public guards must stay in front of them.
 */
package com.norsaro.lightup.model.helper;

import com.norsaro.lightup.model.form.KeywordForm;
import com.norsaro.lightup.model.form.StoryImageForm;

import java.util.Collection;

public class StoryCreateHelper {
  /**
   * Joins keyword texts, for example "rain" and "hope" give "rain,hope".
   */
  public static String fromKeywords(Collection<KeywordForm> list) {
    String keywords = "";
    if ((list != null) && (!list.isEmpty())) {
      StoryCreateHelper helper = new StoryCreateHelper();
      keywords = helper.buildKeywords(list);
    }
    return keywords;
  }

  /**
   * Hashtags are joined as given, for example "#a" and "#b" give "#a,#b".
   */
  public static String fromHashTags(Collection<String> list) {
    String hashTags = "";
    if ((list != null) && (!list.isEmpty())) {
      StoryCreateHelper helper = new StoryCreateHelper();
      hashTags = helper.buildHashTags(list);
    }
    return hashTags;
  }

  /**
   * Joins image ids rather than any image content, for example ids 4 and 9 give "4,9".
   */
  public static String fromImages(Collection<StoryImageForm> list) {
    String images = "";
    if ((list != null) && (!list.isEmpty())) {
      StoryCreateHelper helper = new StoryCreateHelper();
      images = helper.buildImages(list);
    }
    return images;
  }

  private String buildKeywords(Collection<KeywordForm> list) {
    StringBuilder builder = new StringBuilder();
    for (KeywordForm keyword : list) {
      builder.append(keyword.getKeyword());
      builder.append(",");
    }
    // The last character is the trailing comma written inside the loop.
    builder.deleteCharAt(builder.length() - 1);
    return builder.toString();
  }

  private String buildHashTags(Collection<String> list) {
    StringBuilder builder = new StringBuilder();
    for (String tag : list) {
      builder.append(tag);
      builder.append(",");
    }
    builder.deleteCharAt(builder.length() - 1);
    return builder.toString();
  }

  private String buildImages(Collection<StoryImageForm> list) {
    StringBuilder builder = new StringBuilder();
    for (StoryImageForm image : list) {
      builder.append(image.getId());
      builder.append(",");
    }
    builder.deleteCharAt(builder.length() - 1);
    return builder.toString();
  }
}
