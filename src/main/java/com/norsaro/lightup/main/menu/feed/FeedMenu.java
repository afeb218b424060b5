/*
 * Five feed menu entries; FeedMenuLayout uses each ordinal as an item's position and ID.
 */
package com.norsaro.lightup.main.menu.feed;

public enum FeedMenu {
    SEARCH,
    SUPPORTERS,
    SPOTLIGHT,
    STAR,
    CLOCK
}
