/*
 * Immutable position, id and path plus a mutable checked flag, built only through of(); Lombok
 * @Data adds getters, and a setter only for mChecked since the other fields are final.
 */
package com.norsaro.lightup.model;

import lombok.Data;

/**
 * Model class represent a single image resource object.
 */
@Data
public class Picture {
  private final int mPosition;
  private final long mId;
  private final String mPath;
  private boolean mChecked;

  private Picture(int position, long id, String path) {
    mPosition = position;
    mId = id;
    mPath = path;
  }

  public static Picture of(int position, long id, String path) {
    return new Picture(position, id, path);
  }
}
