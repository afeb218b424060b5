/*
 * Immutable contact entry with a mutable selection flag, built only through the of factory since
 * the constructor is private.
 */
package com.norsaro.lightup.model;

import android.graphics.drawable.Drawable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode(callSuper = false)
public class Contact {

    private final long id;
    private final @NonNull String name;
    private final @NonNull Drawable drawable;
    @Setter
    private boolean checked = false;

    private Contact(long id, @NonNull String name, @NonNull Drawable drawable) {
        this.id = id;
        this.name = name;
        this.drawable = drawable;
    }

    public static Contact of(long id, @NonNull String name, @NonNull Drawable drawable) {
        return new Contact(id, name, drawable);
    }

}
