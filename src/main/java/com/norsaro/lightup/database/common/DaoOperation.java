/*
 * Contract with a single method for clearing tables, shared by the factory and the open helpers.
 */
package com.norsaro.lightup.database.common;

public interface DaoOperation {

    void clearTable();
}
