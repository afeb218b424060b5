/*
 * Shared contract for the key/value entity classes, each exposing its row key.
 */
package com.norsaro.lightup.model.database;

public interface Table {
    public String getKey();
}
