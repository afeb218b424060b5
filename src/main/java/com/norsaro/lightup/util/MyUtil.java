/*
 * Tells whether a story or comment was written by the signed-in user by comparing user ids.
 */
package com.norsaro.lightup.util;

import com.norsaro.lightup.database.service.UserService;
import com.norsaro.lightup.model.Comment;
import com.norsaro.lightup.model.Story;
import com.norsaro.lightup.model.User;

public final class MyUtil {

    private MyUtil() {
    }

    public static boolean isMyStory(final Story story) {
        return isMe(story.getUser());
    }

    public static boolean isMyComment(final Comment comment) {
        return isMe(comment.getUser());
    }

    private static boolean isMe(final User writer) {
        // A new UserService is made per call; a null result means no stored user, and the answer
        // is then false.
        User me = new UserService().get();
        return me != null && writer != null && me.getId() == writer.getId();
    }
}
