/*
 * Null-tolerant emptiness checks for collections and maps, and in-place removal of repeated list
 * items.
 */
package com.norsaro.lightup.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(final Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNonEmpty(final Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isEmpty(final Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNonEmpty(final Map<?, ?> map) {
        return !isEmpty(map);
    }

    /**
     * Removes repeated items from the list itself, keeping the first of each in order.
     * @return the same list
     */
    public static <T> Collection<T> removeDuplicates(final List<T> list) {
        // LinkedHashSet keeps first-seen order and compares with equals and hashCode, so [b, a, b,
        // c, a] becomes [b, a, c].
        List<T> unique = new ArrayList<>(new LinkedHashSet<>(list));
        // Clearing and refilling the same list lets callers holding it see the change; the list
        // must support clear and addAll.
        list.clear();
        list.addAll(unique);
        return list;
    }
}
