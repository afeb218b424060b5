/*
 * Integer IDs naming each kind of feed request. FeedFragment uses them as loader IDs to choose a
 * URL, and FeedLoader.getFeedType maps URLs back to them.
 */
package com.norsaro.lightup.main.menu.feed;

public final class FeedFactory {
    public static final int ID_STORY_INIT = 0x0001;
    public static final int ID_STORY_PULL_DOWN = 0x0002;
    public static final int ID_STORY_PULL_UP = 0x0003;
    public static final int ID_STORY_OPTION = 0x0004;
    public static final int ID_STORY_SUPPORT = 0x0005;
    public static final int ID_STORY_POPULAR = 0x0006;
    public static final int ID_STORY_SPOTLIGHT = 0x0007;
    public static final int ID_STORY_MISSION = 0x0008;
}
