/*
 * Gives the app one installation id: a random UUID made on first use, stored under INSTALLATION in
 * preferences and reused afterwards.
 */
package com.norsaro.lightup.util;

import com.norsaro.lightup.database.service.PreferencesService;
import com.google.common.base.Strings;

import java.util.UUID;

public final class InstallationUtil {
    private static String sID = null;

    /**
     * Synchronized so that concurrent first calls cannot create two ids; later calls return the
     * cached sID without reading preferences.
     */
    public synchronized static String id() {
        if (sID == null) {
            PreferencesService service = new PreferencesService();
            String storedValue = service.get(PreferencesService.Keys.INSTALLATION);

            if (Strings.isNullOrEmpty(storedValue)) {
                sID = getID();

                service.put(PreferencesService.Keys.INSTALLATION.name(), sID);
            } else {
                sID = storedValue;
            }
        }

        return sID;
    }

    private static String getID() {
        return UUID.randomUUID().toString();
    }
}
