/*
 * Immutable one-field form carrying comment text under the map key "content"; the private
 * constructor forces creation through of(), where Lombok's @NonNull throws NullPointerException on
 * null.
 */
package com.norsaro.lightup.model.form;

import com.norsaro.lightup.util.MapUtil;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@Data
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class CommentCreateForm {

    @MapUtil.MapKey("content")
    @NonNull
    private final String content;

    public static CommentCreateForm of(@NonNull String content) {
        return new CommentCreateForm(content);
    }
}
