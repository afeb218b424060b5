/*
 * Names the settings the pop-up activity can edit, each with a display title. fromValue maps a
 * string back to a constant by name, ignoring case, and returns null for a null, empty or
 * unmatched string.
 */
package com.norsaro.lightup.main.menu.setting;

public enum SettingPopupMenu {
  BIRTH_DATE("BIRTH DATE"),
  MY_KEYWORD("MY KEYWORD"),
  CHANGE_EMAIL("CHANGE E-MAIL"),
  VERIFY_EMAIL("VERIFY E-MAIL"),
  CHANGE_PASSWORD("CHANGE PASSWORD"),
  LOCATION("LOCATION"),
  LANGUAGE_WRITING("LANGUAGE WRITING"),
  LANGUAGE_READING("LANGUAGE READING"),
  STATEMENT("STATEMENT");

  private final String mTitle;

  SettingPopupMenu(String title) {
    mTitle = title;
  }

  public static SettingPopupMenu fromValue(String value) {
    if ("".equalsIgnoreCase(value)) {
      return null;
    }

    for (SettingPopupMenu menu : SettingPopupMenu.values()) {
      if (menu.name().equalsIgnoreCase(value)) {
        return menu;
      }
    }

    return null;
  }

  public String getTitle() {
    return mTitle;
  }
}
