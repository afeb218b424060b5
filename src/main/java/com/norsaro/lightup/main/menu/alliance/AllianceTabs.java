/*
 * Holds string keys naming the alliance tabs.
 */
package com.norsaro.lightup.main.menu.alliance;

public class AllianceTabs {

    public static final String TAB_SUPPORTING = "SUPPORTING";
    public static final String TAB_SUPPORTERS = "SUPPORTERS";
    public static final String TAB_SUGGESTED = "SUGGESTED";

}
