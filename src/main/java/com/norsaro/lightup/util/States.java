package com.norsaro.lightup.util;

import java.util.HashSet;
import java.util.Set;

/**
 * Waits for a set of named tasks: {@link #add(String)} registers one, {@link #notify(String)} marks it done.
 * When the last pending task is done, the callback gets the data.
 */
public class States<T> {

    public interface Callback<T> {
        void doEnd(T data);
    }

    private final Set<String> mPending = new HashSet<>();
    private final Callback<T> mCallback;
    private T mData;

    public States(final T data, final Callback<T> callback) {
        mData = data;
        mCallback = callback;
    }

    public synchronized void setData(final T data) {
        mData = data;
    }

    public synchronized void add(final String key) {
        mPending.add(key);
    }

    public void notify(final String key) {
        T data;
        synchronized (this) {
            // The callback fires only when a key that was pending is removed and leaves the set
            // empty. Unknown or repeated keys do nothing. Adding keys after that can make it fire
            // again.
            if (!mPending.remove(key) || !mPending.isEmpty()) return;
            data = mData;
        }
        // Called outside the lock, so the callback may call back into this object.
        mCallback.doEnd(data);
    }
}
